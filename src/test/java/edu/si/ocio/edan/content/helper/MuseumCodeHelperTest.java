/*
 * Runs MuseumCodeHelper's main against a MySQL test database and checks how it rewrites the
 * EDAN_CM config row. It first expects an IllegalStateException when no such row exists. It then
 * inserts one with a stale app_codes object and checks the rewritten url, title, status and
 * content. Rows with the fixed id and their properties are deleted both before and after the
 * class, so reruns start clean.
 */
package edu.si.ocio.edan.content.helper;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.dao.MySqlTestDb;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MuseumCodeHelperTest {
	static final String ID = "dbe-1454345295836-1454345298923-0";
	static JdbcTemplate jdbc = MySqlTestDb.jdbc("edan_prod");

	/**
	 * Runs once before and once after the class, so leftovers from an aborted run cannot make the
	 * first call find a row.
	 */
	@BeforeClass
	@AfterClass
	public static void clean() {
		jdbc.update("delete from CONTENT_OBJECTS where id=?", ID);
		jdbc.update("delete from CONTENT_PROPERTIES where linked_id=?", ID);
	}

	@Test
	public void configRowIsRewrittenWithRebuiltAppCodes() throws Exception {
		try {
			MuseumCodeHelper.main(new String[0]);
			fail("no EDAN_CM config row on db-source");
		} catch (IllegalStateException e) {
		}
		// The inserted app_codes holds an unknown code TESTER, extra keys and an old SIRIS name,
		// beside a museums object that must survive unchanged.
		jdbc.update("insert into CONTENT_OBJECTS (id, app_id, type, url, hash, content) values (?, 'EDAN_CM', 'config', 'test-core', 'test-core', ?)", ID,
				"{\"app_codes\":{\"SIRIS\":{\"applicationId\":\"SIRIS\",\"name\":\"Old\",\"extra\":1},\"TESTER\":{\"name\":\"T\"},\"NMNH\":{\"name\":\"NMNH\",\"extra\":2}},\"museums\":{\"NMNH\":\"x\"}}");
		MuseumCodeHelper.main(new String[0]);

		Map<String, Object> row = jdbc.queryForMap("select * from CONTENT_OBJECTS where id=?", ID);
		assertEquals("config_core", row.get("url"));
		assertEquals("The core configuration", row.get("title"));
		assertEquals(1, row.get("status"));
		JsonObject content = new JsonParser().parse((String) row.get("content")).getAsJsonObject();
		assertEquals("{\"NMNH\":\"x\"}", content.get("museums").toString());
		JsonObject codes = content.getAsJsonObject("app_codes");
		assertFalse(codes.has("TESTER"));
		// Fourteen entries remain, TESTER is gone and every extra key is dropped, so entries are
		// rebuilt rather than merged into the old ones.
		assertEquals(14, codes.size());
		// An entry with no applicationId leaves that key out; SIRIS gets publicSearch true, while
		// NMNH and EDAN_CM get false.
		assertEquals("{\"name\":\"NMNH\",\"status\":0,\"publicSearch\":false}", codes.get("NMNH").toString());
		assertEquals("{\"applicationId\":\"SIRIS\",\"name\":\"SIRIS\",\"status\":0,\"publicSearch\":true}", codes.get("SIRIS").toString());
		assertEquals("{\"applicationId\":\"EDAN_CM\",\"name\":\"EDAN\",\"status\":0,\"publicSearch\":false}", codes.get("EDAN_CM").toString());
	}
}
