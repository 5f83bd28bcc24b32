/*
 * Checks that a row added to EdanCache can be found both by id and by url, and how each kind of
 * lookup answers a miss.
 */
package edu.si.ocio.edan.cache;

import static org.junit.Assert.*;

import edu.si.ocio.edan.core.objects.RowObject;

import org.junit.Test;

public class EdanCacheTest {

	/**
	 * Builds a config row of app EDAN_CM; only id and url vary, and each lookup passes a row with
	 * just the searched key filled.
	 */
	private static RowObject row(String id, String url) {
		RowObject r = new RowObject();
		r.setId(id);
		r.setAppId("EDAN_CM");
		r.setType("config");
		r.setUrl(url);
		return r;
	}

	@Test
	public void addRowIsFoundByIdAndByUrl() {
		// The cache is initialised before any row is added.
		EdanCache cache = new EdanCache();
		cache.init();
		RowObject stored = row("cachetest-1", "config_core");
		stored.setContent("{\"a\":1}");
		cache.addRow(stored);

		assertEquals("{\"a\":1}", cache.getRowById(row("cachetest-1", "")).getContent());
		assertEquals("cachetest-1", cache.getRowByUrl(row("", "config_core")).getId());

		// misses: by url the caller's own row comes back, by id a new empty row
		RowObject missing = row("cachetest-none", "no_such_url");
		assertSame(missing, cache.getRowByUrl(missing));
		RowObject byId = cache.getRowById(missing);
		assertNotSame(missing, byId);
		assertEquals("", byId.getId());
	}
}
