/*
 * Static helpers shared by the MySQL DAO tests: connection pools and JdbcTemplates for a named
 * local database, DAO wiring, a row builder and cleanup. dao always targets edan_prod whatever
 * database the caller's JdbcTemplate reads. row always sets app TESTAPP, the one profile dao
 * registers. clean deletes by the id and app prefixes these produce, in edan_prod and
 * edan_staging.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.security.ApplicationProfiles;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.jdbc.core.JdbcTemplate;

/** The machine's MariaDB as the code reaches it, and removal of the rows these tests make (ids test..., apps TEST...). */
public class MySqlTestDb {

	/**
	 * Each call builds a new pool. rewriteBatchedStatements lets the driver send batches as
	 * multi-row statements, and zeroDateTimeBehavior=convertToNull reads zero dates as null
	 * instead of failing.
	 */
	public static BasicDataSource dataSource(String db) {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("com.mysql.jdbc.Driver");
		ds.setUrl("jdbc:mysql://127.0.0.1:3306/" + db + "?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&zeroDateTimeBehavior=convertToNull");
		ds.setUsername("");
		ds.setPassword("");
		return ds;
	}

	public static JdbcTemplate jdbc(String db) {
		return new JdbcTemplate(dataSource(db));
	}

	/**
	 * The DAO's data source is fixed to edan_prod; idPrefix goes to IdFactoryImpl, and the tests
	 * pass "test" so generated ids fall under the 'test%' patterns clean removes.
	 */
	public static <T extends Content_MySql_Impl> T dao(T dao, String idPrefix) {
		dao.setDataSource(dataSource("edan_prod"));
		dao.setIdFactory(new edu.si.ocio.edan.repo.identity.IdFactoryImpl(idPrefix));
		ApplicationProfile p = new ApplicationProfile();
		p.setApplicationId("TESTAPP");
		p.setUnitCode("TESTU");
		p.setPublicSearch(true);
		ApplicationProfiles apps = new ApplicationProfiles();
		apps.appmap.put("TESTAPP", p);
		dao.setAppCodes(apps);
		return dao;
	}

	public static RowObject row(String type, String url, String content) {
		RowObject r = new RowObject();
		r.setAppId("TESTAPP");
		r.setType(type);
		r.setUrl(url);
		r.setContent(content);
		return r;
	}

	/**
	 * Deletes by id or app prefix in both databases, and from the transcription tables by the
	 * project_id range 9400–9499 the tests insert into.
	 */
	public static void clean() {
		for (String db : new String[] { "edan_prod", "edan_staging" }) {
			JdbcTemplate j = jdbc(db);
			for (String t : new String[] { "CONTENT_OBJECTS", "CONTENT_CONFIG", "CONTENT_EVENTS", "CONTENT_OBJECTS_TEMP" })
				j.update("delete from " + t + " where id like 'test%' or app_id like 'TEST%'");
			j.update("delete from CONTENT_REPO where app_id like 'TEST%'");
			j.update("delete from CONTENT_PROPERTIES where linked_id like 'test%'");
			j.update("delete from CONTENT_VERSIONS where linked_id like 'test%'");
			j.update("delete from CONTENT_DRAFTS where id like 'test%'");
			for (String t : new String[] { "T_Projects", "T_Assets", "T_Transcripts" })
				j.update("delete from " + t + " where project_id between 9400 and 9499");
			j.update("delete from lists where listID like 'test%'");
			j.update("delete from listItems where listID like 'test%'");
		}
	}
}
