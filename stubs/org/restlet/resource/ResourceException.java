/*
 * Stand-in for Restlet's org.restlet.resource.ResourceException (Restlet is not on Maven
 * Central), the unchecked exception solr-core's managed resources throw with an HTTP status.
 */
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Status status;

	public ResourceException(Status status) {
		this(status, status.toString());
	}

	public ResourceException(Status status, String description) {
		this(status, description, null);
	}

	public ResourceException(Status status, String description, Throwable cause) {
		super(description, cause);
		this.status = status;
	}

	public ResourceException(Throwable cause) {
		this(Status.SERVER_ERROR_INTERNAL, cause == null ? null : cause.toString(), cause);
	}

	public Status getStatus() {
		return status;
	}
}
