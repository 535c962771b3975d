/*
 * Groups a second language with the list of categories that are offered for it.
 */
package com.welrilia.lela.model;

import java.util.ArrayList;

public final class TranslatorLanguageItem {
	public Language secondLanguage;
	public ArrayList<TranslatorCategoryItem> categories;
}
