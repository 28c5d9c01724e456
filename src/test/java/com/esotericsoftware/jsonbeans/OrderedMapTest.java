/*
 * Checks that removing the current element through OrderedMap's entries, keys or values iterator
 * still visits every element once in insertion order. toString must then list only the survivors,
 * still in that order.
 */
package com.esotericsoftware.jsonbeans;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class OrderedMapTest
{
	/**
	 * Each case needs a fresh map because the previous one was changed by its removals.
	 */
	private static OrderedMap<String, Integer> abcd()
	{
		OrderedMap<String, Integer> map = new OrderedMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", 3);
		map.put("d", 4);
		return map;
	}

	/** Removing through each iterator visits every later entry once, and leaves the others in their order. */
	@Test
	public void removingThroughAnIteratorVisitsTheRest()
	{
		OrderedMap<String, Integer> map = abcd();
		ArrayList<String> seen = new ArrayList<String>();
		for (Iterator<ObjectMap.Entry<String, Integer>> it = map.entries().iterator(); it.hasNext();) {
			ObjectMap.Entry<String, Integer> entry = it.next();
			seen.add(entry.key + "=" + entry.value);
			if (entry.key.equals("b")) it.remove();
		}
		assertEquals(Arrays.asList("a=1", "b=2", "c=3", "d=4"), seen);
		assertEquals("{a=1, c=3, d=4}", map.toString());

		map = abcd();
		seen.clear();
		for (Iterator<String> it = map.keys().iterator(); it.hasNext();) {
			String key = it.next();
			seen.add(key);
			// Removes a, b and c, each just before the next visit, leaving only d.
			if (!key.equals("d")) it.remove();
		}
		assertEquals(Arrays.asList("a", "b", "c", "d"), seen);
		assertEquals("{d=4}", map.toString());

		map = abcd();
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (Iterator<Integer> it = map.values().iterator(); it.hasNext();) {
			Integer value = it.next();
			values.add(value);
			// value is unboxed for the comparison with 2.
			if (value == 2) it.remove();
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), values);
		assertEquals("{a=1, c=3, d=4}", map.toString());
	}
}
