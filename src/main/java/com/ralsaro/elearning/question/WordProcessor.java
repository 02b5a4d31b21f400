/*
 * Turns a .docx quiz into Question objects. Each numbered paragraph with text opens a question,
 * and the paragraphs after it are scanned until the next question starts. Lettered or differently
 * numbered paragraphs become options, and a paragraph starting with '*' becomes the explanation. A
 * color on a paragraph mark flags an answer. analyse drives the scan, dealRun turns each
 * paragraph's runs into HTML text with inline pictures, and the input stream is closed at the end.
 */
package com.ralsaro.elearning.question;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;

import java.util.Base64;

/**
 * word 文档分析器
 * 
 */
public class WordProcessor {

	@SuppressWarnings("deprecation")
	public static List<Question> analyse(InputStream is) throws Exception {
		XWPFDocument doc = new XWPFDocument(is);
		List<Question> questions = new ArrayList<Question>();
		List<XWPFPictureData> pics = doc.getAllPictures();
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		List<XWPFParagraph> paras = doc.getParagraphs();
		for (int i = 0; i < paras.size(); i++) {
			XWPFParagraph para = paras.get(i);
			// Blank paragraphs never start a question, even when numbered.
			if (para.getText().trim().equals("")) {
				continue;
			}
			CTPPr pr = para.getCTP().getPPr();
			// Only list-numbered paragraphs open a question; unnumbered text reached by this loop
			// is ignored.
			if (pr == null || pr.getNumPr() == null) {
				continue;
			}
			List<String> answers = new ArrayList<String>();
			List<String> options = new ArrayList<String>();
			String title = "";
			String expanation = "";
			boolean isJudge = true;// judge=true为判断题，false为单选或多选
			title = dealRun(title, indexMap, para.getRuns(), pics).trim();
			// Holds the numId of the first differently numbered list seen after the title; only
			// paragraphs of that list count as options, so a third list ends the question.
			int nextNumId = -1;
			// Each branch either consumes paragraph j and continues, or breaks with j on the
			// paragraph that opens the next item.
			int j = i + 1;
			while (j < paras.size()) {
				XWPFParagraph tempPara = paras.get(j);
				CTPPr tempPr = tempPara.getCTP().getPPr();
				String tempParaText = "";
				String currParaText = tempPara.getText().trim();
				List<XWPFRun> tempRuns = tempPara.getRuns();
				// The answer flag for a lettered option comes from the color in the paragraph
				// mark's run properties, not from the runs' own formatting.
				if (!currParaText.equals("") && tempPr != null && tempPr.getNumPr() == null
						&& currParaText.substring(0, 1).matches("[A-Z]")) {
					isJudge = false;
					tempParaText = dealRun(tempParaText, indexMap, tempRuns, pics).trim();
					// Drops the leading letter, also behind leading tags, so "A Paris" becomes "Paris".
					options.add(tempParaText.replaceFirst("^((<[^>]*>)*)[A-Z]\\s*", "$1").trim());
					if (tempPr.getRPr() != null && tempPr.getRPr().getColor() != null
							&& tempPr.getRPr().getColor().getVal() != null) {
						answers.add(tempParaText.replaceFirst("^((<[^>]*>)*)[A-Z]\\s*", "$1").trim());
					}
					j++;
					continue;
				} else if (!currParaText.equals("") && tempPr != null && tempPr.getNumPr() == null
						&& currParaText.substring(0, 1).matches("[\\*]")) {
					tempParaText = dealRun(tempParaText, indexMap, tempRuns, pics).trim();
					expanation = tempParaText.replaceFirst("^((<[^>]*>)*)\\*\\s*", "$1").trim();
					j++;
					continue;
				} else if (tempPr != null && tempPr.getNumPr() != null
						&& tempPr.getNumPr().getNumId().getVal().intValue() == pr.getNumPr().getNumId().getVal()
								.intValue()) {
					i = j - 1;
					break;
				} else if (tempPr != null && tempPr.getNumPr() != null
						&& tempPr.getNumPr().getNumId().getVal().intValue() != pr.getNumPr().getNumId().getVal()
								.intValue()) {
					if (nextNumId == -1) {
						nextNumId = tempPr.getNumPr().getNumId().getVal().intValue();
					}
					if (tempPr.getNumPr().getNumId().getVal().intValue() == nextNumId) {
						isJudge = false;
						tempParaText = dealRun(tempParaText, indexMap, tempRuns, pics).trim();
						// Unlike lettered options, no leading letter is stripped from numbered
						// options.
						options.add(tempParaText);
						if (tempPr.getRPr() != null && tempPr.getRPr().getColor() != null
								&& tempPr.getRPr().getColor().getVal() != null) {
							answers.add(tempParaText);
						}
						j++;
						continue;
					} else {
						i = j - 1;
						break;
					}
				} else if (currParaText.equals("")
						&& (tempPr != null && tempPr.getNumPr() == null)) {
					j++;
					continue;
				} else {
					i = j - 1;
					break;
				}
			}
			// Also when the document ends inside the question, so its list options are not read again.
			i = j - 1;
			// With no option found the question is true/false: a colored title paragraph mark
			// gives the answer 对, otherwise 错.
			if (isJudge) {
				Judge j1 = new Judge();
				j1.setTitle(title);
				j1.setExpanation(expanation);
				if (pr.getRPr() != null && pr.getRPr().getColor() != null
						&& pr.getRPr().getColor().getVal() != null) {
					j1.setAnswer("对");
				} else {
					j1.setAnswer("错");
				}
				questions.add(j1);
			} else {
				// The count of colored options picks the type: options Paris (colored) and Rome
				// give a Single with answer Paris, and two colored give a Multiselect. Options
				// with none colored produce no question.
				if (answers.size() > 1) {
					Multiselect m = new Multiselect();
					m.setTitle(title);
					m.setOptions(options);
					m.setAnswer(answers);
					m.setExpanation(expanation);
					questions.add(m);
				} else if (answers.size() == 1) {
					Single s = new Single();
					s.setTitle(title);
					s.setOptions(options);
					s.setAnswer(answers.get(0));
					s.setExpanation(expanation);
					questions.add(s);
				}
			}
		}
		// closeStream accepts a null stream and only prints a failing close.
		doc.close();
		closeStream(is);
		return questions;
	}

