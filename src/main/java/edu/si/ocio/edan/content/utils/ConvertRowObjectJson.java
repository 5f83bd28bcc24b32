package edu.si.ocio.edan.content.utils;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectJson;

import java.util.ArrayList;
import java.util.List;

/***
 * ConvertRowObjectJson
 * 
 * Converts RowObjectJson to RowObjects
 * 
 */
public class ConvertRowObjectJson {

	/***
	 * convert
	 * 
	 * Converts jsonrow to RowObject
	 * 
	 * @param jsonrow
	 * @return
	 */
	public static RowObject convert(RowObjectJson jsonrow) {
		// Only the fields set below are copied; hash, unit code, signature, timestamps and version
		// are not carried over.
		RowObject row = new RowObject();
		row.setContent(jsonrow.getContent().toString());
		row.setId(jsonrow.getId());
		row.setLinkedId(jsonrow.getLinkedId());
		row.setPublicSearch(jsonrow.isPublicSearch());
		row.setStatus(jsonrow.getStatus());
		row.setTitle(jsonrow.getTitle());
		row.setType(jsonrow.getType());
		row.setUrl(jsonrow.getUrl());
		return row;
	}

	/***
	 * convert
	 * 
	 * Converts a List of RowObjectJson to a List of RowObjects
	 * 
	 * @param jsonrows
	 * @return
	 */
	public static List<RowObject> convert(List<RowObjectJson> jsonrows) {
		// Output keeps input order, with one RowObject per RowObjectJson.
		List<RowObject> rows = new ArrayList<RowObject>();
		for (RowObjectJson jsonrow : jsonrows) {
			rows.add(convert(jsonrow));
		}
		return rows;
	}

}
