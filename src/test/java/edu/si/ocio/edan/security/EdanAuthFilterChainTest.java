/*
 * Runs the three auth filters, in order, inside an embedded Jetty in front of an echo servlet, and
 * drives signed requests through them with ApiRequest and a raw HttpURLConnection. startChain
 * seeds two application_profile rows, builds ApplicationProfiles from the database and gives them
 * to the nonce filter before the server starts. The tests then check that correctly signed GET and
 * POST requests reach the endpoint with a filled requestMap. They also check that wrong secrets,
 * unknown apps, replayed nonces and a missing X-AppId get a 401 JSON body. The data source, server
 * and base url are static and shared by every test in the class.
 */
package edu.si.ocio.edan.security;

import static org.junit.Assert.*;

import com.Ostermiller.util.Base64;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Config_MySql_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;
import edu.si.ocio.edan.repo.identity.SimpleSHA1;
import edu.si.ocio.edan.util.api.ApiRequest;
import edu.si.ocio.edan.util.dao.GlobalEdanConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The three filters in an embedded Jetty, in order, with the profiles loaded from the EDAN_CM
 * application_profile rows of the database named in /edan/config/prop.prop (stubs/setup.sh).
 */
public class EdanAuthFilterChainTest {

	/**
	 * The app id and ASCII secret used for the ordinary signing cases.
	 */
	static final String APP = "SECURITY_TEST_APP", SECRET = "security-test-secret";
	/**
	 * A second profile whose secret contains accented characters.
	 */
	static final String UTF8_APP = "SECURITY_TEST_APP_UTF8", UTF8_SECRET = "sécurité-clé";
	/**
	 * ds is also used at the end to count database threads.
	 */
	static BasicDataSource ds;
	static Server server;
	/**
	 * The scheme, host and the port Jetty actually bound, filled in after start.
	 */
	static String base;

