/*
 * Stand-in for Restlet's org.restlet.Context (Restlet is not on Maven Central). solr-core loads
 * the org.restlet classes when it creates a core; this holds a Restlet's attributes.
 */
package org.restlet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Context {

	private final ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public ConcurrentMap<String, Object> getAttributes() {
		return attributes;
	}
}
