/*
 * Holds one multiple choice question: its option texts in order and the subset of them that are
 * answers, both stored as the very lists the caller passes in.
 */
package com.ralsaro.elearning.question;

import java.util.List;

/**
 * Multiple choice question: its options and the answers among them.
 */
public class Multiselect extends Question {

	private static final long serialVersionUID = -1986532740158836271L;
	private List<String> options;

	private List<String> answer;

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public List<String> getAnswer() {
		return answer;
	}

	public void setAnswer(List<String> answer) {
		this.answer = answer;
	}

}