	/** The endpoint the rest of the service would be: echoes the auth attribute and the signed headers. */
	public static class Endpoint extends HttpServlet {
		/**
		 * Echoes the request map the filters built along with the three signing headers, so a test
		 * can resend the exact values of a request that passed.
		 */
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			EdanAuthRequest auth = (EdanAuthRequest) req.getAttribute("EdanAuthRequest");
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("requestMap", auth.getRequestMap());
			for (String h : new String[] { "X-Nonce", "X-RequestDate", "X-AuthContent" }) body.put(h, req.getHeader(h));
			res.setContentType("application/json;charset=UTF-8");
			res.getWriter().write(new Gson().toJson(body));
		}
	}

	@BeforeClass
	public static void startChain() throws Exception {
		// The database settings come from the same config file used for the prefix key below.
		GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
		ds = new BasicDataSource();
		ds.setUrl("jdbc:mysql://" + ec.getDatabaseurl() + ":3306/" + ec.getDbname());
		ds.setUsername(ec.getDbuser());
		ds.setPassword(ec.getDbpassword());
		Config_MySql_Impl dao = new Config_MySql_Impl();
		// Ids for the seeded rows come from an IdFactoryImpl built with the configured prefix key.
		dao.setIdFactory(new IdFactoryImpl(ec.getPrefixkey()));
		dao.setDataSource(ds);
		// Seeds both profiles as EDAN_CM application_profile rows whose url is the app id in lower
		// case and whose content is the profile serialized by Gson.
		for (String[] app : new String[][] { { APP, SECRET }, { UTF8_APP, UTF8_SECRET } }) {
			ApplicationProfile p = new ApplicationProfile();
			p.setApplicationId(app[0]);
			p.setSecretKey(app[1]);
			p.setName("Security test");
			RowObject row = new RowObject();
			row.setAppId("EDAN_CM");
			row.setType("application_profile");
			row.setUrl(app[0].toLowerCase());
			row.setContent(new Gson().toJson(p));
			dao.addContentRow(row); // a row left by an earlier run makes this a no-op (INSERT IGNORE)
		}

		// The profiles must be seeded before init, because init loads them through the DAO.
		ApplicationProfiles profiles = new ApplicationProfiles();
		profiles.setContentDao(dao);
		profiles.init();
		EdanAuthNonceFilter nonceFilter = new EdanAuthNonceFilter();
		nonceFilter.setProfiles(profiles);

		// Port 0 lets Jetty pick any free port, which is read back after start into base.
		server = new Server(0);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/");
		// The filters apply to REQUEST dispatches only and run in the order they are added:
		// EdanAuthRequestFilter, then the nonce filter, then EdanAuthFilterFinal.
		EnumSet<DispatcherType> req = EnumSet.of(DispatcherType.REQUEST);
		ctx.addFilter(EdanAuthRequestFilter.class, "/*", req);
		// The nonce filter is added as an instance so it keeps the profiles set above, whereas
		// Jetty creates the other two from their classes.
		ctx.addFilter(new FilterHolder(nonceFilter), "/*", req);
		ctx.addFilter(EdanAuthFilterFinal.class, "/*", req);
		ctx.addServlet(new ServletHolder(new Endpoint()), "/*");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopChain() throws Exception {
		server.stop();
	}

	/** A request as a client library would send it; returns the status and the body. */
	static Object[] send(String method, String path, Map<String, String> headers, String form) throws IOException {
		// Each header in the map is set as given, with nothing signed here; the caller supplies
		// any signature.
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
		// A non-null form turns the request into a url-encoded body written as UTF-8.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
		}
		int code = c.getResponseCode();
		// For codes of 400 and above the body is read from the error stream, because
		// getInputStream throws for them; either way the body must parse as a JSON object.
		String body = IOUtils.toString(code < 400 ? c.getInputStream() : c.getErrorStream(), StandardCharsets.UTF_8);
		// Returns a pair of the status as an Integer and the parsed body.
		return new Object[] { code, JsonParser.parseString(body).getAsJsonObject() };
	}

	/**
	 * A rejected request must answer a JSON body with status 401 and title Unauthorized.
	 */
	static void assertUnauthorized(JsonObject body) {
		assertEquals(401, body.get("status").getAsInt());
		assertEquals("Unauthorized", body.get("title").getAsString());
	}

	@Test
	public void signedGetPassesOthersGet401() throws Exception {
		// The q=a+b in the url decodes to "a b", the same value the params list gives.
		URI uri = new URI(base + "/search?q=a+b&rows=10");
		java.util.List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "a b"), new BasicNameValuePair("rows", "10"));
		JsonObject ok = ApiRequest.doReq(uri, params, APP, SECRET).getAsJsonObject();
		JsonObject map = ok.getAsJsonObject("requestMap");
		assertEquals("a b", map.getAsJsonArray("q").get(0).getAsString());
		assertEquals(APP, map.getAsJsonArray("applicationId").get(0).getAsString());

		// A wrong secret and an app id with no profile are both refused.
		assertUnauthorized(ApiRequest.doReq(uri, params, APP, "wrong-secret").getAsJsonObject());
		assertUnauthorized(ApiRequest.doReq(uri, params, "NO_PROFILE_APP", SECRET).getAsJsonObject());
		// a secret with non-ASCII characters is signed over all its bytes
		assertEquals(UTF8_APP, ApiRequest.doReq(uri, params, UTF8_APP, UTF8_SECRET).getAsJsonObject()
				.getAsJsonObject("requestMap").getAsJsonArray("applicationId").get(0).getAsString());
		// This secret differs from the stored one only in the accent on its last letter, and it
		// must be refused.
		assertUnauthorized(ApiRequest.doReq(uri, params, UTF8_APP, "sécurité-clè").getAsJsonObject());

		// Resends the nonce, date and signature of the accepted request unchanged; a second use of
		// the same nonce must be refused.
		Map<String, String> replay = new LinkedHashMap<String, String>();
		replay.put("X-AppId", APP);
		for (String h : new String[] { "X-Nonce", "X-RequestDate", "X-AuthContent" }) replay.put(h, ok.get(h).getAsString());
		Object[] replayed = send("GET", "/search?q=a+b&rows=10", replay, null);
		assertEquals(401, replayed[0]);
		assertUnauthorized((JsonObject) replayed[1]);

		// Without X-AppId the same headers are refused as well.
		replay.remove("X-AppId");
		Object[] noAppId = send("GET", "/search?q=a+b&rows=10", replay, null);
		assertEquals(401, noAppId[0]);
		assertUnauthorized((JsonObject) noAppId[1]);
	}

	@Test
	public void postWithEncodedRequestFillsRequestMap() throws Exception {
		String query = "q=x%20y&fq=type%3Aa&fq=type%3Ab";
		// nanoTime keeps the nonce distinct from earlier runs, while the fixed date is simply part
		// of the signed string.
		String nonce = "7_" + System.nanoTime(), date = "01-02-2024 10:00:00";
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("X-AppId", APP);
		headers.put("X-Nonce", nonce);
		headers.put("X-RequestDate", date);
		// The signature is SHA1plusBase64 over nonce, query, date and secret joined by newlines,
		// where the query is the still url-encoded string that goes inside encodedRequest.
		headers.put("X-AuthContent", SimpleSHA1.SHA1plusBase64(nonce + "\n" + query + "\n" + date + "\n" + SECRET));
		// The query is Base64-encoded into the encodedRequest field and then url-encoded for the
		// form. The chain must undo both layers, so q becomes "x y" and fq keeps both values in
		// order.
		Object[] res = send("POST", "/search", headers, "encodedRequest=" + URLEncoder.encode(Base64.encode(query), "UTF-8"));
		assertEquals(200, res[0]);
		JsonObject map = ((JsonObject) res[1]).getAsJsonObject("requestMap");
		assertEquals("x y", map.getAsJsonArray("q").get(0).getAsString());
		assertEquals(2, map.getAsJsonArray("fq").size());
		assertEquals("type:a", map.getAsJsonArray("fq").get(0).getAsString());
		assertEquals("type:b", map.getAsJsonArray("fq").get(1).getAsString());
		assertEquals(APP, map.getAsJsonArray("applicationId").get(0).getAsString());
	}

	@Test
	public void doReqSignsWithTheProfileFromTheDatabase() throws Exception {
		// This overload takes no secret, so the signing secret must come from the profile rows in
		// the database.
		JsonObject res = ApiRequest.doReq(new URI(base + "/search?q=cats"), "q=cats", APP);
		assertEquals("cats", res.getAsJsonObject("requestMap").getAsJsonArray("q").get(0).getAsString());

		// the profiles' connections are given back after each call
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		// Three more calls must add fewer than three server threads, which would not hold if each
		// call kept its own connection open.
		String threads = "select count(*) from information_schema.PROCESSLIST";
		int before = jdbc.queryForObject(threads, Integer.class);
		for (int i = 0; i < 3; i++) ApiRequest.doReq(new URI(base + "/search?q=cats"), "q=cats", APP);
		assertTrue(jdbc.queryForObject(threads, Integer.class) < before + 3);
	}
}
