/*
 * Pairs a language id and name with a checked flag, so that a language can be shown as a
 * selectable entry.
 */
package com.welrilia.lela.model;

public final class LanguageDialog{
	public int id;
	public String language;
	public boolean isChecked;
	
	public LanguageDialog(){};
	
	/**
	 * Copies the id and name from lan and starts the entry unchecked; a null lan throws.
	 */
	public LanguageDialog(Language lan) {
		super();
		this.id = lan.getId();
		this.language = lan.getLanguage();
		this.isChecked = false;
	}
}
