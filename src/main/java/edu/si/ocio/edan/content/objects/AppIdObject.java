/*
 * Holds one application code entry as a mutable bean with an id, a name, an integer status and a
 * public search flag, each read and written only through its own getter and setter.
 */
package edu.si.ocio.edan.content.objects;

/**
 * One entry of the app_codes object in the EDAN_CM config row.
 */
public class AppIdObject {

	private String applicationId;
	private String name;
	/**
	 * Status and publicSearch read as 0 and false until they are set.
	 */
	private int status;
	private boolean publicSearch;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPublicSearch() {
		return publicSearch;
	}

	public void setPublicSearch(boolean publicSearch) {
		this.publicSearch = publicSearch;
	}
}
