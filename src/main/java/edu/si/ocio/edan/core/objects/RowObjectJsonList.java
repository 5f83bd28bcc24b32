/*
 * Holds a list of RowObjectJson rows with a separately stored row count and error message,
 * defaulting to an empty list, zero and an empty string. setRows keeps the given list reference,
 * so the caller and this holder share the same list.
 */
package edu.si.ocio.edan.core.objects;

import java.util.ArrayList;
import java.util.List;

public class RowObjectJsonList {
	
	private List<RowObjectJson> rows = new ArrayList<RowObjectJson>();
	private int rowCount = 0;
	private String errorResponse = "";
	
	public List<RowObjectJson> getRows() {
		return rows;
	}
	
	public void setRows(List<RowObjectJson> r_objekts) {
		rows = r_objekts;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	
	public String getErrorResponse() {
		return errorResponse;
	}
	
	public void setErrorResponse(String errorResponse) {
		this.errorResponse = errorResponse;
	}
}
