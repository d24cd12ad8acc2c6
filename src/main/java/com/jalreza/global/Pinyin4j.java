/*
 * Builds the lower-case, toneless pinyin of a string, one character at a time, with pinyin4j.
 */
package com.jalreza.global;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin4j {

	/**
	 * Lower-case pinyin without tones, e.g. "张三" gives "zhangsan"; other characters are kept
	 * (lower-cased), so the result is empty only for empty input.
	 */
	public static String getHanyuPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// A null text throws.
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, and the line below
				// then falls back to the character itself.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with several readings takes the first. WITH_V writes ü as v, so "女"
			// gives "nv".
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}
}
