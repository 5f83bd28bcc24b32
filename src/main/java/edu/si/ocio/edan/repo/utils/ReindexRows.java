/*
 * Loads every MySQL content row for app id OCIO3D through a DAO configured from a properties file,
 * adds them to a Solr core, then shuts the Solr factory down.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.JsonElement;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Content_Solr6_Impl;
import edu.si.ocio.edan.dao.SolrFactory;
import edu.si.ocio.edan.util.dao.GetMysql;
import edu.si.ocio.edan.util.dao.GlobalEdanConfig;

public class ReindexRows {

	public static void main(String[] args) throws Exception {
		RowObject row = new RowObject();
		row.setAppId("OCIO3D");
		GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
		GetMysql dao = new GetMysql(ec);
		SolrFactory solr = new SolrFactory();
		solr.setUrl("http://solr-host.example:9010/solr/content_objects_admin");
		solr.initialize();
		Content_Solr6_Impl cid = new Content_Solr6_Impl();
		cid.setSolrCloudServer(solr.getObject());

		// All rows are loaded into memory and handed to addContentRows as one collection.
		cid.addContentRows(dao.getDateRepoMysql().getAllRows(row));
		solr.destroy();

	}

	public static void fetchData(String key, JsonElement subcontent, JsonElement content) {
		// Prints O_KEY only when subcontent is a JSON object that holds key; other element types
		// are ignored.
		if (subcontent.isJsonObject()) {
			if (subcontent.getAsJsonObject().has(key)) {
				System.out.println("O_KEY");
			}
			subcontent.getAsJsonObject().get(key);
		}
	}

}
