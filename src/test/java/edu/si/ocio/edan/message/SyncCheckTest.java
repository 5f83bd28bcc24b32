/*
 * Checks what SyncCheck prints when run against two Solr cores, content_objects and search. Tests
 * add "synct-" documents of chosen types in differing numbers to each core, run SyncCheck with
 * System.out and System.err captured into the out and err buffers, and look for its lines. clean
 * deletes the synct- documents before and after every test.
 */
package edu.si.ocio.edan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs the Solr started by stubs/setup.sh: content_objects on 9010, search on 9110. */
public class SyncCheckTest {

	SolrClient content = new HttpSolrClient.Builder("http://service-host.example:9010/solr/content_objects").build();
	SolrClient search = new HttpSolrClient.Builder("http://service-host.example:9110/solr/search").build();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ByteArrayOutputStream err = new ByteArrayOutputStream();

	@Before
	@After
	public void clean() throws Exception {
		content.deleteByQuery("id:synct-*");
		search.deleteByQuery("id:synct-*");
	}

	void add(SolrClient solr, String type, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			SolrInputDocument d = new SolrInputDocument();
			d.addField("id", "synct-" + type + "-" + i);
			d.addField("url", "synct-" + type + "-" + i);
			d.addField("type", type);
			solr.add(d);
		}
	}

	/**
	 * The original streams are restored in finally, so a throwing run does not leave output
	 * redirected.
	 */
	void run(boolean ids) throws Exception {
		PrintStream o = System.out, e = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			if (ids) {
				SyncCheck.runSyncIds();
			} else {
				SyncCheck.main(new String[0]);
			}
		} finally {
			System.setOut(o);
			System.setErr(e);
		}
	}

	@Test
	public void printsSyncedTypesAndDifferences() throws Exception {
		// synctest_a has 2 in each core and is reported as synced. synctest_b has 3 against 1, and
		// its line on err ends with the difference 2.
		add(content, "synctest_a", 2);
		add(search, "synctest_a", 2);
		add(content, "synctest_b", 3);
		add(search, "synctest_b", 1);
		run(false);
		assertTrue(out.toString(), out.toString().contains("SYNCED--synctest_a:2:2:true"));
		assertTrue(err.toString(), err.toString().contains("synctest_b:3:1:false:2"));
	}

	@Test
	public void runSyncIdsPrintsTheIdCountsOfBothCores() throws Exception {
		add(content, "ead_collection", 2);
		add(search, "ead_collection", 1);
		SolrQuery q = new SolrQuery("type:ead_collection");
		// Counts are read before the run and include any ead_collection documents already in the
		// cores, so the expected output is each core's full count, not just the added ones.
		long n = content.query(q).getResults().getNumFound(), m = search.query(q).getResults().getNumFound();
		run(true);
		assertEquals(n + "\n" + m + "\n", out.toString());
	}
}
