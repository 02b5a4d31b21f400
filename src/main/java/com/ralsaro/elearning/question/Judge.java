package com.ralsaro.elearning.question;

/**
 * True/false question; its answer is 对 or 错.
 */
public class Judge extends Question {

	private static final long serialVersionUID = 3207411284617325563L;
	private String answer;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
