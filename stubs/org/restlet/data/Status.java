/*
 * Stand-in for Restlet's org.restlet.data.Status (Restlet is not on Maven Central), the HTTP
 * status that solr-core's REST classes put in a ResourceException.
 */
package org.restlet.data;

public final class Status {

	public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
	public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
	public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");
	public static final Status SERVER_ERROR_NOT_IMPLEMENTED = new Status(501, "Not Implemented");

	private final int code;
	private final String reasonPhrase;

	public Status(int code) {
		this(code, null);
	}

	public Status(int code, String reasonPhrase) {
		this.code = code;
		this.reasonPhrase = reasonPhrase;
	}

	/**
	 * Only these four codes map to constants here; any other code, such as 200, gives a new Status
	 * with no reason phrase, unlike Restlet, which returns SUCCESS_OK.
	 */
	public static Status valueOf(int code) {
		for (Status s : new Status[] { CLIENT_ERROR_BAD_REQUEST, CLIENT_ERROR_NOT_FOUND, SERVER_ERROR_INTERNAL,
				SERVER_ERROR_NOT_IMPLEMENTED }) {
			if (s.code == code) {
				return s;
			}
		}
		return new Status(code);
	}

	public int getCode() {
		return code;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Status && ((Status) o).code == code;
	}

	@Override
	public int hashCode() {
		return code;
	}

	@Override
	public String toString() {
		return reasonPhrase == null ? String.valueOf(code) : reasonPhrase + " (" + code + ")";
	}
}
