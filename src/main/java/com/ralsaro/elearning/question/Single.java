package com.ralsaro.elearning.question;

import java.util.List;

/**
 * Single choice question: its options and the one answer among them.
 */
public class Single extends Question {

	private static final long serialVersionUID = 5472380917263451908L;
	private List<String> options;

	private String answer;

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
