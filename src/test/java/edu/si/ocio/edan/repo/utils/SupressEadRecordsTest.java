/*
 * Tests the EAD suppression tool against three Solr cores: eadr, datarepor and search. main reads
 * a list of collection urls and prints the matching search ids, while the helper methods mark
 * documents as deprecated. A suppressed document is recognised by its url gaining a deprecated-
 * prefix and its status becoming -1. Every test document id starts with sert-, so clean, run
 * before and after each test, can delete them from all three cores.
 */
package edu.si.ocio.edan.repo.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs the Solr started by stubs/setup.sh (cores eadr, datarepor, search on every port). */
public class SupressEadRecordsTest {

	SolrClient solr = new HttpSolrClient.Builder("http://solr-host.example:9000/solr").build();

	@Before
	@After
	public void clean() throws Exception {
		for (String core : new String[] { "eadr", "datarepor", "search" }) {
			solr.deleteByQuery(core, "id:sert-*");
		}
	}

	/**
	 * Adds one document from alternating name and value arguments; for example, add(core, "id",
	 * "x", "url", "u") sets id=x and url=u. An odd count throws ArrayIndexOutOfBoundsException on
	 * the last name.
	 */
	void add(String core, String... kv) throws Exception {
		SolrInputDocument d = new SolrInputDocument();
		for (int i = 0; i < kv.length; i += 2) {
			d.addField(kv[i], kv[i + 1]);
		}
		solr.add(core, d);
	}

	/**
	 * The failure message is the document id, so a failing check names the document.
	 */
	void assertSuppressed(String core, String id, String url) throws Exception {
		SolrDocument d = solr.getById(core, id);
		assertEquals(id, "deprecated-" + url, d.get("url"));
		assertEquals(id, -1, d.get("status"));
	}

	@Test
	public void mainPrintsTheSearchIdOfEachListedCollection() throws Exception {
		// The collection's content filelocation equals the search document's
		// p.edanead.filelocation, and that shared path links url sert-url-1 to sert-search-1.
		add("eadr", "id", "sert-coll", "url", "sert-url-1", "type", "ead_collection", "content", "{\"filelocation\":\"sert/file-1.xml\"}");
		add("search", "id", "sert-search-1", "url", "sert-s1", "p.edanead.filelocation", "sert/file-1.xml");
		// The list holds one collection url and is written where main reads it, since main is
		// given no arguments.
		File list = new File("/Users/jdoe/Desktop/ead.txt");
		FileUtils.writeLines(list, Arrays.asList("sert-url-1"));
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			SupressEadRecords.main(new String[0]);
		} finally {
			System.setOut(out);
			list.delete();
		}
		// The output must be exactly the one search id once the trailing newline is trimmed.
		assertEquals("sert-search-1", captured.toString().trim());
	}

	@Test
	public void helpersRewriteTheirDocumentsAsDeprecated() throws Exception {
		add("eadr", "id", "sert-c1", "url", "sert-u1", "type", "ead_collection", "status", "0");
		// the component shares the collection's url
		add("eadr", "id", "sert-c1-a", "url", "sert-u1", "type", "ead_component", "linked_id", "sert-c1", "status", "0");
		add("datarepor", "id", "sert-old", "url", "sert-old-u", "status", "0");
		add("eadr", "id", "sert-c2", "url", "sert-u2", "type", "ead_collection", "status", "0");
		// This component carries a last_time_updated value so the test can check that the
		// de-orphan step removes it.
		add("eadr", "id", "sert-c2-a", "url", "sert-u2", "type", "ead_component", "status", "0", "last_time_updated", "2017-01-02T03:04:05Z");
		// Collection sert-c3 starts already suppressed with status -1, while its linked component
		// is still active.
		add("eadr", "id", "sert-c3", "url", "sert-u3", "type", "ead_collection", "status", "-1");
		add("eadr", "id", "sert-c3-a", "url", "sert-u3-a", "type", "ead_component", "linked_id", "sert-c3", "status", "0");

		// Given url sert-u1, runEadDelete must suppress both the collection and the component that
		// share it.
		SupressEadRecords.runEadDelete(solr, "sert-u1");
		assertSuppressed("eadr", "sert-c1", "sert-u1");
		assertSuppressed("eadr", "sert-c1-a", "sert-u1");

		// runOldEadDelete is given a document id in the datarepor core rather than a url.
		SupressEadRecords.runOldEadDelete(solr, "sert-old");
		assertSuppressed("datarepor", "sert-old", "sert-old-u");

		// De-orphaning url sert-u2 suppresses the component but must leave collection sert-c2 at
		// status 0.
		SupressEadRecords.runEadDeleteDeOrphan(solr, "sert-u2");
		assertSuppressed("eadr", "sert-c2-a", "sert-u2");
		SolrDocument c2a = solr.getById("eadr", "sert-c2-a");
		assertEquals(null, c2a.get("last_time_updated"));
		// The expected doc_signature is a fixed 32-hex value recomputed for the rewritten
		// document.
		assertEquals("49567a11f11b6b310a0a0ac37b0bcf17", c2a.get("doc_signature"));
		assertEquals(0, solr.getById("eadr", "sert-c2").get("status"));

		// runQuery must suppress the active component whose linked collection is already at status
		// -1, and leave that collection's url without the deprecated- prefix.
		SupressEadRecords.runQuery(solr);
		assertSuppressed("eadr", "sert-c3-a", "sert-u3-a");
		assertEquals("sert-u3", solr.getById("eadr", "sert-c3").get("url"));
	}
}
