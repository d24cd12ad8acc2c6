/*
 * An immutable pair, kept in FaceConversionUtil's pages and passed back by FaceRelativeLayout when
 * that emoji is tapped.
 */
package com.jalreza.emoji;

/**
 * A big emoji: its drawable id and its text "[name]", as sent in chat messages without brackets.
 */
public class ChatEmoji {

	private int id;
	private String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
