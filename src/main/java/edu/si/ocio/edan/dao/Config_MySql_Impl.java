/*
 * Stores and reads configuration rows in the CONTENT_CONFIG table, using the named-parameter JDBC
 * template and where-clause helper it inherits, in place of the parent's content table. Inserts
 * and edits fill in id, hash and doc signature, write the row, then read it back by id, so callers
 * receive the stored values. Failures come back as a RowObject with its error flag set and a code:
 * 400 when nothing was written or a key clashed, 404 when a lookup finds no single row, 500 for
 * anything else. Every read filters on status > -1, so a row released by an edit with negative
 * status disappears from all reads.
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

public class Config_MySql_Impl extends Content_MySql_Impl {
    public static Logger logger = Logger.getLogger(Config_MySql_Impl.class);

    private static final String TABLENAME = "CONTENT_CONFIG";

    /**
     * Builds a new row: the id from idFactory becomes both id and version (the :id parameter fills
     * both columns). Hash and doc signature are computed only after id and url are final.
     */
    @Override
    public RowObject addContentRow(RowObject object) {
	object.setError(false);
	object.setId(idFactory.createId().toString());
	// An empty url is replaced by the new id, so the url column is never written empty.
	if(object.getUrl().equals("")) object.setUrl(object.getId());
	object.setHash(StringUtils.makeContentHash(object));
	object.setDocSignature(StringUtils.makeDocSignature2(object));


	// With INSERT IGNORE, a row the database declines to insert yields an update count of 0
	// instead of an exception; the next check turns that into error 400.
	String sql = "INSERT IGNORE INTO CONTENT_CONFIG (type, content, linked_id, app_id, url, id, hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) "
		+ "VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :unitCode, :publicSearch, :id, :title, now() )";

	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);

	try {
	    int size = namedJdbcTemplate.update(sql, namedParameters);
	    // A zero count means no row was written, so the read-back below is skipped.
	    if ( size == 0) return new RowObject(true, 400);
	} catch (DuplicateKeyException e){
	    logger.error("Error duplicate objects--" + e.toString());
	    return new RowObject(true, 400);
	} catch (Exception e){
	    logger.error("Error inserting objects--" + e.toString());
	    return new RowObject(true, 500);
	}
	// On success the caller gets the row as stored, with database-set values such as
	// last_time_updated; if this read fails, the caller gets its 404 or 500 error row.
	return getContentRowById(object );
    }


    /**
     * Both statements match only a live row (status > -1) with the given id and appId. A count of
     * 0, such as a wrong appId or a row already released, returns 400.
     */
    @Override
    public RowObject editContentRow(RowObject object) {
	object.setError(false);

	String sql = "Update CONTENT_CONFIG set content=:content, url=:url, hash=:hash, status=:status, doc_signature=:docSignature, unit_code=:unitCode, public_search=:publicSearch, title=:title, last_time_updated=now() where id=:id and app_id=:appId and status > -1";
	// Release path: status becomes -1 and the stored url and hash get the id and '_' prefixed (url
	// "x" on id "abc" becomes "abc_x"), so the released row no longer holds the original values.
	if(object.getStatus() < 0 ) sql = "Update CONTENT_CONFIG set status=-1,url=concat(id,'_',url),hash=concat(id,'_',hash),last_time_updated=now() where id=:id and app_id=:appId and status > -1";

	// Only the normal update binds these; the release statement rewrites hash from the column
	// itself.
	object.setHash(StringUtils.makeContentHash(object));
	object.setDocSignature(StringUtils.makeDocSignature2(object));

	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
	try {
	    int size = namedJdbcTemplate.update(sql, namedParameters);
	    if ( size == 0) return new RowObject(true, 400);
	    // A released row is no longer read back, since reads skip status -1.
	    if (object.getStatus() < 0) return new RowObject();
	} catch (DuplicateKeyException e){
	    logger.error("Error updating duplicate objects--" + e.toString());
	    return new RowObject(true, 400);
	} catch (Exception e){
	    logger.error("Error updating objects--" + e.toString());
	    return new RowObject(true, 500);
	}
	return getContentRowById(object);
    }

    /**
     * Returns one page ordered by id plus the total match count. The count query has no LIMIT, so
     * with limit 10 and offset 20 the list holds matches 21 to 30 while rowCount holds the total.
     */
    @Override
    public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset) {
	RowObjectList resp = new RowObjectList();
	String whereClause = whereUtility(row);

	// The where fragment is appended after "status > -1", so whereUtility must return an empty
	// string or a clause that begins with a joining keyword.
	String sql = "Select * from CONTENT_CONFIG where status > -1"+whereClause+" order by id LIMIT "+limit+" OFFSET "+offset;
	String sqlC = "Select count(*) from CONTENT_CONFIG where status > -1"+whereClause+"";
	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);

	try {

	    // If either query throws, the list carries the error text and its rows stay unset.
	    int rowCount = namedJdbcTemplate.queryForInt(sqlC, namedParameters);
	    List<RowObject> r_objekts = namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	    resp.setRows( r_objekts);
	    resp.setRowCount(rowCount);
	} catch (Exception e){
	    logger.error("Error getting select r_objects -"+e.toString());
	    resp.setErrorResponse(e.toString());
	}
	return resp;
    }

    /**
     * Delegates with an empty property list.
     */
    @Override
    public RowObjectList getContentRows(RowObject row, int limit, int offset) {
	return getContentRows(row, new ArrayList(), limit, offset);
    }
    /**
     * queryForObject needs exactly one match: zero rows and several rows both map to 404.
     * EmptyResultDataAccessException extends IncorrectResultSizeDataAccessException, so its catch
     * must come first or the code will not compile.
     */
    @Override
    public RowObject getContentRow(RowObject row) {
	row.setError(false);
	String whereClause = whereUtility(row);

	String sql = "Select * from CONTENT_CONFIG where status > -1"+whereClause;
	// The empty object becomes the error result when the query throws.
	RowObject r_objekt = new RowObject();
	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);

	try {
	    r_objekt = namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	    return r_objekt;
	} catch (EmptyResultDataAccessException e){
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(404);
	} catch (IncorrectResultSizeDataAccessException e){
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(404);
	} catch (Exception e) {
	    logger.error(e.toString());
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(500);
	}
	return r_objekt;
    }



    /**
     * Looks up by id alone, ignoring appId, and is the read-back used after inserts and edits.
     */
    @Override
    public RowObject getContentRowById(RowObject row) {
	row.setError(false);

	String sql = "Select * from CONTENT_CONFIG where status > -1 and id=:id";
	RowObject r_objekt = new RowObject();
	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);

	try {
	    r_objekt = namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	    return r_objekt;
	} catch (EmptyResultDataAccessException e){
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(404);
	} catch (IncorrectResultSizeDataAccessException e){
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(404);
	} catch (Exception e) {
	    logger.error(e.toString());
	    r_objekt.setError(true);
	    r_objekt.setErrorCode(500);
	}
	return r_objekt;
    }

    /**
     * Same as the paged variant but returns every match, with no LIMIT or OFFSET.
     */
    @Override
    public RowObjectList getContentRows(RowObject row) {
	RowObjectList resp = new RowObjectList();

	String whereClause = whereUtility(row);

	String sql = "Select * from CONTENT_CONFIG where status > -1"+whereClause+" order by id";
	String sqlC = "Select count(*) from CONTENT_CONFIG where status > -1"+whereClause+"";
	SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);

	try {

	    int rowCount = namedJdbcTemplate.queryForInt(sqlC, namedParameters);			
	    List<RowObject> r_objekts = namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	    resp.setRows( r_objekts);
	    resp.setRowCount(rowCount);
	} catch (Exception e){
	    logger.error("Error getting select config r_objects -"+e.toString());
	    resp.setErrorResponse(e.toString());
	}
	return resp;
    }

}
