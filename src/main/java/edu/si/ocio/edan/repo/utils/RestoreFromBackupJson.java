/*
 * Rebuilds content rows from a JSON backup file and batch-inserts them into a MySQL database. Each
 * entry of the top-level components object becomes one RowObject, and its nested content object is
 * stored back as a JSON string. The whole file is parsed before any connection is opened, so a
 * malformed entry stops the run before anything is written.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Content_MySql_Impl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;

public class RestoreFromBackupJson {

	public static void main(String[] args) throws Exception {
		String content = new String(Files.readAllBytes(Paths.get("/Users/jdoe/Downloads/LC_Dev_Backup_2016-12-08.json")), StandardCharsets.UTF_8);
		Gson gson = new GsonBuilder().create();
		JsonParser p = new JsonParser();
		JsonObject components = p.parse(content).getAsJsonObject().get("components").getAsJsonObject();
		List<RowObject> rows = new ArrayList<RowObject>();
		for (Map.Entry<String, JsonElement> e : components.entrySet()) {
			JsonObject eo = e.getValue().getAsJsonObject();
			// getAsJsonObject throws if an entry's content is missing or is not an object, which
			// aborts the restore with no rows inserted.
			JsonObject contentobj = eo.get("content").getAsJsonObject();
			System.out.println(contentobj);
			// content is blanked before mapping and restored as a raw JSON string afterwards
			eo.addProperty("content", "");
			RowObject row = gson.fromJson(eo, RowObject.class);
			row.setContent(contentobj.toString());
			rows.add(row);
		}
		BasicDataSource dataSourceDEV = new BasicDataSource();
		dataSourceDEV.setDriverClassName("com.mysql.jdbc.Driver");
		dataSourceDEV.setUrl("jdbc:mysql://mysql-dev.example:3306/edan_prod"
				+ "?rewriteBatchedStatements=true&useUnicode=yes&"
				+ "characterEncoding=UTF-8&failOverReadOnly=false&"
				+ "secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");

		dataSourceDEV.setUsername("");
		dataSourceDEV.setPassword(""); 

		dataSourceDEV.setValidationQuery("select 1");
		dataSourceDEV.setTestOnBorrow(true);
		Content_MySql_Impl DEV = new Content_MySql_Impl();
		DEV.setDataSource(dataSourceDEV);
		// All rows go to addBatch in one call; the rewriteBatchedStatements URL option lets the
		// MySQL driver merge the batched inserts.
		DEV.addBatch(rows);
	}

}
