/*
 * Builds, once per process, the pages of big emojis that the emoji panel shows. The private
 * constructor walks IDS in order, starts a new page every PAGE_SIZE entries, and gives each emoji
 * the text "[jalreza_i]" of its index. getInstace creates the single instance under the class lock
 * and returns the same instance afterwards.
 */
package com.jalreza.emoji;

import com.jalreza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The big emojis (drawables jalreza_0 to jalreza_60) as pages of PAGE_SIZE.
 */
public class FaceConversionUtil {

	/**
	 * 61 drawables in pages of 7 give 9 pages: 8 full pages and a last page of 5 (61 = 8 * 7 + 5).
	 */
	private static final int PAGE_SIZE = 7;
	private static final int[] IDS = {
			R.drawable.jalreza_0, R.drawable.jalreza_1, R.drawable.jalreza_2, R.drawable.jalreza_3,
			R.drawable.jalreza_4, R.drawable.jalreza_5, R.drawable.jalreza_6, R.drawable.jalreza_7,
			R.drawable.jalreza_8, R.drawable.jalreza_9, R.drawable.jalreza_10, R.drawable.jalreza_11,
			R.drawable.jalreza_12, R.drawable.jalreza_13, R.drawable.jalreza_14, R.drawable.jalreza_15,
			R.drawable.jalreza_16, R.drawable.jalreza_17, R.drawable.jalreza_18, R.drawable.jalreza_19,
			R.drawable.jalreza_20, R.drawable.jalreza_21, R.drawable.jalreza_22, R.drawable.jalreza_23,
			R.drawable.jalreza_24, R.drawable.jalreza_25, R.drawable.jalreza_26, R.drawable.jalreza_27,
			R.drawable.jalreza_28, R.drawable.jalreza_29, R.drawable.jalreza_30, R.drawable.jalreza_31,
			R.drawable.jalreza_32, R.drawable.jalreza_33, R.drawable.jalreza_34, R.drawable.jalreza_35,
			R.drawable.jalreza_36, R.drawable.jalreza_37, R.drawable.jalreza_38, R.drawable.jalreza_39,
			R.drawable.jalreza_40, R.drawable.jalreza_41, R.drawable.jalreza_42, R.drawable.jalreza_43,
			R.drawable.jalreza_44, R.drawable.jalreza_45, R.drawable.jalreza_46, R.drawable.jalreza_47,
			R.drawable.jalreza_48, R.drawable.jalreza_49, R.drawable.jalreza_50, R.drawable.jalreza_51,
			R.drawable.jalreza_52, R.drawable.jalreza_53, R.drawable.jalreza_54, R.drawable.jalreza_55,
			R.drawable.jalreza_56, R.drawable.jalreza_57, R.drawable.jalreza_58, R.drawable.jalreza_59,
			R.drawable.jalreza_60 };
	private static FaceConversionUtil sInstance;

	/**
	 * Public and mutable: all callers share these same lists, so changing them changes the panel
	 * for every user of the instance.
	 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
		List<ChatEmoji> page = null;
		for (int i = 0; i < IDS.length; i++) {
			// Indexes 0, 7, 14 and so on open a page. page is never null at the add, because i = 0
			// opens the first page.
			if (i % PAGE_SIZE == 0) {
				page = new ArrayList<ChatEmoji>();
				emojiLists.add(page);
			}
			// The text is built from the array index, so IDS must stay in jalreza_0..60 order for
			// each image to match its text.
			page.add(new ChatEmoji(IDS[i], "[jalreza_" + i + "]"));
		}
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (sInstance == null) {
			sInstance = new FaceConversionUtil();
		}
		return sInstance;
	}
}
