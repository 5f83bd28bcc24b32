/*
 * Stand-in for Restlet's org.restlet.Restlet (Restlet is not on Maven Central), the base of
 * Application and Router that solr-core loads when it creates a core: a context and a
 * started/stopped state.
 */
package org.restlet;

public abstract class Restlet {

	private Context context;
	private volatile boolean started;

	public Restlet() {
		this(null);
	}

	public Restlet(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public synchronized void start() throws Exception {
		started = true;
	}

	public synchronized void stop() throws Exception {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
