/*
 * Stand-in for Restlet's org.restlet.routing.Router (Restlet is not on Maven Central), which
 * solr-core loads when it creates a core. Solr serves its REST paths through its own request
 * handlers, so nothing is routed through it.
 */
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Restlet;

public class Router extends Restlet {

	public Router() {
		super();
	}

	public Router(Context context) {
		super(context);
	}
}
