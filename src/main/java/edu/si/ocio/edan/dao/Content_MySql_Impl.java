/*
 * Stores and queries content rows in two MySQL tables through Spring JDBC templates, and keeps the
 * CONTENT_PROPERTIES key/value table in step with each row's JSON content. Writes to
 * CONTENT_OBJECTS stamp a row with its app's unit code, a generated id, a hash and a signature.
 * They then insert or update it, either reindex its properties or publish it to a message topic,
 * and read it back by id. Read methods turn the non-empty fields of a probe row into a where
 * clause, add property joins, status, date, sort and paging filters, and return the rows with a
 * separate count. The loader methods upsert CONTENT_REPO rows keyed by hash and report the outcome
 * as a RESCODES value. setDataSource must run before any query, and appCodes, idFactory and
 * messenger must be injected before the add and edit paths are used.
 */
package edu.si.ocio.edan.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.content.objects.FileObject;
import edu.si.ocio.edan.content.utils.CombinedSqlParameterSource;
import edu.si.ocio.edan.content.utils.JsonKeyIndexer;
import edu.si.ocio.edan.core.objects.PropertyCount;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.message.ProduceMessage;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;
import edu.si.ocio.edan.security.ApplicationProfiles;
import edu.si.ocio.edan.util.string.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class Content_MySql_Impl implements ContentRepoInterface{
    /**
     * Main table, used by every add, edit, release and query method except the loader group,
     * getAllRows2, getAllRows2Count and getContentRowByHash.
     */
    private static final String TABLENAME="CONTENT_OBJECTS";
    /**
     * Table used by the loader methods (upsertLoader, upsertLoaderBulk, insertLoader,
     * upsertLoaderDelete, runBulk, updateDeletesBulkLoad) and by getAllRows2, getAllRows2Count and
     * getContentRowByHash.
     */
    private static final String TABLENAME2="CONTENT_REPO";
    /**
     * Fixed value that updateDeletesBulkLoad writes into doc_signature on every row it marks with
     * status -1.
     */
    private static final String BULK_DELETE_SIGNATURE="b820e7b514e340174d405cab950f7ff2";
    
    /**
     * Publisher used by addContentRow after an insert, by editContentRow when it releases a row,
     * and by releaseContentRow when the parent row is released. It must be set before those calls,
     * or they fail inside their own try blocks.
     */
    protected  ProduceMessage messenger;
	public static final String TOPIC="mysql_index_processor";

	public ProduceMessage getMessenger() {
		return messenger;
	}

	public void setMessenger(ProduceMessage messenger) {
		this.messenger = messenger;
	}
	/**
	 * Allow-list of request field names mapped to column names. It is the only way a caller's sort
	 * text reaches ORDER BY: unknown names fall back to id. dateRangeColumn also accepts either a
	 * key or a value from this map as the date column.
	 */
	private static final Map<String, String> sortMap ;
    
	
    /*
      Mapping of dev to db names
    */
	static {
		sortMap = new HashMap<String, String>();
		     sortMap.put("title", "title");
		     sortMap.put("url", "url");
		     sortMap.put("lastTimeUpdated", "last_time_updated");
		     sortMap.put("timestamp", "timestamp");
		     sortMap.put("unitCode", "unit_code");
		     sortMap.put("status", "status");
	}
	
        	
	/**
	 * Supplies the new id in addContentRow and addFileContentRow. Its toString() becomes both the
	 * row id and, when the url is empty, the url.
	 */
	protected IdFactoryImpl idFactory;
	
	public static Logger logger = Logger.getLogger(Content_MySql_Impl.class);
	
	public ApplicationProfiles appCodes;
        
        /**
         * Both templates are null until setDataSource runs. The named template wraps the plain
         * one, so both go through the same data source.
         */
        protected NamedParameterJdbcTemplate namedJdbcTemplate;
        protected JdbcTemplate jdbcTemplate;
	
	
	// getters and setters
	@Override
	public IdFactoryImpl getIdFactory() {
		return idFactory;
	}

	@Override
	public void setIdFactory(IdFactoryImpl idFactory) {
		this.idFactory = idFactory;
	}
	
	public ApplicationProfiles getAppCodes() {
		return appCodes;
	}

	public void setAppCodes(ApplicationProfiles appCodes) {
		this.appCodes = appCodes;
	}
	
	/*
	  Actual setter injection
	*/  
        public void setDataSource(DataSource ds) {
          // The setter creates the templates from the injected DataSource. A failure here is only
          // logged, and every later query then lands in its method's own catch block.
          logger.info("Initialzing data source for content repo");
          try{
              jdbcTemplate = new JdbcTemplate(ds);
              // Built on top of jdbcTemplate rather than the raw DataSource, so the
              // named-parameter calls and the positional calls in indexProps share one template.
              namedJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
          }catch(Exception e){
              logger.error("Could not get connection");
          }
        }
                	
	@Override
	public RowObject getContentRow(RowObject row) {
		// Clears the caller's error flag. The result itself is a fresh object, either the mapped
		// row or an error holder.
		row.setError(false);
		// whereUtility always appends app_id=:appId, so an empty appId matches only rows whose
		// app_id is the empty string.
		String whereClause=whereUtility(row);
		// status > -1 hides released rows, which releaseContentRow and editContentRow set to -1.
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause;
		RowObject r_objekt = new RowObject();
        // Named parameters such as :id, :url and :appId are resolved from the getters of the probe
        // row.
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	// queryForObject needs exactly one row: zero rows raise EmptyResultDataAccessException
        	// and two or more raise IncorrectResultSizeDataAccessException, and both map to 404
        	// below. The Empty catch must stay before the IncorrectResultSize catch because it is
        	// a subclass of it.
        	r_objekt=namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	  	    return r_objekt;
        	
        }catch(EmptyResultDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(IncorrectResultSizeDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(Exception e){
        	// Any other failure, such as a connection or mapping error, is logged and reported as
        	// 500.
        	logger.error(e.toString());
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(500);
        }
		return r_objekt;
		
	}	
	
	/**
	 * Inserts all rows in one JDBC batch, using each RowObject's own id, hash, signature and
	 * timestamps as given. Nothing is generated, indexed or published here, and errors propagate
	 * to the caller.
	 */
	public void addBatch(List<RowObject> rows) {

	   // createBatch wraps each array element in its own bean parameter source, so the named
	   // parameters are read per row.
	   SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(rows.toArray());
	   String sql = "INSERT INTO "+TABLENAME+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, public_search, title, unit_code, version, timestamp, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :publicSearch, :title, :unitCode, :version, :timestamp, :lastTimeUpdated)" ;
	   namedJdbcTemplate.batchUpdate(sql, params);
	}       

	/**
	 * Batch-inserts into the CONTENT_OBJECTS_TEMP table. Both timestamp columns come from now(),
	 * and each row's version property is written into the match_id column.
	 */
	public void addBatchTemp(List<RowObject> rows) {

	   SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(rows.toArray());
	   String sql = "INSERT INTO "+TABLENAME+"_TEMP (type, content, linked_id, app_id, url, id, hash, status, doc_signature, public_search, title, unit_code, match_id, timestamp, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :publicSearch, :title, :unitCode, :version, now(), now())" ;
	   namedJdbcTemplate.batchUpdate(sql, params);
	}       
        
    /*
        
    INSERT ROW OBJECT TO THE CONTENT DATABASE
            
    */      
        
	@Override
	public RowObject addContentRow(RowObject object) {
		// The unit code comes from the app profile, not from the caller, so a row always carries
		// its app's unit.
		ApplicationProfile app=appCodes.getAppObject(object.getAppId());
		object.setUnitCode(app.getUnitCode());
		object.setError(false);
		// Any id the caller set is replaced by a freshly generated one.
		object.setId(idFactory.createId().toString());
		// An empty url is filled with the new id, so for example id "a1b2" with url "" stores url
		// "a1b2". getUrl() must not be null here, because equals is called on it.
		if(object.getUrl().equals(""))
			object.setUrl(object.getId());
		// Hash and signature are computed from the object as it stands at this point, after id,
		// url and unit code have been filled in.
		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
		// INSERT IGNORE turns a key conflict into zero affected rows instead of an exception, and
		// the size check below maps that to 400. The version column receives the new id.
		String sql="INSERT IGNORE INTO "+TABLENAME+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :unitCode, :publicSearch, :id, :title, now() )" ;
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
        try{
             // Publishing to TOPIC happens only after a real insert. A zero-row result returns 400
             // before any message is sent.
             int size = namedJdbcTemplate.update(sql, namedParameters);
             if(size==0)
            	 return new RowObject(true, 400);
             // send the message here
             messenger.sendMessage(TOPIC, object);
        }
        catch(DuplicateKeyException e){
        	logger.error("Error duplicate objects--"+e.toString());
        	return new RowObject(true, 400);
        }
        catch(Exception e){
        	logger.error("Error inserting objects--"+e.toString());
        	return new RowObject(true, 500);
        } 
        // Reads the row back through the status > -1 lookup. If the caller inserted with a
        // negative status, the insert succeeds but this read returns a 404 holder.
        return getContentRowById(object);
	}		

    /**
     * Same flow as addContentRow, except that the stored content is the JSON form of fileData and
     * the row is indexed into CONTENT_PROPERTIES instead of being published.
     */
    public RowObject addFileContentRow(RowObject object, FileObject fileData, boolean addToIndexStack) {
        ApplicationProfile app = appCodes.getAppObject(object.getAppId());
        object.setUnitCode(app.getUnitCode());
        object.setError(false);
        object.setId(idFactory.createId().toString());
        if (object.getUrl().equals("")) object.setUrl(object.getId());
        
        // A default Gson instance serializes fileData, including the location and file id
        // rewritten below.
        Gson gson = new GsonBuilder().create();
        
        // The file type is lowercased for the stored name, so "PDF" becomes "pdf".
        String extension = fileData.getFileType().toLowerCase();
        
        // No separator is added, so the base location must already end with one. For example,
        // "/store/" plus id "a1b2" plus "pdf" gives "/store/a1b2.pdf".
        String fileLocation = fileData.getFileLocation() + object.getId() + "." + extension; 
        
        fileData.setFileLocation(fileLocation);
        // The file id is just id.extension, for example "a1b2.pdf", without the base location.
        fileData.setFileId(object.getId() + "." + extension);
        
        
        // The caller's content is discarded and replaced by the serialized file metadata. The hash
        // is computed after this, so it reflects that JSON.
        object.setContent(gson.toJsonTree(fileData).toString());
        
        object.setHash(StringUtils.makeContentHash(object));
        object.setDocSignature(StringUtils.makeDocSignature2(object));
        
        String sql="INSERT IGNORE INTO "+TABLENAME+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, unit_code, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :unitCode, :publicSearch, :id, :title, now() )" ;
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
        try{
             int size = namedJdbcTemplate.update(sql, namedParameters);
             if(size==0)
                 return new RowObject(true, 400);
             
             // indexProps rethrows its errors, so an indexing failure ends in the generic catch
             // below and yields 500 after the insert has already run.
             indexProps(object.getId(), object.getContent(), object.getType());
        }
        catch(DuplicateKeyException e){
            logger.error("Error duplicate objects--"+e.toString());
            return new RowObject(true, 400);
        }
        catch(Exception e){
            logger.error("Error inserting objects--"+e.toString());
            return new RowObject(true, 500);
        } 
        return getContentRowById(object);
    }		
	
	/*
	   EDIT CONTENT ROW
	*/   
	
	@Override
	public RowObject editContentRow(RowObject object) {
		// Unit code is refreshed from the app profile on every edit, as in addContentRow.
		ApplicationProfile app=appCodes.getAppObject(object.getAppId());
		object.setUnitCode(app.getUnitCode());
		object.setError(false);
		// The update touches a row only when both id and appId match and the row is still live, so
		// an edit of a released row affects zero rows.
		String sql="Update "+TABLENAME+" set content=:content, url=:url, hash=:hash, status=:status, doc_signature=:docSignature, unit_code=:unitCode, public_search=:publicSearch, title=:title, last_time_updated=now() where id=:id and app_id=:appId and status > -1";
		// a negative status releases the object: prefix url/hash with the id instead of updating the content
		if(object.getStatus()<0){
			// Release path: only the status, url, hash and timestamp change, and the submitted
			// content is ignored. For example, id "a1" with url "page" becomes url "a1_page", so
			// the original url and hash no longer appear verbatim on the released row.
			sql="Update "+TABLENAME+" set status=-1,url=concat(id,'_',url),hash=concat(id,'_',hash),last_time_updated=now() where id=:id and app_id=:appId and status > -1";
		}
		// The hash and signature are recomputed on both paths, but the release SQL does not
		// reference them.
		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
        try{
             int size = namedJdbcTemplate.update(sql, namedParameters);
             // Zero rows covers a wrong id, a wrong appId and an already released row, and all of
             // them give 400.
             if(size==0)
            	 return new RowObject(true, 400);
             // we are releasing: send message to delete this object, once the row is released
             if(object.getStatus()<0){
                 // After a release the method publishes and returns an empty RowObject, because
                 // reading the row back would return 404 once its status is -1.
                 messenger.sendMessage(TOPIC, object);
            	 return new RowObject();
             }
             
             // A live edit rebuilds the property index from the new content, then the row is read
             // back.
             indexProps(object.getId(), object.getContent(), object.getType());
        }
        catch(DuplicateKeyException e){
        	logger.error("Error updating duplicate objects--"+e.toString());
        	return new RowObject(true, 400);
        }
        catch(Exception e){
        	logger.error("Error updating objects--"+e.toString());
        	return new RowObject(true, 500);
        } 
        return getContentRowById(object);
	}
	
	/*
    RELEASE CONTENT row
	*/
	
	@Override
	public int releaseContentRow(RowObject object, boolean releaseLinked) {
		// Releases one live row matched by id, type and appId, and optionally every live row whose
		// linked_id equals that id. The return value is the total number of rows released.
		object.setError(false);
        // Counts parent and linked rows together. For example, one parent and three children
        // returns 4.
        int rows=0;
		String sql="Update "+TABLENAME+" set status=-1,url=concat(id,'_',url),hash=concat(id,'_',hash),last_time_updated=now()  where id=:id and type=:type and app_id=:appId and status > -1";
		// send message to remove this object
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
        try{
             int size = namedJdbcTemplate.update(sql, namedParameters);
             rows+=size;
             // Only the parent is published, and only when it was actually released. Linked rows
             // are released without any message.
             if(size>0)
                 messenger.sendMessage(TOPIC, object);
             if(releaseLinked){
            	 
    			// Children are matched by linked_id = the parent's id within the same app, without
    			// a type filter. This runs even if the parent update matched nothing.
    			sql="Update "+TABLENAME+" set status=-1,url=concat(id,'_',url),hash=concat(id,'_',hash),last_time_updated=now() where linked_id=:id and app_id=:appId and status > -1";
                size = namedJdbcTemplate.update(sql, namedParameters);
                rows+=size;
             }
        }
        catch(Exception e){
        	logger.error("Error while releasing content--"+e.toString());
        }  
        return rows;
	}	
	
	/*
	 UPDATE ROW STATUS 
	*/
	
	@Override
	public int updateLinkedRowStatus(RowObject object) {
		// Sets :status on every live row linked to linkedId in the app, and narrows by type only
		// when type is non-empty. Unlike a release, it does not rewrite url or hash, even when the
		// new status is negative.
		int rows=0;
		String where="";
		if(object.getType().length()>0)
			where=where+" and type=:type";
		// The filter status>=0 means rows already released are never revived by this update.
		String sql="Update "+TABLENAME+" set status=:status,last_time_updated=now() where status>=0 and linked_id=:linkedId and app_id=:appId"+where;
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
        try{
             rows = namedJdbcTemplate.update(sql, namedParameters);
        }
        catch(Exception e){
        	// Failures are logged and reported as 0 rows updated, the same as a match on nothing.
        	logger.error("Error while updating status content--"+e.toString());
        } 
        return rows;
        
	}	
	
	/*
	   RETURN CONTENT ROW
	*/
	
	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps) {
		// Returns every live row matching the probe's where clause and all listed properties,
		// together with a total count from a separate query.
		RowObjectList resp=new RowObjectList();
		String whereClause=whereUtility(row);
		String propsClause="";
		// Each RowProps adds one inner join alias (t0, t1, ...), so a row qualifies only if it has
		// all of the listed properties. The key is prefixed with "p." to match what indexProps
		// stores. The value is pasted in as the right side of IN, so it must already be a
		// parenthesized list, such as ("1","2") from objectGroupsParamsUtility.
		if(rowProps.size()>0){
			propsClause=propsClause+" and id IN (SELECT tp.linked_id FROM CONTENT_PROPERTIES as tp";
			for(int i=0;i<rowProps.size();i++){
			    RowProps r = rowProps.get(i);
			    String tn="t"+i;
		    	propsClause=propsClause+" INNER JOIN CONTENT_PROPERTIES as "+tn+" ON (tp.linked_id = "+tn+".linked_id and "+tn+".k='p."+r.getK()+"' AND "+tn+".v in "+r.getV()+" )";
			}
			propsClause=propsClause+")";
		}
		
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by id";
		// The count uses the same filters without ORDER BY, so rowCount is the full number of
		// matches.
		String sqlC="Select count(*) from "+TABLENAME+" where status > -1"+whereClause+propsClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	// Count and rows are two separate statements, so they can differ if the table changes
        	// between them.
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	// On failure the message goes into errorResponse and the row list and count are left
        	// unset.
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	

	@Override
	public RowObjectList getContentRowsSort(RowObject row, int limit, int offset,String sort, String sortDir) {
		RowObjectList resp=new RowObjectList();
		// Only the exact lowercase text "desc" gives DESC. "DESC", "Desc" or "" all sort
		// ascending.
		String order=sortDir.equals("desc")?"DESC":"ASC";
		// Sort names are mapped through sortMap, for example "lastTimeUpdated" to
		// last_time_updated. Any other text falls back to id, so only listed columns reach ORDER
		// BY.
		sort=sortMap.containsKey(sort)?sortMap.get(sort):"id";
		String whereClause=whereUtility(row);
	    // limit and offset are ints joined into the SQL text. For example, limit 20 and offset 40
	    // returns rows 41 to 60 of the ordering.
	    String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+" order by "+sort+" "+order+" LIMIT "+limit+" OFFSET "+offset;
		// The count has no LIMIT, so callers get the total number of matches for paging.
		String sqlC="Select count(*) from "+TABLENAME+" where status > -1"+whereClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	
	
	/**
	 * Returns live rows updated after row.lastTimeUpdated that match the probe and one property
	 * filter.
	 */
	public RowObjectList getContentRowsTimeDelta(RowObject row, RowProps rowProp) {
		RowObjectList resp=new RowObjectList();
        // The combined source resolves names from the row's bean properties, plus the rpk and rpv
        // values added here.
        CombinedSqlParameterSource namedParameters = new CombinedSqlParameterSource(row);
        // The key is stored with the "p." prefix that indexProps writes, so property "color" is
        // searched as "p.color".
        namedParameters.addValue("rpk", "p."+rowProp.getK());
        namedParameters.addValue("rpv", rowProp.getV());
		String whereClause=whereUtility(row);
		String propsClause="";
		// A key of "status" is compared with the row's own status column rather than with the
		// property table.
		if(rowProp.getK().equals("status"))
			propsClause=propsClause+" and status=:rpv";
		else
		propsClause=propsClause+" and id IN ( select linked_id from CONTENT_PROPERTIES where v=:rpv and k=:rpk)";
		
		// last_time_updated > :lastTimeUpdated is a strict lower bound, so a row stamped exactly
		// at that moment is excluded.
		String sql="Select * from "+TABLENAME+" where last_time_updated > :lastTimeUpdated and status > -1"+whereClause+propsClause+" order by id";
		String sqlC="Select count(*) from "+TABLENAME+" where last_time_updated > :lastTimeUpdated and status > -1"+whereClause+propsClause+" order by id";
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	
	
	@Override
	public RowObject getContentRow(RowObject row, RowProps rowProp) {
		// Single-row version of the property lookup. It returns a 404 holder when zero rows or
		// more than one row match.
		RowObject r_objekt = new RowObject();
        CombinedSqlParameterSource namedParameters = new CombinedSqlParameterSource(row);
        namedParameters.addValue("rpk", "p."+rowProp.getK());
        namedParameters.addValue("rpv", rowProp.getV());
		// Uses whereUtilityCheckAppId, so app_id is filtered only when appId is non-empty, and the
		// lookup can span apps.
		String whereClause=whereUtilityCheckAppId(row);
		String propsClause="";
		if(rowProp.getK().equals("status"))
			propsClause=propsClause+" and status=:rpv";
		else
		propsClause=propsClause+" and id IN ( select linked_id from CONTENT_PROPERTIES where v=:rpv and k=:rpk)";
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by id";
		try{
	        	// With several matches queryForObject fails, so an ambiguous property value yields
	        	// 404 rather than the first row.
	        	r_objekt=namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
		  	    return r_objekt;
	        	
	        }catch(EmptyResultDataAccessException e){
	        	r_objekt.setError(true);
	        	r_objekt.setErrorCode(404);
	        }
	        catch(IncorrectResultSizeDataAccessException e){
	        	r_objekt.setError(true);
	        	r_objekt.setErrorCode(404);
	        }
	        catch(Exception e){
	        	logger.error(e.toString());
	        	r_objekt.setError(true);
	        	r_objekt.setErrorCode(500);
	        }
			return r_objekt;		
	}
	
	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset, String sort,
			String sortDir) {
		// Passes status -2 and an empty date range, which disables both the status filter (it
		// needs status > -1) and the date filter.
		return getContentRowsDelta(row,rowProps,limit,offset,sort,sortDir,-2,"");
	}	
	
	/*
	 * GET CONTENT ROWS WITH LIMIT/OFFSET
	 */
	
	@Override
	public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset) {
		// Same query as the unpaged getContentRows with a property list, but ordered by id and cut
		// with LIMIT and OFFSET. The count ignores paging.
		RowObjectList resp=new RowObjectList();
		String whereClause=whereUtility(row);
		String propsClause="";
		if(rowProps.size()>0){
			propsClause=propsClause+" and id IN (SELECT tp.linked_id FROM CONTENT_PROPERTIES as tp";
			for(int i=0;i<rowProps.size();i++){
			    RowProps r = rowProps.get(i);
			    String tn="t"+i;
		    	// Same join pattern as the unpaged version: one alias per property, and the value
		    	// text is used as the IN list.
		    	propsClause=propsClause+" INNER JOIN CONTENT_PROPERTIES as "+tn+" ON (tp.linked_id = "+tn+".linked_id and "+tn+".k='p."+r.getK()+"' AND "+tn+".v in "+r.getV()+" )";
			}
			propsClause=propsClause+")";
		}
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by id LIMIT "+limit+" OFFSET "+offset;
		String sqlC="Select count(*) from "+TABLENAME+" where status > -1"+whereClause+propsClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	
	
	@Override
	public RowObjectList getContentRowsDelta(RowObject row, List<RowProps> rowProps, int limit, int offset, String sort,String sortDir, int status, String dateRange) {
		// The most general list query: property joins, an optional exact status, an optional date
		// range, sorting and paging, plus a count that ignores paging.
		RowObjectList resp=new RowObjectList();
		String order=sortDir.equals("desc")?"DESC":"ASC";
		sort=sortMap.containsKey(sort)?sortMap.get(sort):"id";
		String whereClause=whereUtility(row);
		String propsClause="";
		if(rowProps.size()>0){
			propsClause=propsClause+" and id IN (SELECT tp.linked_id FROM CONTENT_PROPERTIES as tp";
			for(int i=0;i<rowProps.size();i++){
			    RowProps r = rowProps.get(i);
			    String tn="t"+i;
		    	propsClause=propsClause+" INNER JOIN CONTENT_PROPERTIES as "+tn+" ON (tp.linked_id = "+tn+".linked_id and "+tn+".k='p."+r.getK()+"' AND "+tn+".v in "+r.getV()+" )";
			}
			propsClause=propsClause+")";
		}
		
		// Any status of 0 or more adds an exact match, such as " and status=2". Negative values
		// add nothing, and released rows stay hidden by status > -1.
		if(status>-1)
			propsClause=propsClause+" and status="+status;
		CombinedSqlParameterSource namedParameters = new CombinedSqlParameterSource(row);
		// dateRange has the form "name,start,end". For example "timestamp,START,END" gives
		// timestamp >= :rangeStart and timestamp <= :rangeEnd, with both bounds inclusive and
		// bound as parameters.
		if(dateRange.length()>0){
			try{
				// With fewer than three comma parts, the array index throws. The catch logs it and
				// the query runs without a date filter.
				String[] dsplit = dateRange.split(",");
				String column = dateRangeColumn(dsplit[0]);
				String rangeStart = dsplit[1];
				String rangeEnd = dsplit[2];
				// An unknown column name is logged and skipped, so the date filter is dropped
				// rather than failing the query.
				if(column==null){
					logger.error("parse date range error-"+dateRange);
				}else{
					namedParameters.addValue("rangeStart", rangeStart);
					namedParameters.addValue("rangeEnd", rangeEnd);
					propsClause=propsClause+" and "+column+" >=:rangeStart and "+column+" <=:rangeEnd";
				}
			}catch(Exception e){
				logger.error("parse date range error-"+dateRange);
			}
		}
		
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by "+sort+" "+order+" LIMIT "+limit+" OFFSET "+offset;
		String sqlC="Select count(*) from "+TABLENAME+" where status > -1"+whereClause+propsClause+"";
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}
	
	/**
	 * Accepts either a request name or a column name from sortMap, after trimming. " unitCode" and
	 * "unit_code" both give unit_code, and "foo" gives null.
	 */
	private static String dateRangeColumn(String name) {
		String n = name.trim();
		if(sortMap.containsKey(n))
			return sortMap.get(n);
		if(sortMap.containsValue(n))
			return n;
		return null;
	}
	
	@Override
	public RowObjectList getLinkedRowContent(RowObject row) {
		// Lists live rows matching whereUtility, ordered by id. Only rows are set, not rowCount,
		// and linked_id is filtered only when the probe has a linkedId.
		RowObjectList resp=new RowObjectList();
		row.setError(false);
		String whereClause=whereUtility(row);
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+" order by id";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        }catch(Exception e){	
        	logger.error("Error getting select r_object by id-"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	
	
	@Override
	public RowObjectList getContentRowsTimeDelta(RowObject row) {
		// Unlike the other queries, there is no status filter, so rows released with status -1 are
		// returned too. app_id is filtered only when appId is non-empty.
		RowObjectList resp=new RowObjectList();
		String whereClause="";
		if(row.getType().length()>0)
			whereClause=whereClause+" and type=:type";
		if(row.getLinkedId().length()>0)
			whereClause=whereClause+" and linked_id=:linkedId";
		if(row.getAppId().length()>0)
            whereClause=whereClause+" and app_id=:appId";
		
		// The strict > on last_time_updated excludes rows stamped exactly at the probe's time.
		String sql="Select * from "+TABLENAME+" where last_time_updated > :lastTimeUpdated"+whereClause+"  order by id";
		String sqlC="Select count(*) from "+TABLENAME+" where last_time_updated > :lastTimeUpdated"+whereClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}
	
	@Override
	public RowObjectList getContentRows(RowObject row, RowProps rowProp) {
		// Unpaged single-property filter. A key of "status" compares the status column, and any
		// other key is looked up in CONTENT_PROPERTIES with the "p." prefix.
		RowObjectList resp=new RowObjectList();
        CombinedSqlParameterSource namedParameters = new CombinedSqlParameterSource(row);
        namedParameters.addValue("rpk", "p."+rowProp.getK());
        namedParameters.addValue("rpv", rowProp.getV());
		String whereClause=whereUtility(row);
		String propsClause="";
		if(rowProp.getK().equals("status"))
			propsClause=propsClause+" and status=:rpv";
		else
		propsClause=propsClause+" and id IN ( select linked_id from CONTENT_PROPERTIES where v=:rpv and k=:rpk)";
		
		String sql="Select * from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by id";
		String sqlC="Select count(*) from "+TABLENAME+" where status > -1"+whereClause+propsClause+" order by id";
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}	
	
	@Override
	public RowObjectList getContentRows(RowObject row,int limit, int offset) {
		// An empty property list adds no join, so this is a paged probe-only query.
		return getContentRows(row,new ArrayList<RowProps>(), limit, offset);
	}	
	
	@Override
	public RowObjectList getAllRows(RowObject row) {
		// No status filter, so released rows are included. "where 1=1" lets each optional filter
		// start with " and".
		RowObjectList resp=new RowObjectList();
		String whereClause="where 1=1";
		if(row.getType().length()>0)
			whereClause=whereClause+" and type=:type";
		if(row.getLinkedId().length()>0)
			whereClause=whereClause+" and linked_id=:linkedId";
		if(row.getAppId().length()>0)
            whereClause=whereClause+" and app_id=:appId";
		if(row.getId().length()>0)
            whereClause=whereClause+" and id=:id";
		// Adds the loader_id filter, which the status-filtered queries do not support.
		if(row.getLoaderId().length()>0)
            whereClause=whereClause+" and loader_id=:loaderId";
		String sql="Select * from "+TABLENAME+" "+whereClause+" order by id";
		String sqlC="Select count(*) from "+TABLENAME+" "+whereClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select all r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}
	
	/**
	 * Same optional filters as getAllRows, but read from CONTENT_REPO.
	 */
	public RowObjectList getAllRows2(RowObject row) {
		RowObjectList resp=new RowObjectList();
		String whereClause="where 1=1";
		if(row.getType().length()>0)
			whereClause=whereClause+" and type=:type";
		if(row.getLinkedId().length()>0)
			whereClause=whereClause+" and linked_id=:linkedId";
		if(row.getAppId().length()>0)
            whereClause=whereClause+" and app_id=:appId";
		if(row.getId().length()>0)
            whereClause=whereClause+" and id=:id";
		if(row.getLoaderId().length()>0)
            whereClause=whereClause+" and loader_id=:loaderId";
		String sql="Select * from "+TABLENAME2+" "+whereClause+" order by id";
		String sqlC="Select count(*) from "+TABLENAME2+" "+whereClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	int rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        	List<RowObject> r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select all r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}
		
	/**
	 * Counts the rows of the app and type whose loader_id differs from the probe's but starts with
	 * idPrefix. This is the same predicate updateDeletesBulkLoad uses, so it gives the number of
	 * rows that call would mark. idPrefix "abc" matches loader_id "abc-7", and a prefix longer
	 * than three characters never matches.
	 */
	public int getAllRows2Count(RowObject row,String idPrefix) {
	    int rowCount=0;
		String whereClause=" where loader_id <> :loaderId and app_id=:appId and type=:type and LEFT(loader_id,3)='"+idPrefix+"'";
		String sqlC="Select count(*) from "+TABLENAME2+" "+whereClause+"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	rowCount=namedJdbcTemplate.queryForInt(sqlC, namedParameters);
        }catch(Exception e){	
        	// Errors are logged and reported as 0.
        	logger.error("Error getting select all r_objects count -"+e.toString());
        }
        return rowCount;
		
	}

	@Override
	public String whereUtility(RowObject row) {
		// id takes precedence over url: url is used only when id is empty. For example, id "" with
		// url "u" and type "t" gives " and url=:url and type=:type and app_id=:appId".
		String where="";
		// select by id or url
		if(row.getId().length()>0)
			where=" and id=:id";
		else
		    if(row.getUrl().length()>0){
			  where=" and url=:url";
		    }
		if(row.getType().length()>0)
			where=where+" and type=:type";
		if(row.getLinkedId().length()>0)
			where=where+" and linked_id=:linkedId";
		where=where+" and app_id=:appId";
		return where;
	}
	
	@Override
	public String whereUtilityCheckAppId(RowObject row) {
		// Same as whereUtility except that app_id is added only when non-empty. An entirely empty
		// probe yields "", which matches every live row.
		String where="";
		// select by id or url
		if(row.getId().length()>0)
			where=" and id=:id";
		else
		    if(row.getUrl().length()>0){
			  where=" and url=:url";
		    }
		if(row.getType().length()>0)
			where=where+" and type=:type";
		if(row.getLinkedId().length()>0)
			where=where+" and linked_id=:linkedId";
		
		if(row.getAppId().length()>0)
                        where=where+" and app_id=:appId";
		
		return where;
	}	
	
	@Override
	public List<RowProps> objectGroupsParamsUtility(String groupTypeRequest, int featuredParam, int publishedParam) {
		List<RowProps> rowprops=new ArrayList<>();
		List<String> groupTypeRange = new ArrayList<>();
		// "1,2" becomes ["\"1\"","\"2\""], which joins into ("1","2"). One non-integer part such
		// as "1,x" drops the whole group-type filter.
		String []rangeStatus = groupTypeRequest.split(",");
                boolean validGroupType = false;
		// An empty request is skipped here, so split's single empty element never reaches
		// parseInt.
		if (groupTypeRequest.length() > 0) {
					validGroupType = true;
              for (String range: rangeStatus) {
                try {
                   Integer.parseInt(range);
                   groupTypeRange.add("\""+Integer.parseInt(range)+"\"");
                } catch (Exception e) {
                   validGroupType = false;
                }
              }
                }
                // featured is filtered when it is 0 or more. published is filtered when it is -1
                // or more, so -1 is a real value and -2 or lower turns that filter off. For
                // example, featured 1 gives ('1').
                boolean fbParam = (featuredParam >= 0);
		boolean pbParam = (publishedParam >= -1);
        if(validGroupType) 
		    rowprops.add(new RowProps("groupType","("+org.apache.commons.lang3.StringUtils.join(groupTypeRange,",")+")"));
		if(fbParam)
                    rowprops.add(new RowProps("featured","('"+featuredParam+"')"));
                if(pbParam)
		    rowprops.add(new RowProps("published","('"+publishedParam+"')"));
		return rowprops;
	}
	
	@Override
	public RowObjectList getContentRows(RowObject row) {
		// Delegates with an empty property list, so only the probe's where clause applies.
		return getContentRows(row,new ArrayList<RowProps>());
	}	
        
    /*

      insertProperties
      Insert and index properties and values
        
    */      
        
	public void indexProps(String id,String content, String type) {
		try{
			ArrayList<RowProps> indexvals=new ArrayList<RowProps>();
        	JsonKeyIndexer jki=new JsonKeyIndexer(200);
        	// The indexer returns each key with the list of values found for it, and every value
        	// becomes its own property row.
        	Map<String,List<String>> jpms=jki.getMapKeys(content);
        	for (Map.Entry<String, List<String>> e : jpms.entrySet()) {
        		// Substring match: any key containing description, content or notes is skipped,
        		// including longer keys that merely contain those words.
        		if(e.getKey().contains("description")||e.getKey().contains("content")||e.getKey().contains("notes"))
        			continue;
        		for(String s : e.getValue())
        			indexvals.add(new RowProps(id, e.getKey(), s));
        	}
        	// The delete runs before the empty check, so content with no indexable keys still
        	// clears the old properties.
        	String dsql="delete from CONTENT_PROPERTIES where linked_id=?";
        	jdbcTemplate.update(dsql, id);
        	if(indexvals.isEmpty())
        	    return;
        	
            // INSERT IGNORE skips a triple rejected by a key conflict instead of failing the
            // batch.
            String sql = "INSERT IGNORE INTO CONTENT_PROPERTIES (linked_id, k, v) VALUES (?, ?, ?)";
            jdbcTemplate.batchUpdate(sql,
                new BatchPreparedStatementSetter() {
                    // Each batch element i binds the i-th collected value. The key gets the "p."
                    // prefix that the property queries search for.
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        RowProps rp = indexvals.get(i);
                        ps.setString(1, rp.getLinkedId());
                        ps.setString(2,"p."+rp.getK());
                        ps.setString(3, rp.getV());
                    }
                    // The batch size is the list size, so every collected value is written in one
                    // batch.
                    public int getBatchSize() {
                        return indexvals.size();
                    }
                } );
		}catch(Exception e){
			 // The error is logged and rethrown, so add and edit callers turn it into a 500
			 // response.
			 logger.error("Properties insert error for inserting on linked_id-"+id, e);
			 throw e;
		}
	}	            
	
  	@Override
  	public RowObject getContentRowById(RowObject row) {
  		// Looks up a live row by id alone, without an app or type filter. This is the read-back
  		// used after add and edit.
  		row.setError(false);
  		String sql="Select * from "+TABLENAME+" where status > -1 and id=:id";
  		RowObject r_objekt = new RowObject();
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	r_objekt=namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	  	    return r_objekt;
        	
        }catch(EmptyResultDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(IncorrectResultSizeDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(Exception e){
        	logger.error(e.toString());
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(500);
        }
  		return r_objekt;
  		
  	}
  		
  	/**
  	 * Looks up by id string without a status filter, so released rows are returned too.
  	 */
  	public RowObject getContentRowById(String id) {
  		RowObject row = new RowObject();
  		row.setId(id);
  		row.setError(false);
  		String sql="Select * from "+TABLENAME+" where id=:id";
  		RowObject r_objekt = new RowObject();
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	r_objekt=namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	  	    return r_objekt;
        	
        }catch(EmptyResultDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(IncorrectResultSizeDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(Exception e){
        	logger.error(e.toString());
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(500);
        }
  		return r_objekt;
  		
  	}		        
  	
  	       
   /**
    * Writes the given triples with the "p." key prefix but deletes nothing first, so the values
    * are added to any properties already stored for those ids.
    */
   public void batchindexProps(ArrayList<RowProps> props) {
        	
			  final ArrayList<RowProps> indexvals=props;
        	
            String sql = "INSERT IGNORE INTO CONTENT_PROPERTIES (linked_id, k, v) VALUES (?, ?, ?)";
            jdbcTemplate.batchUpdate(sql,
                new BatchPreparedStatementSetter() {
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        RowProps rp = indexvals.get(i);
                        ps.setString(1, rp.getLinkedId());
                        ps.setString(2,"p."+rp.getK());
                        ps.setString(3, rp.getV());
                    }
                    public int getBatchSize() {
                        return indexvals.size();
                    }
                } );
        }  	           
  		
   
    /**
     * Changes the title by id only, for any status and app. Failures are only logged and nothing
     * is returned.
     */
    public void editTitle(RowObject o){
		String sql="Update "+TABLENAME+" set title=:title, last_time_updated=now() where id=:id";
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(o);
        try{
             namedJdbcTemplate.update(sql, namedParameters);
        }
        catch(Exception e){
        	logger.error("Error while updating status content--"+e.toString());
        } 
    }	   
        
	@Override
	public RowObject getPublicContentRow(RowObject row) {
		return null;
		
	}
	
	@Override
	public RowObject getPublicContentRowById(RowObject row) {
		return null;
		
	}	
	
	@Override
	public RowObject getPublicContentRow(RowObject row, RowProps rowProp) {
		return null;
        
	}	
	
	
	@Override
	public RowObjectList getPublicContentRows(RowObject row, int limit, int offset) {
		return null;
		
	}
	
	@Override
	public RowObjectList getPublicContentRowsSort(RowObject row, int limit, int offset, String sort, String sortDir) {
		return null;
		
	}	
	
	@Override
	public List<PropertyCount> getPropertyCounts(String propertyCountKey, ArrayList<RowProps> props) {
		// Takes the first element's bean properties for :linkedId, so an empty list throws before
		// the try block.
		RowProps prop=props.get(0);
        // propertyCountKey and each key and value are placed into the SQL text as given, so
        // callers must pass them already quoted, for example 'p.color'.
        String rpf="and P.k="+propertyCountKey+" ";
        for(RowProps r : props)
               rpf=rpf+" and P.linked_id IN (select linked_id from CONTENT_PROPERTIES where k="+r.getK()+" and v="+r.getV()+") ";
            
		// Counts child rows of the given parent per property value and row status, so the same
		// value can appear once per status.
		String sql = "select v as id,status, count(*) as count from CONTENT_PROPERTIES P, "+TABLENAME+" O where O.linked_id=:linkedId and O.id=P.linked_id and status > -1  "+rpf+"group by P.v, O.status";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(prop);
        List<PropertyCount> r_objekts=new ArrayList<>();
        try{
			r_objekts=namedJdbcTemplate.query(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(PropertyCount.class));
        }catch(Exception e){	
        	logger.error("Error getting select property counts -"+e.toString());
        }
        return r_objekts;
		
	}

	@Override
	public List<PropertyCount> getProperties(RowProps props) {
		// Only :linkedId is bound. getR() and getK() are placed into the SQL text between P.k and
		// the following condition.
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(props);
        List<PropertyCount> r_objekts=new ArrayList<>();
		// Counts key/value pairs over live rows whose ids carry some property whose value equals
		// linkedId.
		String sql = "select P.k as k,P.v as v,count(*) as count from CONTENT_PROPERTIES P, "+TABLENAME+" O  where O.id=P.linked_id AND O.status > -1 AND P.k "+props.getR()+" "+props.getK()+" and  P.linked_id IN (select linked_id from CONTENT_PROPERTIES where v=:linkedId) group by P.k,P.v";
        try{
        	r_objekts=namedJdbcTemplate.query(sql,namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(PropertyCount.class));
        }catch(Exception e){	
        	logger.error("Error getting select property counts -"+e.toString());
        }
        return r_objekts;
		
	}	
	
	/**
	 * Runs the given SQL verbatim with no parameters and maps each result row to RowObject.
	 * rowCount is the list size.
	 */
	public RowObjectList runSql(String sql) {
		RowObjectList resp=new RowObjectList();
        try{
        	List<RowObject> r_objekts=jdbcTemplate.query(sql, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
        	int rowCount=r_objekts.size();
        	resp.setRows(r_objekts);
        	resp.setRowCount(rowCount);
        }catch(Exception e){	
        	logger.error("Error getting select r_objects -"+e.toString());
        	resp.setErrorResponse(e.toString());
        }
        return resp;
		
	}
	
  	/**
  	 * Looks up CONTENT_REPO by hash alone, across every status and app. Callers treat an empty id
  	 * on the result as not found, and duplicates map to 404 like a miss.
  	 */
  	public RowObject getContentRowByHash(RowObject row) {
  		row.setError(false);
  		String sql="Select * from "+TABLENAME2+" where hash=:hash";
  		RowObject r_objekt = new RowObject();
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
        try{
        	r_objekt=namedJdbcTemplate.queryForObject(sql, namedParameters, ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
	  	    return r_objekt;
        	
        }catch(EmptyResultDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(IncorrectResultSizeDataAccessException e){
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(404);
        }
        catch(Exception e){
        	logger.error(e.toString());
        	r_objekt.setError(true);
        	r_objekt.setErrorCode(500);
        }
  		return r_objekt;
  		
  	}
	
    /**
     * Inserts or updates one CONTENT_REPO row matched by hash, and returns ADD, UPDATE, DUPLICATE,
     * SKIP, DELETE or ERROR.
     */
    public RESCODES upsertLoader(RowObject object) {
		String type = object.getType();
		String url = object.getUrl();
		// The url is namespaced by type: type "doc" with url "abc" becomes "doc:abc". A url that
		// already has the prefix is left alone.
		if(!url.startsWith(type+":"))
			object.setUrl(type+":"+url);
		// The lookup uses the hash the caller supplied, because the hash is recomputed only
		// further down.
		RowObject check = getContentRowByHash(object);
    	String sql="";
    	RESCODES stat=RESCODES.NONE;
		if(check.getId().length()>0){
			object.setId(check.getId());
			// An unchanged signature returns DUPLICATE with no write. The comparison uses the
			// caller's signature, before the recompute below.
			if(check.getDocSignature().equals(object.getDocSignature())){
				return RESCODES.DUPLICATE;
			}
    	    // Updates the existing row under its stored id. url, hash and type are not rewritten
    	    // here.
    	    sql="Update "+TABLENAME2+" set content=:content, status=:status, extension=:extension,doc_signature=:docSignature, unit_code=:unitCode, public_search=:publicSearch, title=:title, loader_id=:loaderId, last_time_updated=now() where id=:id and app_id=:appId";
            stat=RESCODES.UPDATE;
		}
		else {
			 // A new row takes the caller's id, which is also written as its version.
			 sql="INSERT INTO "+TABLENAME2+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, extension, unit_code, loader_id, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :extension, :unitCode, :loaderId, :publicSearch, :id, :title, now() )" ;
            stat=RESCODES.ADD;
		}
		// The stored hash and signature are computed after the SQL is chosen, from the object as
		// prepared above.
		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
	        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
	        try{
	             int size = namedJdbcTemplate.update(sql, namedParameters);
	             if(size==0){
	            	 return RESCODES.SKIP;
	             }
	             // A negative status is reported as DELETE even though the row was written.
	             if(object.getStatus()>=0)
	                 return stat;
	             return RESCODES.DELETE;
	        }
	        catch(DuplicateKeyException e){
	        	logger.error("Error updating duplicate objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        }
	        catch(Exception e){
	        	logger.error("Error updating objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        } 
    }	

    /**
     * Same as upsertLoader, except that an unchanged row still gets the current loader_id. That
     * keeps it out of updateDeletesBulkLoad's loader_id <> :loaderId predicate.
     */
    public RESCODES upsertLoaderBulk(RowObject object) {
		String type = object.getType();
		String url = object.getUrl();
		if(!url.startsWith(type+":"))
			object.setUrl(type+":"+url);
		RowObject check = getContentRowByHash(object);
    	String sql="";
    	RESCODES stat=RESCODES.NONE;
		if(check.getId().length()>0){
			object.setId(check.getId());
			if(check.getDocSignature().equals(object.getDocSignature())){
				// Only loader_id is touched, so the content and last_time_updated of an unchanged
				// row stay as they were.
				sql="Update "+TABLENAME2+" set loader_id=:loaderId where id=:id and app_id=:appId"; 
				stat=RESCODES.DUPLICATE;
			}
			else {
	    	    sql="Update "+TABLENAME2+" set content=:content, status=:status, extension=:extension,doc_signature=:docSignature, unit_code=:unitCode, public_search=:publicSearch, title=:title, loader_id=:loaderId, last_time_updated=now() where id=:id and app_id=:appId";
	            stat=RESCODES.UPDATE;				
			}
		}
		else {
			 sql="INSERT INTO "+TABLENAME2+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, extension, unit_code, loader_id, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :extension, :unitCode, :loaderId, :publicSearch, :id, :title, now() )" ;
            stat=RESCODES.ADD;
		}
		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
	        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
	        try{
	             int size = namedJdbcTemplate.update(sql, namedParameters);
	             if(size==0){
	            	 return RESCODES.SKIP;
	             }
	             if(object.getStatus()>=0)
	                 return stat;
	             return RESCODES.DELETE;
	        }
	        catch(DuplicateKeyException e){
	        	logger.error("Error updating duplicate objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        }
	        catch(Exception e){
	        	logger.error("Error updating objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        } 
    }	
    
    /**
     * Inserts without a hash lookup, so an existing key surfaces as DuplicateKeyException and the
     * result is ERROR.
     */
    public RESCODES insertLoader(RowObject object) {
		String type = object.getType();
		String url = object.getUrl();
		if(!url.startsWith(type+":"))
			object.setUrl(type+":"+url);
    	RESCODES stat=RESCODES.NONE;
	        // The url gets the same "type:" prefix as in the upsert methods, and version receives
	        // the id.
	        String sql="INSERT INTO "+TABLENAME2+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, extension, unit_code, loader_id, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :extension, :unitCode, :loaderId, :publicSearch, :id, :title, now() )" ;
            stat=RESCODES.ADD;
		object.setHash(StringUtils.makeContentHash(object));
		object.setDocSignature(StringUtils.makeDocSignature2(object));
	        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
	        try{
	             int size = namedJdbcTemplate.update(sql, namedParameters);
	             if(size==0){
	            	 return RESCODES.SKIP;
	             }
	             if(object.getStatus()>=0)
	                 return stat;
	             return RESCODES.DELETE;
	        }
	        catch(DuplicateKeyException e){
	        	logger.error("Error updating duplicate objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        }
	        catch(Exception e){
	        	logger.error("Error updating objects--"+object.getId()+":"+object.getUrl()+":"+e.toString());
	        	return RESCODES.ERROR;
	        } 
    }	    
    
    /**
     * Finds the stored row by the caller's hash and writes it back with status -1 and a recomputed
     * hash and signature. No other field from the caller is used.
     */
    public RESCODES upsertLoaderDelete(RowObject object) {
		RowObject check = getContentRowByHash(object);
		// An empty id from the hash lookup means no match, and nothing is changed.
		if(check.getId().length()==0)
			return RESCODES.SKIP;
		// The stored row's own values are written back, so only status, hash and signature change.
		String sql="Update "+TABLENAME2+" set content=:content, status=:status, extension=:extension,doc_signature=:docSignature, url=:url, hash=:hash, unit_code=:unitCode, public_search=:publicSearch, title=:title, loader_id=:loaderId, last_time_updated=now() where id=:id";
        check.setStatus(-1);
    	check.setHash(StringUtils.makeContentHash(check));
		check.setDocSignature(StringUtils.makeDocSignature2(check));
        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(check);
        try{
             int size = namedJdbcTemplate.update(sql, namedParameters);
             if(size==0){
            	 return RESCODES.SKIP;
             }
        }
        catch(DuplicateKeyException e){
        	logger.error("Error updating duplicate objects--"+e.toString());
        	return RESCODES.ERROR;
        }
        catch(Exception e){
        	logger.error("Error updating objects--"+e.toString());
        	return RESCODES.ERROR;
        } 
        return RESCODES.DELETE;
    }	

    /**
     * Batch-inserts into CONTENT_REPO. A key conflict keeps the existing row and only updates its
     * loader_id to the new value.
     */
    public int runBulk(Collection<RowObject> rows) {
        SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(rows.toArray());
        System.out.println("BULKING");
        String sql = "INSERT INTO "+TABLENAME2+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, extension, unit_code, loader_id, public_search, version, title, last_time_updated) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :extension, :unitCode, :loaderId, :publicSearch, :id, :title, now() ) ON DUPLICATE KEY UPDATE loader_id=:loaderId" ;
        int records[]=namedJdbcTemplate.batchUpdate(sql, params);
        System.out.println("DONE");
        // Returns the number of statements in the batch, which equals rows.size(), not the number
        // of rows changed.
        return records.length;

    }      
    
    /**
     * Marks with status -1 every row of the app and type whose loader_id starts with prefix but is
     * not the current loaderId, and stamps it with the current loaderId. With current "abc-9" and
     * prefix "abc", a row with "abc-8" is marked and one with "xyz-8" is not.
     */
    public int updateDeletesBulkLoad(RowObject object, String prefix) {
    	// Sets the fixed signature on the caller's object, so the object keeps it after this call.
    	object.setDocSignature(BULK_DELETE_SIGNATURE);
		// Because marked rows get the current loaderId, repeating the call with the same loaderId
		// matches none of them again.
		String sql="Update "+TABLENAME2+" set status=-1, doc_signature=:docSignature, loader_id=:loaderId, last_time_updated=now() where loader_id <> :loaderId and app_id=:appId and type=:type and LEFT(loader_id,3)='"+prefix+"'";
	        SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
	        try{
	             return namedJdbcTemplate.update(sql, namedParameters);
	        }
	        catch(DuplicateKeyException e){
	        	logger.error("Error updating duplicate objects--"+e.toString());
	        	// Both failure paths return -1, which callers can tell apart from a count of zero.
	        	return -1;
	        }
	        catch(Exception e){
	        	logger.error("Error updating objects--"+e.toString());
	        	return -1;
	        } 
    }	       
    
    /**
     * Outcomes reported by the loader methods. NONE is only the initial value before a branch is
     * chosen, and none of the methods here return it.
     */
    public static enum RESCODES {
        ERROR,
        SKIP,
        DELETE,
        UPDATE,
        DUPLICATE,
        NONE,
        ADD
    }    	
    
}
