/*
 * Suppresses EAD documents in Solr. Each method reads documents with a query, copies each one with
 * its url prefixed by deprecated- and status -1, and posts the copies back through an update
 * request that also commits. The run methods differ in how they select documents: by collection
 * url plus linked children, by component url, by id in the datarepor core, or by linked_id.
 * runQuery applies the linked_id pass to collections that are already suppressed.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.SolrFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;

public class SupressEadRecords {

	public static void main(String[] args) throws Exception {
		RowObject row = new RowObject();
		row.setAppId("SIRIS");
		SolrFactory fact = new SolrFactory();
		fact.setUrl("http://solr-host.example:9000/solr/");
		fact.initialize();
		HttpSolrClient solr = (HttpSolrClient) fact.getObject();
		
		SolrFactory fact1 = new SolrFactory();
		fact1.setUrl("http://solr-host.example:9020/solr/");
		fact1.initialize();
		HttpSolrClient solr1 = (HttpSolrClient) fact1.getObject();
		
		List<String> purge = new ArrayList<String>();
		for (String s : purge) {
			// Turns each entry into an id fragment: A.B becomes a-b, which gives sova-a-b as the
			// collection url and edanead-sova-a-b as the old id.
			s = s.toLowerCase().replace(".", "-");
			System.out.println(s);
			runEadDelete(solr, "sova-" + s);
			runOldEadDelete(solr, "edanead-sova-" + s);
		}
		// Each line of the file is a collection url. Its content JSON supplies filelocation, which
		// is then looked up in the search core of the second server.
		List<String> files = FileUtils.readLines(new File("/Users/jdoe/Desktop/ead.txt"));
		for (String s : files) {
			NamedList<String> delete = new NamedList<String>();
			delete.add("q", "url:\"" + s + "\" AND type:ead_collection");
			SolrParams sp = SolrParams.toSolrParams(delete);
			QueryResponse qr = solr.query("eadr", sp); 
			// With no match, getDoc returns {}, which has no filelocation, so the next line throws
			// and ends the run.
			JsonObject j = new JsonParser().parse(getDoc(qr.getResults())).getAsJsonObject();
			String filelocation = j.get("filelocation").getAsString();
			
			delete = new NamedList<String>();
			delete.add("q", "p.edanead.filelocation:\"" + filelocation + "\"");
			SolrParams sp1 = SolrParams.toSolrParams(delete);
			QueryResponse qr1 = solr1.query("search", sp1);
			String id = getId(qr1.getResults());
			System.out.println(id);
		}
	}

	/**
	 * Prints the collection id for reference only, then deprecates up to 8000 components that
	 * share the url, posting them to the /updateraw handler rather than /update.
	 */
	public static void runEadDeleteDeOrphan(SolrClient solr, String url) throws Exception {
		NamedList<String> delete = new NamedList<String>();
		delete.add("q", "url:\"" + url + "\" AND type:ead_collection");
		SolrParams sp = SolrParams.toSolrParams(delete);
		QueryResponse qr = solr.query("eadr", sp);
		String id = getId(qr.getResults());
		System.out.println("ID--" + id);

		delete = new NamedList<String>();
		delete.add("q", "url:\"" + url + "\" AND type:ead_component");
		delete.add("rows", "8000");
		sp = SolrParams.toSolrParams(delete);
		qr = solr.query("eadr", sp);
		System.out.println(qr.getResults().getNumFound());
		Collection<SolrInputDocument> adds = toSolrInputCollection(qr.getResults());

		UpdateRequest ur = new UpdateRequest("/updateraw");

		ur.add(adds);
		ur.commit(solr, "eadr");
	}

	public static void runOldEadDelete(SolrClient solr, String id) throws Exception {
		NamedList<String> delete = new NamedList<String>();
		delete.add("q", "id:" + id);
		SolrParams sp = SolrParams.toSolrParams(delete);
		QueryResponse qr = solr.query("datarepor", sp);
		System.out.println(qr.getResults().getNumFound());
		Collection<SolrInputDocument> adds = toSolrInputCollection(qr.getResults());

		UpdateRequest ur = new UpdateRequest("/update");

		ur.add(adds);
		ur.commit(solr, "datarepor");
	}

	/**
	 * Finds the collection by url, then rewrites it and its linked documents, at most 200. With no
	 * match, getId returns xxxx and the second query uses that. Components may share the url, so
	 * only the collection is looked up.
	 */
	public static void runEadDelete(SolrClient solr, String url) throws Exception {
		NamedList<String> delete = new NamedList<String>();
		delete.add("q", "url:\"" + url + "\" AND type:ead_collection");
		SolrParams sp = SolrParams.toSolrParams(delete);
		QueryResponse qr = solr.query("eadr", sp);
		String id = getId(qr.getResults());

		delete = new NamedList<String>();
		delete.add("q", "id:" + id + " OR linked_id:" + id);
		delete.add("rows", "200");
		sp = SolrParams.toSolrParams(delete);
		qr = solr.query("eadr", sp);
		// numFound counts all matches, so a printed value above 200 means some linked documents
		// were left unchanged.
		System.out.println(qr.getResults().getNumFound());
		Collection<SolrInputDocument> adds = toSolrInputCollection(qr.getResults());

		UpdateRequest ur = new UpdateRequest("/update");

		ur.add(adds);
		ur.commit(solr, "eadr");
	}

	/**
	 * Deprecates up to 10000 documents whose linked_id equals id and prints the id with the match
	 * count.
	 */
	public static void runLinkedIdDelete(SolrClient solr, String id) throws Exception {
		NamedList<String> delete = new NamedList<String>();
		delete.add("q", "linked_id:" + id);
		delete.add("rows", "10000");
		SolrParams sp = SolrParams.toSolrParams(delete);
		QueryResponse qr = solr.query("eadr", sp);
		System.out.println(id + ":" + qr.getResults().getNumFound());
		Collection<SolrInputDocument> adds = toSolrInputCollection(qr.getResults());

		UpdateRequest ur = new UpdateRequest("/update");

		ur.add(adds);
		ur.commit(solr, "eadr");
	}

	public static void runQuery(SolrClient solr) throws Exception {
		NamedList<String> delete = new NamedList<String>();
		// The range [-1 TO -1] matches a status of exactly -1, that is, collections already
		// deprecated; for up to 200 of them, the linked documents are deprecated too.
		delete.add("q", "type:ead_collection AND status:[-1 TO -1]");
		delete.add("rows", "200");
		SolrParams sp = SolrParams.toSolrParams(delete);
		QueryResponse qr = solr.query("eadr", sp);
		for (SolrDocument doc : qr.getResults()) {
			String id = doc.get("id").toString();
			runLinkedIdDelete(solr, id);
		}

	}

	public static SolrInputDocument toSolrInputDocument(SolrDocument d) {
		final SolrInputDocument doc = new SolrInputDocument(new String[0]);
		for (String name : d.getFieldNames()) {
			doc.addField(name, d.getFieldValue(name));
		}
		return doc;
	}

	/**
	 * Returns the id of the last document in the list, or xxxx when the list is empty.
	 */
	private static String getId(SolrDocumentList sdl) {
		String id = "xxxx";
		for (final SolrDocument sd : sdl) {
			id = sd.get("id").toString();
		}
		return id;
	}

	/**
	 * Returns the content field of the last document as text, or {} when the list is empty.
	 */
	private static String getDoc(SolrDocumentList sdl) {
		String content = "{}";
		for (final SolrDocument sd : sdl) {
			content = sd.get("content").toString();
		}
		return content;
	}

	// Copies each document, prefixing its url with "deprecated-" and setting status to -1
	private static Collection<SolrInputDocument> toSolrInputCollection(SolrDocumentList sdl) {
		Collection<SolrInputDocument> srows = new ArrayList<SolrInputDocument>();
		for (final SolrDocument sd : sdl) {
			final SolrInputDocument sid = toSolrInputDocument(sd);
			// Each document needs a url field, or toString throws. Running this twice on the same
			// document stacks the prefix: x becomes deprecated-deprecated-x.
			String url = sd.get("url").toString();
			url = "deprecated-" + url;
			sid.setField("url", url);
			sid.setField("status", -1);
			// Both update-time fields are dropped from the copy and a fixed doc_signature is set,
			// so none of these values is carried over from the indexed document.
			sid.remove("last_time_updated");
			sid.remove("_last_time_updated");
			sid.setField("doc_signature", "49567a11f11b6b310a0a0ac37b0bcf17");
			srows.add(sid);
		}

		return srows;
	}
}
