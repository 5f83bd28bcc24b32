/*
 * Carries one content row as a serializable mutable bean, used for SQL parameters, Solr documents
 * and the JSON serializers alike. Most string fields start as empty strings, so a fresh row reads
 * as blank rather than null; extension is the one string left null. The two-argument constructor
 * marks a row as an error result with a code and leaves every other field at its default.
 */
package edu.si.ocio.edan.core.objects;

import java.io.Serializable;

/**
 * One content row as stored in the repository tables and the Solr cores. Property names match
 * the SQL's named parameters and, with underscores, the table columns.
 */
public class RowObject implements Serializable {

	/**
	 * Declared explicitly so Java serialization does not derive a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty rather than null by default; the cache test expects a missed lookup by id to return a
	 * new row whose id is "".
	 */
	protected String id = "";
	protected String url = "";
	protected String type = "";
	protected String appId = "";
	protected String content = "";
	/**
	 * Id of the row this one belongs to; in the object group tests, pages and object lists point
	 * at their group or page this way.
	 */
	protected String linkedId = "";
	protected String hash = "";
	protected String docSignature = "";
	protected String unitCode = "";
	protected String version = "";
	protected String title = "";
	/**
	 * Both times are kept as plain strings; no format is parsed or enforced here.
	 */
	protected String timestamp = "";
	protected String lastTimeUpdated = "";
	protected String loaderId = "";
	/**
	 * The only string field with no initial value, so it is null until set.
	 */
	protected String extension;
	/**
	 * Status, publicSearch, error and errorCode start at 0 and false.
	 */
	protected int status;
	protected boolean publicSearch;
	/**
	 * Nothing here keeps error and errorCode consistent; they are set together only by the
	 * two-argument constructor.
	 */
	protected boolean error;
	protected int errorCode;

	public RowObject() {}

	/**
	 * Builds a row standing for a failed result; all string fields keep their empty defaults.
	 */
	public RowObject(boolean error, int errorCode) {
		this.error = error;
		this.errorCode = errorCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getDocSignature() {
		return docSignature;
	}

	public void setDocSignature(String docSignature) {
		this.docSignature = docSignature;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getLastTimeUpdated() {
		return lastTimeUpdated;
	}

	public void setLastTimeUpdated(String lastTimeUpdated) {
		this.lastTimeUpdated = lastTimeUpdated;
	}

	public String getLoaderId() {
		return loaderId;
	}

	public void setLoaderId(String loaderId) {
		this.loaderId = loaderId;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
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

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
