/*
 * Builds content DAOs three ways and checks each against edan_prod rows: GetMysql from the global
 * config, and GetMysqlConfig and GetMysqlBulk from explicit settings. The checks cover profile
 * lookup from an EDAN_CM application_profile row, row fetch by type and url, id prefixes, and a
 * bulk read with no error. MySqlTestDb.clean runs before and after the class.
 */
package edu.si.ocio.edan.util.dao;

import static org.junit.Assert.*;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Content_MySql_Impl;
import edu.si.ocio.edan.dao.MySqlTestDb;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GetMysqlTest {

	@BeforeClass
	@AfterClass
	public static void clean() {
		MySqlTestDb.clean();
	}

	/** The DAOs built from /edan/config/prop.prop (stubs/setup.sh); profiles come from EDAN_CM application_profile rows. */
	@Test
	public void daosFromGlobalConfigWithProfiles() throws Exception {
		// Seeds a TESTAPP profile with unit code, name and publicSearch for the app-code lookups
		// below.
		MySqlTestDb.jdbc("edan_prod").update("insert into CONTENT_CONFIG (id, app_id, type, url, hash, content) values ('test-profile', 'EDAN_CM', 'application_profile', 'test-profile', 'test-profile', ?)",
				"{\"applicationId\":\"TESTAPP\",\"unitCode\":\"TESTU\",\"name\":\"TEST\",\"publicSearch\":true}");
		GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
		Content_MySql_Impl dao = new GetMysql(ec).getDateRepoMysql();
		ApplicationProfile p = dao.getAppCodes().getAppObject("TESTAPP");
		assertEquals("TESTU", p.getUnitCode());
		assertTrue(p.isPublicSearch());
		// flipAppCode returns the profile's name.
		assertEquals("TEST", dao.getAppCodes().flipAppCode("TESTAPP"));

		MySqlTestDb.jdbc("edan_prod").update("insert into CONTENT_OBJECTS (id, app_id, type, url, hash, content) values ('test-get', 'TESTAPP', 'testget', 'test-get', 'test-get', '{}')");
		// The row is found by type testget and url test-get, with the third argument to row() left
		// empty.
		assertEquals("test-get", dao.getContentRow(MySqlTestDb.row("testget", "test-get", "")).getId());
		// Ids from the global DAO start with the configured prefix key followed by a dash.
		assertTrue(dao.getIdFactory().createId().startsWith(ec.getPrefixkey() + "-"));

		// GetMysqlConfig takes host:port, user, password, the prefix test and the database name,
		// and ids from its factory start with test-.
		Content_MySql_Impl config = new GetMysqlConfig(ec.getDatabaseurl() + ":3306", ec.getDbuser(), ec.getDbpassword(), "test", ec.getDbname()).getDateRepoMysql();
		RowObject q = MySqlTestDb.row("application_profile", "test-profile", "");
		q.setAppId("EDAN_CM");
		assertTrue(config.getContentRow(q).getContent().contains("TESTAPP"));
		assertTrue(config.getIdFactory().createId().startsWith("test-"));

		Content_MySql_Impl bulk = new GetMysqlBulk(ec.getDatabaseurl(), ec.getDbuser(), ec.getDbpassword(), "test", ec.getDbname()).getDateRepoMysql();
		// An empty error response means the bulk read of testget rows went through.
		assertEquals("", bulk.getAllRows2(MySqlTestDb.row("testget", "", "")).getErrorResponse());
	}
}
