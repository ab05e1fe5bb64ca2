package com.zenberex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string at literal separators; empty pieces are kept.
 */
public class Split {
	public static List<String> split(String str, String sep) {
		return split(str, sep, sep);
	}

	// splits at whichever of the two separators comes first
	public static List<String> split(String str, String sep1, String sep2) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		while (true) {
			int pos1 = str.indexOf(sep1, start);
			int pos2 = str.indexOf(sep2, start);
			if (pos1 == -1 && pos2 == -1) {
				break;
			}
			String sep = sep1;
			int pos = pos1;
			if (pos1 == -1 || (pos2 != -1 && pos2 < pos1)) {
				sep = sep2;
				pos = pos2;
			}
			list.add(str.substring(start, pos));
			start = pos + sep.length();
		}
		list.add(str.substring(start));
		return list;
	}

	public static String[] splitToArray(String str, String sep) {
		List<String> list = split(str, sep);
		return list.toArray(new String[list.size()]);
	}
}