	/**
	 * Run text is HTML-escaped; underlined runs are wrapped in u tags; pictures become inline base64 img
	 * tags.
	 */
	private static String dealRun(String tempParaText, Map<String, Integer> indexMap, List<XWPFRun> tempRuns,
			List<XWPFPictureData> pics) {
		for (XWPFRun r : tempRuns) {
			if (r.getCTR().getRPr() != null && r.getCTR().getRPr().getU() != null) {
				// A whitespace-only underlined run is rewritten in the document to two
				// non-breaking spaces, which escapeHtml4 emits as &nbsp; entities, so the u tag is
				// not empty.
				if (r.toString().trim().length() == 0) {
					r.setText(StringEscapeUtils.unescapeHtml4("&nbsp;&nbsp;"));
				}
				tempParaText = tempParaText + "<u>" + StringEscapeUtils.escapeHtml4(r.toString()) + "</u>";
			} else {
				tempParaText = tempParaText + StringEscapeUtils.escapeHtml4(r.toString());
			}
			// A run's pictures are appended after its text, keeping images in reading order.
			List<XWPFPicture> pictList = r.getEmbeddedPictures();
			if (pictList.size() != 0) {
				for (XWPFPicture p : pictList) {
					// Found by its own reference, so a repeated picture or a shape takes no other's place.
					XWPFPictureData pictureData = p.getPictureData();
					byte[] data = pictureData.getData();
					String base64 = Base64.getEncoder().encodeToString(data);
					// 图片以 base64 内嵌为 img 标签
					tempParaText += "<img width='40' height='30' src='data:image/jpg;base64," + base64 + "'/>";
				}
			}

		}
		return tempParaText;
	}

	/**
	 * Closes the given stream, skipping null; an IOException is printed and not rethrown.
	 */
	private static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
