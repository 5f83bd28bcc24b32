/*
 * Stores a draft as a JSON Patch diff from the current row to the edited row, keyed by the current
 * row's id in CONTENT_DRAFTS. Both rows are serialized through RowObjectVersionSerializer with
 * Gson, parsed into Jackson trees, and compared with zjsonpatch. The write uses namedJdbcTemplate
 * from the parent class.
 */
package edu.si.ocio.edan.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flipkart.zjsonpatch.JsonDiff;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.si.ocio.edan.content.utils.RowObjectVersionSerializer;
import edu.si.ocio.edan.core.objects.RowObject;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class Drafts_Mysql_Impl extends Content_MySql_Impl {

	public static Logger logger = Logger.getLogger(Drafts_Mysql_Impl.class);

	public RowObject insertDraftVersion(RowObject current, RowObject row) {
		ObjectMapper mapper = new ObjectMapper();
		Gson gson = new GsonBuilder().registerTypeAdapter(RowObject.class, new RowObjectVersionSerializer()).create();
		String content_current = gson.toJson(current);
		String content_version = gson.toJson(row);
		String diff = "[]";
		try {
			JsonNode node = mapper.readTree(content_current);
			JsonNode nodeVersion = mapper.readTree(content_version);
			diff = JsonDiff.asJson(node, nodeVersion).toString();
		} catch (Exception e) {
			logger.error("Problem parsing diff--" + e.toString());
			// A failed diff returns the edited row without writing anything. Insert failures are
			// only logged, and row is returned unchanged either way.
			return row;
		}
		// When the id collides with a table key, the stored diff is replaced, so only the latest
		// diff is kept.
		String sql = "INSERT IGNORE INTO CONTENT_DRAFTS (id, content) VALUES (:id, :content) ON DUPLICATE KEY update content=:content";
		MapSqlParameterSource namedParameters = new MapSqlParameterSource();
		namedParameters.addValue("id", current.getId());
		namedParameters.addValue("content", diff);
		try {
			 namedJdbcTemplate.update(sql,namedParameters);
		} catch (Exception e) {
			logger.error("Error inserting drafts objects--" + e.toString());

		}

		return row;
	}	
}
