/*
 * The same kind of holder as GuessULikeJson, with private fields and getters only. Callers must
 * null-check data and sug. getWordString reads the field named word.
 */
package com.qihoo.gaia.json;

import java.util.List;

/**
 * Suggestion answer: {"data":{"sug":[{"word":...}]}}.
 */
public class _NewSugNode {

	private QueryList data;

	public QueryList getData() {
		return data;
	}

	public static class QueryList {
		private List<WordItem> sug;

		public List<WordItem> getSug() {
			return sug;
		}

		public static class WordItem {
			private String word;

			public String getWordString() {
				return word;
			}
		}
	}
}
