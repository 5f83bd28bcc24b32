/*
 * Checks the reindex tool end to end. It seeds two OCIO3D rows in CONTENT_OBJECTS, runs
 * ReindexRows.main with no arguments, and then looks up every OCIO3D row id in the admin Solr
 * core. Each test starts and ends by removing the rows and Solr documents whose id begins with
 * reidx-, so the seeded data does not outlive a run.
 */
package edu.si.ocio.edan.repo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import edu.si.ocio.edan.util.dao.GlobalEdanConfig;

/** Needs MariaDB and the Solr started by stubs/setup.sh. */
public class ReindexRowsTest {

	/**
	 * The admin core holds the reindexed documents that the test reads back by id.
	 */
	SolrClient admin = new HttpSolrClient.Builder("http://solr-host.example:9010/solr/content_objects_admin").build();
	Connection db;

	@Before
	public void connect() throws Exception {
		GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
		db = DriverManager.getConnection("jdbc:mysql://" + ec.getDatabaseurl() + ":3306/" + ec.getDbname(), ec.getDbuser(), ec.getDbpassword());
		// Clears anything left by an earlier failed run, so the test starts with no reidx- rows in
		// the table or the core.
		clean();
	}

	@After
	public void clean() throws Exception {
		try (PreparedStatement ps = db.prepareStatement("DELETE FROM CONTENT_OBJECTS WHERE id LIKE ?")) {
			ps.setString(1, "reidx-%");
			ps.executeUpdate();
		}
		// The commit applies the Solr deletion before the next test runs.
		admin.deleteByQuery("id:reidx-*");
		admin.commit();
	}

	@Test
	public void everyOcio3dRowIsFoundInTheAdminCore() throws Exception {
		// The two rows get ids reidx-1 and reidx-2 and titles Model 1 and Model 2, all under app
		// OCIO3D and type 3d_model.
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO CONTENT_OBJECTS (id, app_id, type, content, url, last_time_updated) VALUES (?, 'OCIO3D', '3d_model', ?, ?, NOW())")) {
			for (int i = 1; i <= 2; i++) {
				ps.setString(1, "reidx-" + i);
				ps.setString(2, "{\"title\":\"Model " + i + "\"}");
				ps.setString(3, "reidx:model-" + i);
				ps.executeUpdate();
			}
		}
		ReindexRows.main(new String[0]);
		List<String> ids = new ArrayList<String>();
		// This collects every OCIO3D row in the table, not only the two seeded ones, so rows
		// already present must be indexed too.
		try (PreparedStatement ps = db.prepareStatement("SELECT id FROM CONTENT_OBJECTS WHERE app_id = ?")) {
			ps.setString(1, "OCIO3D");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		for (String id : ids) {
			assertNotNull(id, admin.getById(id));
		}
		// The content title is expected under the field p.3d_model.title, which matches the row
		// type 3d_model.
		assertEquals("Model 1", admin.getById("reidx-1").getFirstValue("p.3d_model.title"));
	}
}
