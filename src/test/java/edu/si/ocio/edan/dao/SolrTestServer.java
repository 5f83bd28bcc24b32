package edu.si.ocio.edan.dao;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * The shipped Solr home (src/main/solr) copied to a temp dir and served over HTTP in this JVM,
 * one per test class; clients are built the way the programs build them, through SolrFactory.
 */
public class SolrTestServer {

	private static File home;
	private static JettySolrRunner jetty;
	private static final List<SolrFactory> factories = new ArrayList<SolrFactory>();

	public static void start() throws Exception {
		home = Files.createTempDirectory("solrhome").toFile();
		FileUtils.copyDirectory(new File("src/main/solr"), home);
		System.setProperty("solr.solr.home", home.getPath());
		jetty = new JettySolrRunner(home.getPath(), JettyConfig.builder().setContext("/solr").setPort(0).build());
		jetty.start();
	}

	public static String url() {
		return "http://127.0.0.1:" + jetty.getLocalPort() + "/solr";
	}

	public static SolrClient client(String core) {
		SolrFactory f = new SolrFactory();
		f.setUrl(url());
		f.setCollection(core);
		f.initialize();
		factories.add(f);
		return f.getObject();
	}

	public static void stop() throws Exception {
		for (SolrFactory f : factories) {
			f.destroy();
		}
		factories.clear();
		jetty.stop();
		System.clearProperty("solr.solr.home");
		FileUtils.deleteQuietly(home);
	}
}
