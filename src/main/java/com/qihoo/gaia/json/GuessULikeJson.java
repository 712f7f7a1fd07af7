/*
 * The fields have no setters, so only a parser matching field names by reflection fills them. Any
 * level stays null when its key is absent, so callers must check each one.
 */
package com.qihoo.gaia.json;

import java.util.ArrayList;

/**
 * "Guess you like" words: {"guessulike":{"query":[{"title":...}]}}.
 */
public class GuessULikeJson {

	private GuessULike guessulike;

	public GuessULike getGuessulike() {
		return guessulike;
	}

	public static class GuessULike {
		private ArrayList<LikeItemData> query;

		public ArrayList<LikeItemData> getQuery() {
			return query;
		}
	}

	public static class LikeItemData {
		private String title;

		public String getTitle() {
			return title;
		}
	}
}
