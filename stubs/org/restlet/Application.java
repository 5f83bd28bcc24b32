/*
 * Stand-in for Restlet's org.restlet.Application (Restlet is not on Maven Central), which
 * solr-core's REST APIs extend: it builds its inbound root once, when first asked for.
 */
package org.restlet;

public class Application extends Restlet {

	private Restlet inboundRoot;

	public Application() {
		super(new Context());
	}

	public Restlet createInboundRoot() {
		return null;
	}

	public synchronized Restlet getInboundRoot() {
		if (inboundRoot == null) {
			inboundRoot = createInboundRoot();
		}
		return inboundRoot;
	}
}
