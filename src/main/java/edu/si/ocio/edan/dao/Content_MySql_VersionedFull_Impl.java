/*
 * Saves content rows in CONTENT_OBJECTS and keeps a full JSON snapshot of each add or edit in
 * CONTENT_VERSIONS. Each write stores the snapshot first and puts its id in the row's version
 * column. If the main insert or update then touches no row, it deletes that snapshot by version
 * id. After a successful write the row is sent on TOPIC through messenger before being re-read by
 * id. getContentVersionsRows lists the snapshots for a linked id, oldest first.
 */
package edu.si.ocio.edan.dao;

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

public class Content_MySql_VersionedFull_Impl extends Content_MySql_Impl {

	private static final String TABLENAME = "CONTENT_VERSIONS";
	
	/**
	 * Count and select share bean-derived parameters, so the argument needs a linkedId property;
	 * any exception is reported through the list's error response.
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
	 * Stores the whole row, serialized by RowObjectVersionSerializer, under a freshly created id
	 * linked to row's id. Version is set to the row id first, so an ignored insert or an exception
	 * leaves version equal to the id; only a stored snapshot replaces it with versionId.
	 */
	public RowObject insertVersion(RowObject row){
	
		row.setVersion(row.getId());

		String versionId = idFactory.createId().toString();

		Gson gson = new GsonBuilder().registerTypeAdapter(RowObject.class, new RowObjectVersionSerializer()).create();
		String content_version = gson.toJson(row);
		
		// INSERT IGNORE turns a duplicate id into an update count of 0, which the size check
		// treats like a failed insert.
		String sql = "INSERT IGNORE INTO " + TABLENAME + " (id, linked_id, content) VALUES (:id, :linkedId, :content)";
		
		MapSqlParameterSource namedParameters = new MapSqlParameterSource();
		namedParameters.addValue("id", versionId);
		namedParameters.addValue("linkedId", row.getId());
		namedParameters.addValue("content", content_version);
		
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
	 * Copies the public-search flag and unit code from the app profile, gives the row a new id,
	 * and uses that id as the url when url is empty. Errors are 400 for zero rows or a duplicate
	 * key and 500 otherwise. Only a row that was actually inserted is sent on the messenger and
	 * re-read.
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
		
		// The snapshot goes in before the content row, so the version id it returns can be written
		// into the row's version column.
		object = insertVersion(object);

		String sql = "INSERT IGNORE INTO CONTENT_OBJECTS (type, content, linked_id, app_id, url, id, hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) "
				+ "VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :unitCode, :publicSearch, :version, :title, now() )";

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);

		try {

			int size = namedJdbcTemplate.update(sql, namedParameters);				

			if (size == 0){
				//row exists already: the version stored above belongs to no row
				namedJdbcTemplate.update("DELETE FROM " + TABLENAME + " WHERE id=:version", namedParameters);
				return new RowObject(true, 400);
			}

			//send to index processor
			messenger.sendMessage(TOPIC, object);                  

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
	 * Negative status turns the update into a release that sets status -1 and prefixes url and
	 * hash with "released_". Both id and appId must match, so a row of another app is not changed:
	 * its snapshot is deleted and 400 returned.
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
		// The snapshot is taken from the incoming object, not the stored row, so it records the
		// state being written.
		object = insertVersion(object);
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);

		try {

			int size = namedJdbcTemplate.update(sql, namedParameters);				

			if (size == 0){
				// nothing was edited, so the snapshot taken above is dropped
				namedJdbcTemplate.update("DELETE FROM " + TABLENAME + " WHERE id=:version", namedParameters);
				return new RowObject(true, 400);
			}

			// The message goes out before the status check, so released content also reaches the
			// index processor; a release then returns an empty RowObject.
			messenger.sendMessage(TOPIC, object);

			if (object.getStatus() < 0) return new RowObject();
			
		} catch (DuplicateKeyException e) {

			logger.error("Error updating duplicate objects--"+e.toString());
			return new RowObject(true, 400);

		} 	catch (Exception e) {

			logger.error("Error updating objects--"+e.toString());
			return new RowObject(true, 500);
		}
		
		// Re-reading returns the row as stored, including the now() timestamp set by the update.
		return getContentRowById(object);

	}

	
}
