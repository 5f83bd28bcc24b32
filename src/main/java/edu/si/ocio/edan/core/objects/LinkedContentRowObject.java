/*
 * A RowObject that also carries a linkedContent string, which starts as "{}" so an unset value
 * still reads as an empty JSON object.
 */
package edu.si.ocio.edan.core.objects;

public class LinkedContentRowObject extends RowObject {

	private static final long serialVersionUID = -2841918144446895093L;

	public String getLinkedContent() {
		return linkedContent;
	}

	public void setLinkedContent(String linkedContent) {
		this.linkedContent = linkedContent;
	}

	protected String linkedContent = "{}";
}
