/*
 * Holds one proverb's id, text and meaning, derives a sort order and share text from them, and
 * adds enums that name search modes and fields.
 */
package com.tordanor.telugusamethalu.data;

import android.text.TextUtils;

public class Proverb implements Comparable<Proverb> {
	private String id;
	private String text;
	private String meaning;

	public Proverb() {
	}

	public Proverb(String id, String text, String meaning) {
		this.id = id;
		this.text = text;
		this.meaning = meaning;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	@Override
	public int compareTo(Proverb another) {
		// Apostrophes are removed and case is ignored, so "'Abc" against "abd" compares "Abc" with
		// "abd" and the first sorts earlier; getText must not be null on either side.
		String v1 = getText().replaceAll("'", "");
		String v2 = another.getText().replaceAll("'", "");
		return v1.compareToIgnoreCase(v2);
	}

	@Override
	public String toString() {
		StringBuilder bs = new StringBuilder(getText());
		// A null or empty meaning leaves only the text; otherwise the result is the text, a blank
		// line, "Meaning:" and then the meaning on its own line.
		if (!TextUtils.isEmpty(getMeaning())) {
			bs.append("\n\n").append("Meaning:\n").append(getMeaning());
		}
		return bs.toString();
	}

	public static enum SearchCondition {
		STARTS_WITH, CONTAINS, ENDS_WITH, EXACT_MATCH;
		/**
		 * Matches names without regard to case, so "contains" gives CONTAINS; null or an unknown
		 * name falls back to EXACT_MATCH.
		 */
		public static SearchCondition forName(String name) {
			SearchCondition cur = EXACT_MATCH;
			for (SearchCondition current : SearchCondition.values()) {
				if (current.name().equalsIgnoreCase(name)) {
					cur = current;
					break;
				}
			}
			return cur;
		}
	}

	public static enum SearchField {
		PROVERB_ID, PROVERB_TEXT
	}
}
