/*
 * Checks that Lists keeps each item once and that moving, removing or naming an unknown item keeps
 * that rule.
 */
package edu.si.ocio.edan.content.objects;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ListsTest {

	private static Lists list(String... ids) {
		Lists l = new Lists();
		for (String id : ids) {
			l.addItem(id);
		}
		return l;
	}

	@Test
	public void movesKeepEachItemOnce() {
		// The second "a" is ignored, so the size is 4, not 5.
		Lists l = list("a", "b", "c", "d", "a");
		assertEquals(4, l.getSize());
		// "a" leaves the front and is put right after "c", giving b, c, a, d.
		l.moveItemAfter("a", "c");
		assertEquals(Arrays.asList("b", "c", "a", "d"), l.getItems());
		l.moveItemAfter("d", "b");
		assertEquals(Arrays.asList("b", "d", "c", "a"), l.getItems());
		l.moveItemFirst("a");
		l.moveItemLast("b");
		// Moving an item that is not in the list changes nothing.
		l.moveItemLast("zz");
		assertEquals(Arrays.asList("a", "d", "c", "b"), l.getItems());
		l.removeItem("d");
		assertEquals(3, l.getSize());
	}
}
