/*
 * Saves content rows in CONTENT_OBJECTS and records each add or edit in CONTENT_VERSIONS as a JSON
 * Patch diff between the row as stored and the incoming row. addContentRow and editContentRow
 * first fill in app-derived fields, the hash and the signature. They then call insertVersion,
 * whose returned row carries the new version id into the main insert or update, and finally
 * re-read the row by id. getContentVersionsRows returns the stored diffs for one linked id, oldest
 * first. namedJdbcTemplate, idFactory, appCodes and logger are inherited from Content_MySql_Impl.
 */
package edu.si.ocio.edan.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flipkart.zjsonpatch.JsonDiff;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.content.utils.RowObjectVersionSerializer;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.util.string.StringUtils;

import java.util.List;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class Content_MySql_VersionedDiff_Impl extends Content_MySql_Impl {

	private static final String TABLENAME = "CONTENT_VERSIONS";
	
	/**
	 * Runs a count and a select bound from the same bean, so the argument must expose a linkedId
	 * property; on any exception the list carries the error text instead of rows.
	 */
	public RowObjectList getContentVersionsRows(RowObject row){

		RowObjectList resp = new RowObjectList();
		String sql = "Select * from " + TABLENAME + " where linked_id=:linkedId order by timestamp asc";
		String sqlC = "Select count(*) from " + TABLENAME + " where linked_id=:linkedId";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);

		try {
			int rowCount = namedJdbcTemplate.queryForInt(sqlC, namedParameters);

			List<RowObject> r_objekts = namedJdbcTemplate.query(sql, namedParameters,
					ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));

			resp.setRows(r_objekts);
			resp.setRowCount(rowCount);

		} catch(Exception e){
			logger.error("Error getting select r_objects -"+e.toString());
			resp.setErrorResponse(e.toString());
		}

		return resp;		
	}


	
	/**
	 * Serializes both rows with the same serializer, diffs them with zjsonpatch and stores the
	 * patch under a fresh id linked to row's id. Version is first set to row's own id, so a parse
	 * failure, an ignored insert or an exception returns the row with version equal to its id;
	 * only a stored diff swaps in the new version id.
	 */
	public RowObject insertVersion(RowObject current, RowObject row){
	
		row.setVersion(row.getId());

		String versionId = idFactory.createId().toString();

		ObjectMapper mapper = new ObjectMapper();
		// The registered serializer decides which RowObject fields reach the JSON, and so which
		// changes can show up in the patch.
		Gson gson = new GsonBuilder().registerTypeAdapter(RowObject.class, new RowObjectVersionSerializer()).create();
		
		//assuming current is what is in the database
		String content_current = gson.toJson(current);
		String content_version = gson.toJson(row);
		
		String diff = "[]";
		try {
			JsonNode node = mapper.readTree(content_current);
			JsonNode nodeVersion = mapper.readTree(content_version);
			diff = JsonDiff.asJson(node, nodeVersion).toString();
		} catch(Exception e){
			logger.error("Problem parsing diff--"+e.toString());
			return row;				
		}

		// With INSERT IGNORE, a duplicate id gives an update count of 0 rather than an exception,
		// which the size check below handles.
		String sql = "INSERT IGNORE INTO CONTENT_VERSIONS (id, linked_id, content) VALUES (:id, :linkedId, :content)";
		
		MapSqlParameterSource namedParameters = new MapSqlParameterSource();
		namedParameters.addValue("id", versionId);
		namedParameters.addValue("linkedId", row.getId());
		namedParameters.addValue("content", diff);
		
		try{			
			int size = namedJdbcTemplate.update(sql, namedParameters);							
			if (size == 0){
				return row;
			}
		} catch (DuplicateKeyException e) {
			logger.error("Error duplicate objects--"+e.toString());
			return row;				
		} 	catch (Exception e) {
			logger.error("Error inserting objects--"+e.toString());
			return row;				
		}

		row.setVersion(versionId);
		return row;
	}	

	/**
	 * Copies the public-search flag and unit code from the app profile and assigns a new id, which
	 * also becomes the url when url is empty. It stores a version before the row, so the row's
	 * version column can point at it. A zero-row insert or a duplicate key gives error 400, any
	 * other failure gives 500, and success returns the row re-read by id.
	 */
	@Override
	public RowObject addContentRow(RowObject object) {

		ApplicationProfile app = appCodes.getAppObject(object.getAppId());
		object.setPublicSearch(app.isPublicSearch());
		object.setUnitCode(app.getUnitCode());
		object.setError(false);
		
		object.setId(idFactory.createId().toString());	
		if (object.getUrl().equals("")) object.setUrl(object.getId());

		object.setHash(StringUtils.makeContentHash(object));		
		object.setDocSignature(StringUtils.makeDocSignature2(object));
		
		// An empty RowObject stands for "nothing stored yet", so the patch lists the whole new row
		// as additions.
		object = insertVersion(new RowObject(), object);

		String sql = "INSERT IGNORE INTO CONTENT_OBJECTS (type, content, linked_id, app_id, url, id, hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) "
				+ "VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :unitCode, :publicSearch, :version, :title, now() )";

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);

		try {

			int size = namedJdbcTemplate.update(sql, namedParameters);				

			if (size == 0){
				//row exists already
				return new RowObject(true, 400);
			}                  

		} catch (DuplicateKeyException e) {

			logger.error("Error duplicate objects--"+e.toString());
			return new RowObject(true, 400);

		} 	catch (Exception e) {

			logger.error("Error inserting objects--"+e.toString());
			return new RowObject(true, 500);
		}

		return getContentRowById(object);
	}




	/**
	 * A negative status switches to a release update: status becomes -1, url and hash get the
	 * "released_" prefix and the timestamp is touched. The WHERE clause matches both id and appId,
	 * so a row owned by another app updates nothing and yields 400.
	 */
	@Override
	public RowObject editContentRow(RowObject object) {

		ApplicationProfile app = appCodes.getAppObject(object.getAppId());
		object.setPublicSearch(app.isPublicSearch());
		object.setUnitCode(app.getUnitCode());
		object.setError(false);

		String sql = "Update CONTENT_OBJECTS set content=:content, url=:url, hash=:hash, status=:status, doc_signature=:docSignature, unit_code=:unitCode, public_search=:publicSearch, title=:title, last_time_updated=now(), version=:version "
				+ "where id=:id and app_id=:appId";

		//if status < 0, the content is released

		if (object.getStatus() < 0){
			String url = "released_"+object.getUrl();		
			object.setUrl(url);

			sql = "Update CONTENT_OBJECTS set status=-1,url=concat('released_',url),hash=concat('released_',hash),last_time_updated=now() "
					+ "where id=:id and app_id=:appId";		
		}

		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
		// The stored row is read before the UPDATE runs, so the diff compares the old state in the
		// database with the new values.
		object = insertVersion(getContentRowById(object), object);
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);

		try {

			int size = namedJdbcTemplate.update(sql, namedParameters);				

			if (size == 0){
				return new RowObject(true, 400);
			}else{
				
				// A successful release returns an empty RowObject instead of re-reading the row.
				if (object.getStatus() < 0) return new RowObject();
			}
			
		} catch (DuplicateKeyException e) {

			logger.error("Error updating duplicate objects--"+e.toString());
			return new RowObject(true, 400);

		} 	catch (Exception e) {

			logger.error("Error updating objects--"+e.toString());
			return new RowObject(true, 500);
		}
		
		// The re-read returns the row as the database holds it, including the now() timestamp.
		return getContentRowById(object);

	}

	
}
