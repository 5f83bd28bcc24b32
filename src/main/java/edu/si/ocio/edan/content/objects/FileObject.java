package edu.si.ocio.edan.content.objects;

/**
 * A file stored beside a content row: its type, where it goes and the id it is stored under.
 */
public class FileObject {

	private String fileType;
	private String fileLocation;
	private String fileId;

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
