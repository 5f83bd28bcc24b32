/*
 * Bulk-loads RowObjects into CONTENT_REPO through a per-connection temporary staging table. The
 * rows are batch-inserted into the stage, existing repository rows with matching hashes get the
 * new loader id, staged rows identical to stored ones are optionally dropped, and the rest are
 * upserted into CONTENT_REPO. Then the transaction commits, the stage is truncated, and the
 * finally block drops it. The JSON result holds the row, duplicate, update and insert counts with
 * per-step millisecond timings, or an error string after a rollback.
 */
package edu.si.ocio.edan.dao;

import com.google.gson.JsonObject;

import edu.si.ocio.edan.core.objects.RowObject;

import java.util.Collection;
import java.util.Date;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;

public class Content_MySql_Bulk_Impl extends Content_MySql_Impl {

    /**
     * db names the schema whose CONTENT_REPO the de-dup step compares against; the other
     * statements use the connection's default schema.
     */
    public JsonObject bulkLoad(Collection<RowObject> rows, boolean dedup, boolean deorphan, String db, String new_loader_id) {
	JsonObject response = new JsonObject();
	String TEMPTABLE = "CONTENT_REPO_TEMP";
	String start = "START TRANSACTION;";
	// The stage has unique keys on hash, url and id, so a batch repeating any of them fails the
	// batch insert and rolls back the whole load.
	String create_sql = "CREATE TEMPORARY TABLE "+TEMPTABLE+" (`_mysql_id` int(11) unsigned NOT NULL AUTO_INCREMENT,`app_id` varchar(50) COLLATE utf8_bin NOT NULL DEFAULT 'edan',`type` varchar(45) COLLATE utf8_bin NOT NULL DEFAULT 'edan',`content` longtext COLLATE utf8_bin NOT NULL,`linked_id` varchar(36) COLLATE utf8_bin NOT NULL,`url` varchar(255) COLLATE utf8_bin NOT NULL,`hash` varchar(255) COLLATE utf8_bin NOT NULL DEFAULT '',`id` varchar(36) COLLATE utf8_bin NOT NULL, `timestamp` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,`status` int(10) NOT NULL DEFAULT '0',`doc_signature` varchar(255) COLLATE utf8_bin DEFAULT NULL,`version` varchar(255) COLLATE utf8_bin DEFAULT NULL,`unit_code` varchar(45) COLLATE utf8_bin DEFAULT 'edan', `public_search` tinyint(1) DEFAULT '1', `title` varchar(425) COLLATE utf8_bin DEFAULT '',`last_time_updated` timestamp NULL DEFAULT NULL,`loader_id` varchar(36) COLLATE utf8_bin DEFAULT NULL,`extension` longtext COLLATE utf8_bin NOT NULL, PRIMARY KEY (`_mysql_id`), UNIQUE KEY `hash_UNIQUE` (`hash`),UNIQUE KEY `url_UNIQUE` (`url`), UNIQUE KEY `uuid_UNIQUE` (`id`),KEY `deltas` (`last_time_updated`),KEY `doc_signature` (`doc_signature`),KEY `type` (`type`,`url`), KEY `loader_id` (`loader_id`)) ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_bin;";
	String insert_sql = "INSERT INTO "+TEMPTABLE+" (type, content, linked_id, app_id, url, id, hash, status, doc_signature, title, public_search, unit_code, version, loader_id, timestamp, last_time_updated, extension) VALUES (:type,:content,:linkedId,:appId, :url, :id, :hash, :status, :docSignature, :title, :publicSearch, :unitCode, :version, :loaderId, now(), now(), :extension)";
	// The WHERE on O's columns discards the LEFT JOIN's unmatched rows, so only staged rows whose
	// hash, doc_signature, app_id and type all match a stored row are deleted.
	String del_sql = "DELETE T FROM "+TEMPTABLE+" T LEFT JOIN "+db+".CONTENT_REPO O ON O.hash=T.hash where O.doc_signature = T.doc_signature AND O.app_id=T.app_id and O.type=T.type";
	// Uses a positional ? and so runs through jdbcTemplate. It runs before de-dup, so stored rows
	// that match an identical staged row still receive the new loader_id.
	String update_sql = "UPDATE CONTENT_REPO O INNER JOIN CONTENT_REPO_TEMP T ON O.hash = T.hash SET O.loader_id=?;";
	// On a unique-key clash, the existing row gets every staged field except url, hash, id,
	// timestamp and loader_id. MySQL counts 1 for each inserted row and 2 for each row changed
	// this way, so "inserts" mixes both.
	String insert_new_sql = "INSERT IGNORE INTO CONTENT_REPO (app_id,unit_code,type,content,linked_id,url,hash,last_time_updated,status,public_search,doc_signature,version,title,id,timestamp,extension,loader_id) SELECT T.app_id,T.unit_code,T.type,T.content,T.linked_id,T.url,T.hash,T.last_time_updated,T.status,T.public_search,T.doc_signature,T.version,T.title,T.id,T.timestamp,T.extension,T.loader_id FROM "+TEMPTABLE+" T ON DUPLICATE KEY UPDATE app_id=T.app_id,unit_code=T.unit_code,type=T.type,content=T.content,linked_id=T.linked_id,last_time_updated=T.last_time_updated,status=T.status,public_search=T.public_search,doc_signature=T.doc_signature,version=T.version,title=T.title,extension=T.extension;";
	String commit = "COMMIT;";
	String cleanup = "TRUNCATE table "+TEMPTABLE;
	String drop = "DROP table "+TEMPTABLE;
	try{
	    // Each RowObject becomes a bean-property parameter source for the named placeholders in
	    // insert_sql.
	    SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(rows.toArray());
	    long time = new Date().getTime();
	    JsonObject timing = new JsonObject();
	    time = new Date().getTime();
	    // A temporary table is visible only on the connection that created it, so every statement
	    // that follows must run on that same connection.
	    jdbcTemplate.update(create_sql);
	    jdbcTemplate.update("ALTER TABLE "+TEMPTABLE+" DISABLE KEYS;");
	    // Started after the ALTER TABLE, which commits implicitly.
	    jdbcTemplate.update(start);
	    // One update count per input row, so records.length equals rows.size().
	    int[] records = namedJdbcTemplate.batchUpdate(insert_sql, params);
	    timing.addProperty("insert", new Date().getTime()-time);
	    time = new Date().getTime();

	    int updates = jdbcTemplate.update(update_sql, new_loader_id);
	    timing.addProperty("update", new Date().getTime()-time);
	    time = new Date().getTime();
	    int duplicates = 0;
	    if(dedup) {
		// Returns the number of staged rows removed as unchanged.
		duplicates = jdbcTemplate.update(del_sql);
		timing.addProperty("de-duping", new Date().getTime()-time);
		time = new Date().getTime();
	    }
	    int newitems = jdbcTemplate.update(insert_new_sql);
	    timing.addProperty("additions", new Date().getTime()-time);
	    time = new Date().getTime();
	    jdbcTemplate.update(commit);
	    // Truncated after the commit; the finally block then drops the table whether or not the
	    // load succeeded.
	    jdbcTemplate.update(cleanup);
	    time = new Date().getTime();
	    response.addProperty("rows", records.length);
	    response.addProperty("duplicates", duplicates);
	    response.addProperty("updates", updates);
	    response.addProperty("inserts", newitems);
	    response.add("timing", timing);	    
	}
	catch(Exception e) {
	    // Undone before the drop below, which would commit the open transaction.
	    jdbcTemplate.update("ROLLBACK;");
	    response.addProperty("error",e.toString());
	}
	finally{
	    jdbcTemplate.update(drop);
	}
	return response;
    }
}
