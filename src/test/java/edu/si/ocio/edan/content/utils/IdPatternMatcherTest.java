/*
 * Makes 5000 ids with one IdFactoryImpl and checks that each matches IdPatternMatcher's id pattern
 * and that none repeats.
 */
package edu.si.ocio.edan.content.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import edu.si.ocio.edan.repo.identity.IdFactoryImpl;

public class IdPatternMatcherTest {

	@Test
	public void factoryIdsAreUniqueAndMatchTheIdPattern() {
		IdFactoryImpl factory = new IdFactoryImpl("dbe");
		IdPatternMatcher matcher = new IdPatternMatcher();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 5000; i++) {
			String id = factory.createId();
			assertTrue(id, matcher.matchesId(id));
			ids.add(id);
		}
		// A set size of 5000 means no id repeated, even though many ids fall within one
		// millisecond.
		assertEquals(5000, ids.size());
	}
}
