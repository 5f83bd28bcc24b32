/*
 * Reads and writes the CONTENT_OBJECTS table and the legacy lists tables through the inherited
 * namedJdbcTemplate and logger. Rows can be read all at once in id order, or inserted one at a
 * time with property indexing after each insert. The lists of one application are turned into JSON
 * list documents, which are printed rather than stored.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import edu.si.ocio.edan.content.objects.ListObject;
import edu.si.ocio.edan.content.objects.Lists;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Content_MySql_Impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class MigrateOgmt extends Content_MySql_Impl {

	/**
	 * Returns every row ordered by id. When the query fails, the error is logged and the empty
	 * list created beforehand is returned, so a caller cannot tell a failure from an empty table.
	 */
	public List<RowObject> selectAllOGMTObjects(RowObject row) {
		String sql = "Select * from CONTENT_OBJECTS order by id";
		List<RowObject> r_objekts = new ArrayList<RowObject>();
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(row);
		try {
			r_objekts = namedJdbcTemplate.query(sql, namedParameters,
					ParameterizedBeanPropertyRowMapper.newInstance(RowObject.class));
		} catch (Exception e) {
			logger.error("Error getting select r_objects -" + e.toString());
		}
		return r_objekts;
	}

	public void addObjectGroupMigration(RowObject object, Boolean indexProps) {
		// With INSERT IGNORE, MySQL skips a row whose key already exists instead of raising an
		// error, but indexProps below still runs for that row with the passed-in content.
		String sql = "INSERT IGNORE INTO CONTENT_OBJECTS (type, content, linked_id, app_id, url, hash, id) VALUES (:type,:content,:linkedId, :appId, :url, :hash, :id)";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
		namedJdbcTemplate.update(sql, namedParameters);
		indexProps(object.getId(), object.getContent(), object.getType());
	}

	public void getLists(RowObject object) {
		// Aliasing name to listName lets the bean row mapper fill the listName property of
		// ListObject.
		String sql = "select *,name as listName from lists l where applicationID=\"NASMPROD_OMT\"";
		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(object);
		List<ListObject> rlist = new ArrayList<ListObject>();
		rlist = namedJdbcTemplate.query(sql, namedParameters,
				ParameterizedBeanPropertyRowMapper.newInstance(ListObject.class));
		Gson gson = new GsonBuilder().create();

		for (ListObject l : rlist) {
			Lists edan2Lists = new Lists();
			String listId = l.getListID();
			edan2Lists.setListName(l.getListName());
			edan2Lists.setListType(0);
			LinkedList<String> ll = new LinkedList<String>();
			System.out.println(listId + ":" + l.getListName());

			// Items come back in itemOrder, so the collected recordIDs keep the list's order; a
			// list with no items gives an empty item list and size 0.
			sql = "select * from listItems where listID=:listId order by itemOrder";
			List<ListObject> ilist = new ArrayList<ListObject>();
			ilist = namedJdbcTemplate.query(sql, new MapSqlParameterSource("listId", listId),
					ParameterizedBeanPropertyRowMapper.newInstance(ListObject.class));
			for (ListObject i : ilist) {
				ll.add(i.getRecordID());
			}
			edan2Lists.setItems(ll);
			edan2Lists.setSize(ll.size());
			JsonObject j = gson.toJsonTree(edan2Lists, Lists.class).getAsJsonObject();
			System.out.println(j.toString());
		}
	}
}
