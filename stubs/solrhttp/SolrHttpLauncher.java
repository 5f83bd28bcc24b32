// Stand-in for the Solr servers the programs reach on solr-host.example / service-host.example:
// a launcher of our own (no registry serves one) that runs Solr 6.6.6 from solr-core in one
// Jetty 9.3 with SolrDispatchFilter at /solr and four connectors on 127.0.0.1 (9000, 9010, 9020,
// 9110), since one Solr home can't be opened by two servers.
// Usage: java -Dsolr.solr.home=<copy of src/main/solr> solrhttp.SolrHttpLauncher [port ...]
package solrhttp;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.solr.servlet.SolrDispatchFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class SolrHttpLauncher {

	/** Answers what SolrDispatchFilter passes on (a filter needs a servlet under it). */
	public static class NotFound extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Not found: " + req.getRequestURI());
		}
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("solr.solr.home") == null) {
			throw new IllegalStateException("set -Dsolr.solr.home");
		}
		String[] ports = args.length > 0 ? args : new String[] { "9000", "9010", "9020", "9110" };
		Server server = new Server();
		for (String p : ports) {
			ServerConnector c = new ServerConnector(server);
			c.setHost("127.0.0.1");
			c.setPort(Integer.parseInt(p));
			server.addConnector(c);
		}
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/solr");
		ctx.addFilter(SolrDispatchFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(NotFound.class, "/");
		server.setHandler(ctx);
		server.setStopAtShutdown(true);
		server.start();
		System.out.println("Solr home " + System.getProperty("solr.solr.home") + " at /solr on 127.0.0.1 ports " + String.join(", ", ports));
		server.join();
	}
}
