package com.jalreza.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round head image of a card in the chat; the same circle clip as RoundImageView.
 */
public class RoundedImageView extends RoundImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
