/*
 * Static lookup tables for profile pickers. code and mbti are parallel arrays, so one index links
 * a type code to its description.
 */
package com.dorrorel.im.tools;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class PublicItem {
	public static String[] code = new String[] { "qxz", "INFP", "INTP", "INFJ",
			"INTJ", "ENFP", "ENFJ", "ENTP", "ENTJ", "ISTP", "ISFP", "ISFJ",
			"ISTJ", "ESFJ", "ESTJ", "ESFP", "ESTP" };

	public static String[] mbti = new String[] { "请选择", "知性特质的哲学家型",
			"一板一眼的学者型", "灵性特质的作家型", "实事求是的专家型", "冒险特质的记者型", "理性特质的教育家型",
			"推陈出新的发明家型", "外刚内柔的陆军元帅型", "求新求变的冒险家型", "浪漫另类的艺术家型",
			"让人依靠的照顾者型", "按部就班的公务员型", "善于照顾人的主人型", "卓越领导式的大男人型",
			"引人瞩目的表演者型", "魅力四射的挑战者型" };
	public static String[] sex = new String[] { "请选择", "男", "女" };
	public static String[] sex2 = new String[] { "请选择", "male", "famale" };
	public static String[] age = new String[] { "请选择", "75", "80", "85", "90","95", "00", "05" };
	public static String[] age2 = new String[] { "请选择", "75后", "80后","85后", "90后", "95后", "00后", "05后" };

	/**
	 * Matches remarkStr exactly against mbti and returns the lower-cased code at that index; for
	 * example, the second entry gives "infp". A remark with no match gives an empty string.
	 */
	public static String remarkToCode(String remarkStr) {
		int len = mbti.length;
		String codeStr = "";
		for (int i = 0; i < len; i++) {
			if (mbti[i].equals(remarkStr)) {
				codeStr = code[i];
				break;
			}
		}
		codeStr = codeStr.toLowerCase();
		return codeStr;
	}

	/**
	 * Lower-cases both sides, so "intp" and "INTP" both return the third mbti entry. No match
	 * returns an empty string, and a null codeStr throws.
	 */
	public static String codeToRemark(String codeStr) {
		int len = code.length;
		String remarkStr = "";
		for (int i = 0; i < len; i++) {
			if (codeStr.toLowerCase().equals(code[i].toLowerCase())) {
				remarkStr = mbti[i];
				break;
			}
		}
		return remarkStr;

	}

	/**
	 * Returns the first index where str matches ignoring case, for example 4 for "90后" in age2.
	 * Both no match and a match at the first entry return 0.
	 */
	@SuppressLint("DefaultLocale")
	public static int strToIndex(String[] arr, String str) {
		int index = 0;
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			if (str.toLowerCase().equals(arr[i].toLowerCase())) {
				index = i;
				break;
			}
		}
		return index;
	}
}
