/*
 * Runs read-only queries over the project, asset and transcript tables through the inherited
 * jdbcTemplate. Each row is mapped onto a bean by matching column names to property names. Every
 * method catches any exception, logs it and returns null, so callers must treat null, meaning
 * failure, differently from an empty list, meaning no rows. The delta methods bind a
 * caller-supplied timestamp string, compared with asset_date or project_date, so only rows newer
 * than it are returned.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.content.objects.TranscriptionAssetProject;
import edu.si.ocio.edan.content.objects.TranscriptionProject;

import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class TransDatabaseDao_Mysql extends Content_MySql_Impl {




	/**
	 * The left join yields one row per matching asset. DISTINCT collapses these so each qualifying
	 * project appears once, ordered by project_id.
	 */
	public List<TranscriptionProject> getProjects(String timestamp) {
		String queryString = "SELECT DISTINCT T_Projects.* FROM T_Projects LEFT JOIN T_Assets ON T_Projects.project_id=T_Assets.project_id where  asset_date > ? order by T_Projects.project_id";
		List<TranscriptionProject> objs = null;
		try {
			objs = this.jdbcTemplate.query(queryString, ParameterizedBeanPropertyRowMapper.newInstance(TranscriptionProject.class), timestamp);
		} catch (Exception e) {
			// On failure objs stays null, and that null is returned.
			logger.error("Error getting T_Assets-" + e.toString());
		}

		return objs;
	}
	/**
	 * The id is bound as a string. The list is empty when no project has that id.
	 */
	public List<TranscriptionProject> getProjectsById(String  id) {
		String queryString = "SELECT T_Projects.* FROM T_Projects where T_Projects.project_id = ?";
		List<TranscriptionProject> objs = null;
		try {
			objs = this.jdbcTemplate.query(queryString, ParameterizedBeanPropertyRowMapper.newInstance(TranscriptionProject.class), id);
		} catch (Exception e) {
			logger.error("Error getting T_Assets-" + e.toString());
		}

		return objs;
	}

	/**
	 * projectId is bound twice. T.project_id is matched in the join, so assets with no transcript
	 * row are kept. A null transcript becomes "{}", and null asset metadata falls back to the
	 * project metadata.
	 */
	public List<TranscriptionAssetProject> getAllAssets(int projectId) {
		String queryString = "select A.asset_status, A.asset_image,P.project_owner, P.project_name, A.project_id, A.asset_name," +
				"IF(T.transcript_data IS NULL, \"{}\",T.transcript_data ) as transcript_data," +
				"IF(A.asset_metadata IS NULL, P.project_metadata, A.asset_metadata) as metadata " +
				"from T_Assets A LEFT JOIN T_Transcripts T ON T.asset_name=A.asset_name and T.project_id=? LEFT JOIN T_Projects P ON A.project_id=P.project_id where A.project_id=? order by A.asset_name";
		List<TranscriptionAssetProject> objs = null;
		try {
			// The two arguments fill the placeholders in order: the first the T.project_id
			// condition in the join, the second the A.project_id filter.
			objs = this.jdbcTemplate.query(queryString, ParameterizedBeanPropertyRowMapper.newInstance(TranscriptionAssetProject.class), projectId, projectId);
		} catch (Exception e) {
			logger.error("Error getting T_Assets-" + e.toString());
		}

		return objs;
	}
	/**
	 * Unlike getAllAssets, the transcript join matches on asset_name alone, so an asset name with
	 * transcripts in several projects yields one row per transcript. The query also selects
	 * project_display and sets no order.
	 */
	public List<TranscriptionAssetProject> getAllAssetsDelta(String timestamp) {
		String queryString = "select A.asset_status, A.asset_image,P.project_owner,P.project_display,P.project_name, A.project_id, A.asset_name," +
				"IF(T.transcript_data IS NULL, \"{}\",T.transcript_data ) as transcript_data," +
				"IF(A.asset_metadata IS NULL, P.project_metadata, A.asset_metadata) as metadata " +
				"from T_Assets A LEFT JOIN T_Transcripts T ON T.asset_name=A.asset_name LEFT JOIN T_Projects P ON A.project_id=P.project_id where asset_date > ?";
		List<TranscriptionAssetProject> objs = null;
		try {
			objs = this.jdbcTemplate.query(queryString, ParameterizedBeanPropertyRowMapper.newInstance(TranscriptionAssetProject.class), timestamp);
		} catch (Exception e) {
			logger.error("Error getting T_Assets-" + e.toString());
		}

		return objs;
	}
	public List<TranscriptionProject> getProjectsMetadataDelta(String timestamp) {
		// Only project_id is selected, so the other properties of each returned bean keep their
		// default values.
		String queryString = "select P.project_id from T_Projects P where project_date > ?";
		List<TranscriptionProject> objs = null;
		try {
			objs = this.jdbcTemplate.query(queryString, ParameterizedBeanPropertyRowMapper.newInstance(TranscriptionProject.class), timestamp);
		} catch (Exception e) {
			logger.error("Error getting T_Project Delta-" + e.toString());
		}

		return objs;
	}

}
