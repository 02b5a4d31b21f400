/*
 * Builds small Word documents in memory, writes them to bytes and checks the questions that
 * WordProcessor.analyse reads back. Each test lays out paragraphs with para, where numbering and a
 * red paragraph-mark colour are the cues the parser is expected to read. Results are then cast to
 * Judge, Single or Multiselect by their position in the list.
 */
package com.ralsaro.elearning.question;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;

public class WordProcessorTest {

	@Test
	public void analyseReadsEachKindOfQuestion() throws Exception {
		XWPFDocument doc = new XWPFDocument();
		// A coloured numbered title followed straight away by another title has no options, so it
		// is expected back as a Judge answered 对.
		para(doc, "Water is wet.", 1, true);
		para(doc, "Capital of France?", 1, false);
		// Unnumbered lines of the form letter-space-text are options, expected with the letter and
		// space stripped; the coloured one is the answer.
		para(doc, "A Berlin", 0, false);
		para(doc, "B Paris", 0, true);
		para(doc, "C Rome", 0, false);
		// A line starting with an asterisk and a space is expected to become the explanation of
		// the question above it.
		para(doc, "* Paris is the capital.", 0, false);
		para(doc, "Which are primes?", 1, false);
		// Two coloured options make this question come back as a Multiselect rather than a Single.
		para(doc, "A 2", 0, true);
		para(doc, "B 3", 0, true);
		para(doc, "C 4", 0, false);
		List<Question> questions = analyse(doc);

		assertEquals(3, questions.size());
		Judge judge = (Judge) questions.get(0);
		assertEquals("Water is wet.", judge.getTitle());
		assertEquals("对", judge.getAnswer());
		Single single = (Single) questions.get(1);
		assertEquals("Capital of France?", single.getTitle());
		assertEquals(Arrays.asList("Berlin", "Paris", "Rome"), single.getOptions());
		assertEquals("Paris", single.getAnswer());
		assertEquals("Paris is the capital.", single.getExpanation());
		Multiselect multi = (Multiselect) questions.get(2);
		assertEquals(Arrays.asList("2", "3", "4"), multi.getOptions());
		assertEquals(Arrays.asList("2", "3"), multi.getAnswer());
	}

	@Test
	public void uncolouredTitleIsFalseAndChoiceWithoutAnswerIsDropped() throws Exception {
		XWPFDocument doc = new XWPFDocument();
		para(doc, "The sky is green.", 1, false);
		// These options have no coloured one, so the question is expected to be dropped, leaving
		// only the Judge.
		para(doc, "Pick one:", 1, false);
		para(doc, "A red", 0, false);
		para(doc, "B blue", 0, false);
		List<Question> questions = analyse(doc);

		assertEquals(1, questions.size());
		assertEquals("错", ((Judge) questions.get(0)).getAnswer());
	}

	@Test
	public void listOptionsEndAtAThirdList() throws Exception {
		XWPFDocument doc = new XWPFDocument();
		// Here titles use one numbering list and options another, so options carry no letter
		// prefix.
		para(doc, "Capital of France?", 6, false);
		para(doc, "Berlin", 7, false);
		para(doc, "Paris", 7, true);
		// A paragraph on a third numId closes the option list and starts a new question.
		para(doc, "Dogs bark.", 8, true);
		List<Question> questions = analyse(doc);

		assertEquals(2, questions.size());
		Single single = (Single) questions.get(0);
		assertEquals(Arrays.asList("Berlin", "Paris"), single.getOptions());
		assertEquals("Paris", single.getAnswer());
		assertEquals("Dogs bark.", questions.get(1).getTitle());
	}

	@Test
	public void listOptionsOfTheLastQuestionAreNotReadAgain() throws Exception {
		XWPFDocument doc = new XWPFDocument();
		// Both titles share numId 6 and the option list comes last; the exact three-item assertion
		// catches options attached twice.
		para(doc, "Dogs bark.", 6, true);
		para(doc, "Pick the mammals:", 6, false);
		para(doc, "whale", 7, true);
		para(doc, "shark", 7, false);
		para(doc, "bat", 7, true);
		List<Question> questions = analyse(doc);

		assertEquals(2, questions.size());
		Multiselect multi = (Multiselect) questions.get(1);
		assertEquals(Arrays.asList("whale", "shark", "bat"), multi.getOptions());
		assertEquals(Arrays.asList("whale", "bat"), multi.getAnswer());
	}

	@Test
	public void underlinesAndPicturesBecomeHtml() throws Exception {
		XWPFDocument doc = new XWPFDocument();
		XWPFParagraph p = para(doc, "R&D <b>: fill ", 1, true);
		XWPFRun underlined = p.createRun();
		underlined.setText("in");
		underlined.setUnderline(UnderlinePatterns.SINGLE);
		// An underlined run with no text is expected to render as two non-breaking spaces inside u
		// tags.
		p.createRun().setUnderline(UnderlinePatterns.SINGLE);
		// The bytes need not form a real image, since only their base64 round trip is checked.
		byte[] picture = { 1, 2, 3, 4, 5 };
		p.createRun().addPicture(new ByteArrayInputStream(picture), XWPFDocument.PICTURE_TYPE_PNG, "p.png", 1, 1);
		String title = analyse(doc).get(0).getTitle();

		String prefix = "R&amp;D &lt;b&gt;: fill <u>in</u><u>&nbsp;&nbsp;</u><img width='40' height='30' src='data:image/jpg;base64,";
		assertEquals(prefix, title.substring(0, prefix.length()));
		// Cuts off the closing quote and tag, leaving only the base64 payload.
		String data = title.substring(prefix.length(), title.length() - "'/>".length());
		assertArrayEquals(picture, Base64.getDecoder().decode(data));
	}

	/**
	 * Adds a paragraph with properties; numId 0 leaves it unnumbered, coloured colours its mark.
	 */
	private static XWPFParagraph para(XWPFDocument doc, String text, int numId, boolean coloured) {
		XWPFParagraph p = doc.createParagraph();
		p.createRun().setText(text);
		// The colour goes on the paragraph mark's run properties inside pPr, not on the text run.
		CTPPr pr = p.getCTP().addNewPPr();
		if (numId != 0) {
			p.setNumID(BigInteger.valueOf(numId));
		}
		if (coloured) {
			pr.addNewRPr().addNewColor().setVal("FF0000");
		}
		return p;
	}

	private static List<Question> analyse(XWPFDocument doc) throws Exception {
		// Writing and rereading gives analyse a real docx byte stream, as it would get from a
		// file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.write(out);
		return WordProcessor.analyse(new ByteArrayInputStream(out.toByteArray()));
	}
}
