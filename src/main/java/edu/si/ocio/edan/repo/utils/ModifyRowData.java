/*
 * Connects to the staging MySQL database through a pooled data source, wires that DAO into
 * ApplicationProfiles and initializes it, then fetches the content rows whose app id and type
 * match the filter row.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.dao.Content_MySql_Impl;
import edu.si.ocio.edan.security.ApplicationProfiles;

import org.apache.commons.dbcp2.BasicDataSource;

public class ModifyRowData {

	public static void main(String[] args) {
		BasicDataSource dataSourceStaging = new BasicDataSource();
		dataSourceStaging.setDriverClassName("com.mysql.jdbc.Driver");
		dataSourceStaging.setUrl("jdbc:mysql://mysql-stage.example:3306/edan_staging"
				+ "?rewriteBatchedStatements=true&useUnicode=yes&"
				+ "characterEncoding=UTF-8&failOverReadOnly=false&"
				+ "secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSourceStaging.setUsername("");
		dataSourceStaging.setPassword("");

		// Each pooled connection is checked with select 1 when it is borrowed, so a dropped
		// connection is replaced instead of failing the query that uses it.
		dataSourceStaging.setValidationQuery("select 1");
		dataSourceStaging.setTestOnBorrow(true);
		Content_MySql_Impl staging = new Content_MySql_Impl();
		staging.setDataSource(dataSourceStaging);
		ApplicationProfiles apps = new ApplicationProfiles();
		apps.setContentDao(staging);
		apps.init();
		RowObject row = new RowObject();
		row.setAppId("TRANS_PROD");
		row.setType("transproject");

		RowObjectList resp=staging.getContentRows(row);
		
		
		JsonParser p = new JsonParser();

		Gson gson = new GsonBuilder().create();

		for (RowObject object : resp.getRows()) {
		}

	}

}
