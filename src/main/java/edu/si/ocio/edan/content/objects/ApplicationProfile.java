/*
 * Carries one application profile as a mutable bean: name, application id, unit code, description,
 * secret key, public search flag and integer status, each with a plain getter and setter and no
 * checks. The form test reads these same seven keys back from the stored JSON content of an
 * application_profile row.
 */
package edu.si.ocio.edan.content.objects;

/**
 * An application allowed to call the API, stored as JSON in an EDAN_CM application_profile row.
 */
public class ApplicationProfile {

	private String name;
	private String applicationId;
	private String unitCode;
	private String description;
	private String secretKey;
	private boolean publicSearch;
	/**
	 * Reads 0 until set; the form test expects blank or non-numeric status text to raise
	 * NumberFormatException before anything is stored.
	 */
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public boolean isPublicSearch() {
		return publicSearch;
	}

	public void setPublicSearch(boolean publicSearch) {
		this.publicSearch = publicSearch;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
