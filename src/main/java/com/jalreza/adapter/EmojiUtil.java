/*
 * Scans text with a regex supplied by the caller and covers each emoji name it finds with an
 * ImageSpan, leaving the characters themselves unchanged.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalreza.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoji names in text ("[emoji_85]") as their images.
 */
public class EmojiUtil {

	/**
	 * Each match of regex that names a drawable becomes an image of size pl_emoji, together with
	 * the brackets around it. A null text gives an empty string.
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		if (str == null) {
			str = "";
		}
		SpannableString spannable = new SpannableString(str);
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		// The whole match is looked up as a drawable name, so the regex must match the bare name;
		// matches that name no drawable stay as text.
		Matcher m = Pattern.compile(regex).matcher(str);
		while (m.find()) {
			int resId = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// Each image is drawn as a square of the pl_emoji pixel size, whatever its own size.
			drawable.setBounds(0, 0, size, size);
			int start = m.start(), end = m.end();
			// Example: in "hi [emoji_85]!" the match is 4..12. The '[' at 3 and ']' at 12 widen
			// the span to 3..13, so the brackets vanish under the image.
			if (start > 0 && str.charAt(start - 1) == '[' && end < str.length() && str.charAt(end) == ']') {
				start--;
				end++;
			}
			spannable.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
