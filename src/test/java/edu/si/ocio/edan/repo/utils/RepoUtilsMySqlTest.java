/*
 * Exercises several repository command-line utilities against the MySQL test databases. They cover
 * object-group migration with list printing, museum code lookup from a config row, restoring rows
 * from a backup JSON file, and row modification on staging. Tests that run a main method capture
 * System.out or the log4j root logger and restore it in a finally block, so a failing test does
 * not leave the redirection in place for later tests.
 */
package edu.si.ocio.edan.repo.utils;

import static edu.si.ocio.edan.dao.MySqlTestDb.row;
import static org.junit.Assert.*;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Config_MySql_Impl;
import edu.si.ocio.edan.dao.MySqlTestDb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RepoUtilsMySqlTest {
	/**
	 * This template on edan_prod seeds rows and reads them back directly, bypassing the DAOs under
	 * test.
	 */
	static JdbcTemplate jdbc = MySqlTestDb.jdbc("edan_prod");

	/**
	 * Runs both before and after the class, so leftovers from an earlier run do not skew the
	 * counts and this run leaves none behind.
	 */
	@BeforeClass
	@AfterClass
	public static void clean() {
		MySqlTestDb.clean();
	}

	@Test
	public void migrateOgmtCopiesRowsAndPrintsLists() {
		MigrateOgmt m = MySqlTestDb.dao(new MigrateOgmt(), "test");
		RowObject r = row("testog", "test-og1", "{\"groupType\":\"2\"}");
		r.setId("test-og1");
		r.setHash("test-og1");
		// The same row is migrated twice; the count below must still find exactly one matching
		// row, so a repeat migration adds no duplicate.
		m.addObjectGroupMigration(r, true);
		m.addObjectGroupMigration(r, true);
		assertEquals(1, m.selectAllOGMTObjects(new RowObject()).stream().filter(o -> o.getId().equals("test-og1") && o.getContent().equals(r.getContent())).count());
		// The content's groupType must become one CONTENT_PROPERTIES row keyed p.groupType for the
		// linked id test-og1.
		assertEquals(Arrays.asList("p.groupType=2"), jdbc.queryForList("select concat(k,'=',v) from CONTENT_PROPERTIES where linked_id='test-og1'", String.class));

		jdbc.update("insert into lists (listID, name, applicationID) values ('test-list1', 'TEST list', 'NASMPROD_OMT')");
		// Items are inserted as r2 then r1, so the expected output listing r1 before r2 shows
		// ordering by itemOrder rather than by insertion.
		jdbc.update("insert into listItems (listID, recordID, itemOrder) values ('test-list1', 'r2', 2), ('test-list1', 'r1', 1)");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getLists prints its result instead of returning it, so System.out is swapped for a
		// buffer and put back in finally.
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			m.getLists(new RowObject());
		} finally {
			System.setOut(old);
		}
		// Each list is expected as a listID:name line followed by a JSON line with listType 0, the
		// item count and the items in order.
		assertTrue(out.toString(), out.toString().contains("test-list1:TEST list\n{\"listType\":0,\"size\":2,\"listName\":\"TEST list\",\"items\":[\"r1\",\"r2\"]}\n"));
	}

	@Test
	public void museumCodesFromTheConfigRow() {
		// This config row maps TESTU to a unit name and to a museum name, which init loads.
		jdbc.update("insert into CONTENT_CONFIG (id, app_id, type, url, hash, content) values ('test-codes', 'EDAN_CM', 'config', 'config_core', 'test-codes', ?)",
				"{\"unit_codes\":{\"TESTU\":\"TEST Unit\"},\"museums\":{\"TESTU\":\"TEST Museum\"}}");
		MuseumCodes codes = new MuseumCodes();
		codes.setContentDao(MySqlTestDb.dao(new Config_MySql_Impl(), "test"));
		codes.init();
		assertEquals("TEST Unit", MuseumCodes.flipUnitCode("TESTU"));
		// An unknown unit code falls back to SI.
		assertEquals("SI", MuseumCodes.flipUnitCode("test-none"));
		assertEquals("TEST Museum", MuseumCodes.flipRepoCode("TESTU"));
		// A null repo code falls back to the full institution name.
		assertEquals("Smithsonian Institution", MuseumCodes.flipRepoCode(null));
	}

	/**
	 * Builds one backup component whose id, url and hash all equal the given id, with the content
	 * embedded unquoted as a JSON value.
	 */
	static String component(String id, String content) {
		return "{\"id\":\"" + id + "\",\"url\":\"" + id + "\",\"hash\":\"" + id + "\",\"type\":\"testbackup\",\"appId\":\"TESTAPP\",\"status\":0,"
				+ "\"timestamp\":\"2016-12-08 10:00:00\",\"lastTimeUpdated\":\"2016-12-08 10:00:00\",\"content\":" + content + "}";
	}

	@Test
	public void restoreFromBackupJsonStoresEveryComponent() throws Exception {
		// The backup file is written at the fixed location the tool is run against, because main
		// is given no arguments.
		Path f = Paths.get("/Users/jdoe/Downloads/LC_Dev_Backup_2016-12-08.json");
		Files.createDirectories(f.getParent());
		Files.write(f, ("{\"components\":{\"a\":" + component("test-rb1", "{\"name\":\"one\",\"n\":[1,2]}") + ",\"b\":"
				+ component("test-rb2", "{\"name\":\"two\"}") + "}}").getBytes());
		try {
			RestoreFromBackupJson.main(new String[0]);
		} finally {
			// The file is deleted in finally, so a failing restore leaves no backup file behind.
			Files.delete(f);
		}
		// Each component's content must be stored verbatim, nested array included, and the rows
		// are ordered by id.
		assertEquals(Arrays.asList("test-rb1 {\"name\":\"one\",\"n\":[1,2]}", "test-rb2 {\"name\":\"two\"}"),
				jdbc.queryForList("select concat(id,' ',content) from CONTENT_OBJECTS where id like 'test-rb%' order by id", String.class));
	}

	@Test
	public void modifyRowDataRunsOnStaging() {
		// Two TRANS_PROD transproject rows are seeded in the staging database for ModifyRowData to
		// work on.
		MySqlTestDb.jdbc("edan_staging").update("insert into CONTENT_OBJECTS (id, app_id, type, url, hash, content) values "
				+ "('test-tp1', 'TRANS_PROD', 'transproject', 'test-tp1', 'test-tp1', '{}'), ('test-tp2', 'TRANS_PROD', 'transproject', 'test-tp2', 'test-tp2', '{}')");
		List<String> errors = new ArrayList<>();
		// This appender keeps the rendered message of each log event at ERROR or above.
		AppenderSkeleton a = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				if (e.getLevel().isGreaterOrEqual(Level.ERROR))
					errors.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(a);
		try {
			ModifyRowData.main(new String[0]);
		} finally {
			// The appender is removed in finally, so it does not collect events from later tests.
			Logger.getRootLogger().removeAppender(a);
		}
		// The test passes only if ModifyRowData logged no error.
		assertEquals(new ArrayList<String>(), errors);
	}
}
