package edu.si.ocio.edan.core.objects;

public class LinkedRowObject extends RowObject {

	private static final long serialVersionUID = -3053440963796729890L;

	/**
	 * Creates a row that only references a linked object by id, type and app id.
	 */
	public LinkedRowObject(String linkedId, String type, String appId) {
		this.linkedId = linkedId;
		this.type = type;
		this.appId = appId;
	}

}
