/*
 * Plain holder for a language's numeric id and display name. The no-argument constructor leaves
 * the id at 0 and the name null.
 */
package com.welrilia.lela.model;

public final class Language {
	private int id;
	private String language;

	public Language() {}

	public Language(int id, String language) {
		this.id = id;
		this.language = language;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
