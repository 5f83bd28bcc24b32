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
		MySqlTestDb.jdbc("edan_prod").update("insert into CONTENT_CONFIG (id, app_id, type, url, hash, content) values ('t4-profile', 'EDAN_CM', 'application_profile', 't4-profile', 't4-profile', ?)",
				"{\"applicationId\":\"T4APP\",\"unitCode\":\"T4U\",\"name\":\"T4\",\"publicSearch\":true}");
		GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
		Content_MySql_Impl dao = new GetMysql(ec).getDateRepoMysql();
		ApplicationProfile p = dao.getAppCodes().getAppObject("T4APP");
		assertEquals("T4U", p.getUnitCode());
		assertTrue(p.isPublicSearch());
		assertEquals("T4", dao.getAppCodes().flipAppCode("T4APP"));

		MySqlTestDb.jdbc("edan_prod").update("insert into CONTENT_OBJECTS (id, app_id, type, url, hash, content) values ('t4-get', 'T4APP', 't4get', 't4-get', 't4-get', '{}')");
		assertEquals("t4-get", dao.getContentRow(MySqlTestDb.row("t4get", "t4-get", "")).getId());
		assertTrue(dao.getIdFactory().createId().startsWith(ec.getPrefixkey() + "-"));

		Content_MySql_Impl config = new GetMysqlConfig(ec.getDatabaseurl() + ":3306", ec.getDbuser(), ec.getDbpassword(), "t4", ec.getDbname()).getDateRepoMysql();
		RowObject q = MySqlTestDb.row("application_profile", "t4-profile", "");
		q.setAppId("EDAN_CM");
		assertTrue(config.getContentRow(q).getContent().contains("T4APP"));
		assertTrue(config.getIdFactory().createId().startsWith("t4-"));

		Content_MySql_Impl bulk = new GetMysqlBulk(ec.getDatabaseurl(), ec.getDbuser(), ec.getDbpassword(), "t4", ec.getDbname()).getDateRepoMysql();
		assertEquals("", bulk.getAllRows2(MySqlTestDb.row("t4get", "", "")).getErrorResponse());
	}
}
