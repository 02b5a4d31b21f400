/*
 * Serializable base holding a question's title and explanation text, which WordProcessor fills and
 * stores in the subclasses it builds.
 */
package com.ralsaro.elearning.question;

import java.io.Serializable;

public class Question implements Serializable {

	private static final long serialVersionUID = -6045985394664419424L;
	private String title;

	private String expanation;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExpanation() {
		return expanation;
	}

	public void setExpanation(String expanation) {
		this.expanation = expanation;
	}

}
