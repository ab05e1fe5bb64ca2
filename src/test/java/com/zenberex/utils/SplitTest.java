/*
 * Checks that Split keeps empty pieces at both ends and between adjacent separators, treats "$$"
 * and "." as literal text, and cuts at whichever of two separators comes first.
 */
package com.zenberex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SplitTest {
	@Test
	public void keepsEmptyPiecesAndTakesSeparatorsLiterally() {
		assertEquals(Arrays.asList("", "?main", ""), Split.split("$$?main$$", "$$"));
		assertEquals(Arrays.asList("a", "key", "b"), Split.split("a$$key$$b", "$$"));
		assertEquals(Arrays.asList("no separator"), Split.split("no separator", "$$"));
		assertArrayEquals(new String[] { "a", "", "b" }, Split.splitToArray("a..b", "."));
	}

	@Test
	public void splitsAtEitherOfTwoSeparators() {
		// The leading "/" yields an empty first piece, and "\\" and "/" then alternate as cut
		// points.
		assertEquals(Arrays.asList("", "a", "b", "c"), Split.split("/a\\b/c", "/", "\\"));
	}
}
