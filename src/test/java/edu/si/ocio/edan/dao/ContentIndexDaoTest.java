/*
 * Integration tests for SolrFactory and ContentIndexDao against a one-node MiniSolrCloudCluster,
 * started once per class from the configset kept in the source tree. The cluster holds one
 * collection with one shard and one replica. Each test connects through the ZooKeeper address
 * captured at startup. Tests commit through the cluster's own client before querying, and they tag
 * rows with app_id CIDAOTEST so they can find them and delete them by that field.
 */
package edu.si.ocio.edan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.repo.identity.Hash;

/** SolrCloud (one node, one shard) with the shipped configset. */
public class ContentIndexDaoTest {

	/**
	 * This path is relative, so it resolves against the working directory and the tests must run
	 * from the project root.
	 */
	static final String CONFIGSET = "src/main/solr/configsets/edan/conf";
	static final String COLLECTION = "search";
	static MiniSolrCloudCluster cluster;
	static String zkHost;

	@BeforeClass
	public static void startCluster() throws Exception {
		// One Jetty node served under the "/solr" context, in a new temporary directory that
		// stopCluster removes.
		cluster = new MiniSolrCloudCluster(1, Files.createTempDirectory("solrcloud"), JettyConfig.builder().setContext("/solr").build());
		cluster.uploadConfigSet(Paths.get(CONFIGSET), "edan");
		// Creates the collection from the uploaded configset with one shard and one replica, and
		// fails the setup if Solr reports no success.
		assertTrue(CollectionAdminRequest.createCollection(COLLECTION, "edan", 1, 1).process(cluster.getSolrClient()).isSuccess());
		zkHost = cluster.getZkServer().getZkAddress();
	}

	@AfterClass
	public static void stopCluster() throws Exception {
		cluster.shutdown();
		// Runs after shutdown and removes the temporary base directory created in startCluster.
		org.apache.commons.io.FileUtils.deleteDirectory(cluster.getBaseDir().toFile());
	}

	/**
	 * The url "url:" + id feeds into doc_signature, and the timestamps use the "yyyy-MM-dd
	 * HH:mm:ss.S" form the DAO receives.
	 */
	static RowObject row(String id, String content) {
		RowObject r = new RowObject();
		r.setId(id);
		r.setUrl("url:" + id);
		r.setType("testobj");
		r.setAppId("CIDAOTEST");
		r.setContent(content);
		r.setTimestamp("2017-01-02 03:04:05.0");
		r.setLastTimeUpdated("2017-01-03 03:04:05.0");
		return r;
	}

	@Test
	public void solrFactoryWithZkHostGivesConnectedCloudClient() throws Exception {
		SolrFactory f = new SolrFactory();
		f.setZkHost(zkHost);
		f.setCollection(COLLECTION);
		f.initialize();
		SolrClient c = f.getObject();
		assertTrue(c instanceof CloudSolrClient);
		assertTrue(((CloudSolrClient) c).getZkStateReader().getClusterState().hasCollection(COLLECTION));
		// A response status of 0 means the query ran against the collection without error.
		assertEquals(0, c.query(new SolrQuery("*:*")).getStatus());
		f.destroy();

		// A zkHost set without a collection must make initialize throw IllegalArgumentException;
		// fail is reached only if it returns normally.
		SolrFactory noCollection = new SolrFactory();
		noCollection.setZkHost(zkHost);
		try {
			noCollection.initialize();
			fail("zkHost without collection");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void addsRowsWithTheirPropertyFieldsAndDeletesByQuery() throws Exception {
		ContentIndexDao dao = new ContentIndexDao(zkHost, COLLECTION);
		dao.addData(row("cid-1", "{\"title\":\"One\",\"tags\":[\"a\",\"b\"]}"), true);
		dao.addData(Arrays.asList(row("cid-2", "{\"title\":\"Two\"}"), row("cid-3", "{\"d\":{\"n\":\"x\"}}")), true);
		// This row goes through addDataFromRows with false and then addListData, and the assertion
		// at the end checks that its document carries no "p." fields.
		dao.addListData(dao.addDataFromRows(row("cid-4", "{\"title\":\"Four\"}"), false));
		CloudSolrClient client = cluster.getSolrClient();
		client.commit(COLLECTION);

		// Sorting by id ascending puts cid-1 to cid-4 at indexes 0 to 3, which the checks below
		// rely on.
		SolrDocumentList docs = client.query(COLLECTION, new SolrQuery("app_id:CIDAOTEST").setSort("id", SolrQuery.ORDER.asc)).getResults();
		assertEquals(4, docs.getNumFound());
		SolrDocument one = docs.get(0);
		// Property fields are named "p.<type>.<json key>": array values become a multivalued
		// field, and the nested key d.n becomes "p.testobj.d.n".
		assertEquals("One", first(one.getFieldValue("p.testobj.title")));
		assertEquals(Arrays.asList("a", "b"), one.getFieldValues("p.testobj.tags"));
		// The signature is the url, an underscore, then the MD5 of the exact content string.
		assertEquals("url:cid-1_" + Hash.md5("{\"title\":\"One\",\"tags\":[\"a\",\"b\"]}"), one.getFieldValue("doc_signature"));
		assertEquals("Two", first(docs.get(1).getFieldValue("p.testobj.title")));
		assertEquals("x", first(docs.get(2).getFieldValue("p.testobj.d.n")));
		assertTrue(docs.get(3).getFieldNames().stream().noneMatch(n -> n.startsWith("p.")));

		dao.deleteByQuery("app_id:CIDAOTEST");
		client.commit(COLLECTION);
		assertEquals(0, client.query(COLLECTION, new SolrQuery("app_id:CIDAOTEST")).getResults().getNumFound());
	}

	@Test
	public void noArgConstructorTakesZkhostAndCollectionFromSetters() throws Exception {
		ContentIndexDao dao = new ContentIndexDao();
		dao.setZkhost(zkHost);
		dao.setCollection(COLLECTION);
		dao.addData(row("cid-setter", "{\"title\":\"Set\"}"), true);
		CloudSolrClient client = cluster.getSolrClient();
		client.commit(COLLECTION);
		assertEquals(1, client.query(COLLECTION, new SolrQuery("id:cid-setter")).getResults().getNumFound());
		dao.deleteByQuery("id:cid-setter");
		client.commit(COLLECTION);
	}

	/**
	 * Property fields may come back multivalued, so this returns the first element of a collection
	 * and any other value unchanged.
	 */
	static Object first(Object v) {
		return v instanceof java.util.Collection ? ((java.util.Collection<?>) v).iterator().next() : v;
	}
}
