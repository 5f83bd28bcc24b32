/*
 * Stores and reads event rows in the CONTENT_EVENTS MySQL table, using the named-parameter JDBC
 * template, id factory and where-clause builder it inherits from Content_MySql_Impl. An insert
 * fills in the id, url, hash and signature, then reads the row back by id so the caller gets what
 * the database holds. Every read hides rows whose status is below zero. Failures come back as
 * error flags and HTTP-style codes (400, 404, 500) on a RowObject, or as an error response on a
 * RowObjectList, rather than as exceptions.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class Event_MySql_Impl extends Content_MySql_Impl{
	
	public static Logger logger = Logger.getLogger(Event_MySql_Impl.class);

	@Override
	public RowObject addContentRow(RowObject r_objekt) {

		String sql;

		r_objekt.setError(false);

		// The id is set first so that an empty url can fall back to it, and so the hash and
		// signature below are built from the final id and url.
		r_objekt.setId(idFactory.createId().toString());

		if (r_objekt.getUrl().equals("")) {
			r_objekt.setUrl(r_objekt.getId());
		}
		
		r_objekt.setHash(StringUtils.makeContentHash(r_objekt));
		
		r_objekt.setDocSignature(StringUtils.makeDocSignature2(r_objekt));


		// INSERT IGNORE makes MySQL skip a row that clashes with a unique key instead of failing,
		// so update then reports 0 rows. The version column receives the id value, and
		// last_time_updated comes from the database clock.
		sql = "INSERT IGNORE INTO CONTENT_EVENTS " + "(type, content, linked_id, app_id, url, id, "
				+ "hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) "
				+ "VALUES " + "(:type,:content,:linkedId,:appId, :url, :id, :hash, "
				+ ":status, :docSignature, :unitCode, :publicSearch, :id, :title, now() )";

		// Each :name resolves to the matching bean getter on r_objekt; for example, :linkedId
		// reads getLinkedId().
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(r_objekt);

		try {

			int size=namedJdbcTemplate.update(sql, namedParameters);
			// Zero affected rows means the insert was ignored, which is reported the same way as a
			// duplicate key: a new error row with code 400.
			if(size == 0){
				return new RowObject(true,400);
			}
			

		}catch(DuplicateKeyException e){
			logger.error("Error duplicate objects--"+e.toString());
			return new RowObject(true,400);
		} catch (Exception e) {
			logger.error("Error inserting objects--"+e.toString());
			return new RowObject(true,500);
		}
		
		// Reading the row back returns database-set values such as last_time_updated. If that read
		// fails, its 404 or 500 error row is returned instead.
		return this.getContentRowById(r_objekt);
		
	}

	@Override
	public RowObjectList getContentRows(RowObject r_objekt, List<RowProps> rowProps, int limit, int offset) {

		RowObjectList resp = new RowObjectList();
		// The returned text is appended directly after "status > -1", so it must begin with its
		// own space and connector.
		String whereClause = this.whereUtility(r_objekt);
		
		
		// With limit 20 and offset 40, this returns rows 41 to 60 in id order. The count query
		// uses the same filter without paging, so rowCount is the total number of matches.
		String sql = "Select * from CONTENT_EVENTS where status > -1" + whereClause + " order by id LIMIT " + limit + " OFFSET " + offset;
		String sqlC = "Select count(*) from CONTENT_EVENTS where status > -1" + whereClause + "";
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(r_objekt);
		
		try{
			// The count and the page are two separate queries. If either one throws, resp carries
			// only the error text.
			int rowCount = this.namedJdbcTemplate.queryForInt(sqlC, namedParameters);
			List<RowObject> r_objekts = namedJdbcTemplate.query(sql,namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
			resp.setRows(r_objekts);
			resp.setRowCount(rowCount);
		}catch(Exception e){
			logger.error("Error getting select r_objects -"+e.toString());
			resp.setErrorResponse(e.toString());
		}
	
		return resp;
	}
	
	@Override
	public RowObjectList getContentRows(RowObject r_objekt, int limit, int offset) {
		return this.getContentRows(r_objekt, new ArrayList<RowProps>(), limit, offset);
		
	}

	@Override
	public RowObject getContentRow(RowObject r_objekt) {
	
		// Only the input's flag is cleared here; the result is a separate object.
		r_objekt.setError(false);
		
		String whereClause = this.whereUtility(r_objekt);

		String sql = "Select * from CONTENT_EVENTS where status > -1" + whereClause;

		RowObject r_objekt_r = new RowObject();
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(r_objekt);
		try{
			// queryForObject needs exactly one row. No rows raises EmptyResultDataAccessException,
			// and several rows raise its parent IncorrectResultSizeDataAccessException; both give
			// 404, and the subclass has to be caught first.
			r_objekt_r = namedJdbcTemplate.queryForObject(sql,namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
			return r_objekt_r;
		}catch(EmptyResultDataAccessException e){
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(404);
		}catch(IncorrectResultSizeDataAccessException e){
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(404);
		}catch(Exception e){
			logger.error(e.toString());
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(500);
		}
		return r_objekt_r;

	}
	
	@Override
	public RowObject getContentRowById(RowObject r_objekt) {
	
		
		r_objekt.setError(false);

		// Matches on id alone and ignores the other fields, but still hides rows with negative
		// status.
		String sql = "Select * from CONTENT_EVENTS where status > -1 and id=:id";

		RowObject r_objekt_r = new RowObject();
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(r_objekt);
		try{
			r_objekt_r = namedJdbcTemplate.queryForObject(sql,namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
			return r_objekt_r;
		}catch(EmptyResultDataAccessException e){
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(404);
		}catch(IncorrectResultSizeDataAccessException e){
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(404);
		}catch(Exception e){
			logger.error(e.toString());
			r_objekt_r.setError(true);
			r_objekt_r.setErrorCode(500);
		}
		
		
		return r_objekt_r;

	}

	@Override
	public RowObjectList getContentRows(RowObject r_objekt) {

		
		RowObjectList resp = new RowObjectList();
		String whereClause = this.whereUtility(r_objekt);

		// Unpaged variant: it returns every matching row along with the total count.
		String sql = "Select * from CONTENT_EVENTS where status > -1" + whereClause + " order by id";
		String sqlC = "Select count(*) from CONTENT_EVENTS where status > -1" + whereClause + "";
		
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(r_objekt);
		try{
			int rowCount = this.namedJdbcTemplate.queryForInt(sqlC, namedParameters);
			List<RowObject> r_objekts = namedJdbcTemplate.query(sql,namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
			resp.setRows(r_objekts);
			resp.setRowCount(rowCount);
		}catch(Exception e){
			logger.error("Error getting select config r_objects -"+e.toString());
			resp.setErrorResponse(e.toString());
		}
		return resp;

	
	}

	

	
}
