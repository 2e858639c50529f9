/*
 * Checks that Combinatorics iterates over every way to pick m of n indexes exactly once, as sorted
 * int arrays in lexicographic order. For 3 of 5 it starts at [0, 1, 2] and ends at [2, 3, 4].
 * Swapped arguments give the same list, m equal to n gives one combination, and m of zero gives
 * none.
 */
package com.pritatia.game.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class CombinatoricsTest {
	/**
	 * Turns each array into text as soon as it is produced, so list equality compares contents.
	 */
	private static List<String> all(int n, int m) {
		List<String> combos = new ArrayList<String>();
		for (int[] combo : new Combinatorics(n, m)) {
			combos.add(Arrays.toString(combo));
		}
		return combos;
	}

	@Test
	public void everyMOfNCombinationComesOnceInOrder() {
		List<String> combos = all(5, 3);
		assertEquals(10, combos.size());
		Set<String> distinct = new LinkedHashSet<String>(combos);
		assertEquals(10, distinct.size());
		assertEquals("[0, 1, 2]", combos.get(0));
		assertEquals("[2, 3, 4]", combos.get(9));
		assertEquals(combos, all(3, 5));
		assertEquals(Arrays.asList("[0, 1, 2, 3]"), all(4, 4));
		assertEquals(Arrays.asList("[0]", "[1]"), all(2, 1));
		assertFalse(new Combinatorics(4, 0).iterator().hasNext());
	}
}
