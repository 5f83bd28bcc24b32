/*
 * Holds a list of RowObject rows with a stored row count and error message. The count is set on
 * its own and is not derived from the list.
 */
package edu.si.ocio.edan.core.objects;

import java.util.ArrayList;
import java.util.List;

public class RowObjectList {
	
	private List<RowObject> rows = new ArrayList<RowObject>();
	private int rowCount = 0;
	private String errorResponse = "";
	
	public List<RowObject> getRows() {
		return rows;
	}
	
	public void setRows(List<RowObject> r_objekts) {
		rows = r_objekts;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setRowCount(Integer rowCount) {
		this.rowCount = rowCount;
	}
	
	public String getErrorResponse() {
		return errorResponse;
	}
	
	public void setErrorResponse(String errorResponse) {
		this.errorResponse = errorResponse;
	}
	
}
