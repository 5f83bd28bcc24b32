// Stand-in for the admin host (edan-admin.example:8096) that PostContent calls; the real host is
// not part of this code. It serves /edan/core/v1.0/admincore/setApplicationProfile.htm (a POST:
// stores the profile JSON given as content in the form body under the id of the url, replacing an
// earlier one, and answers the stored row) and getObjects.htm (answers the rows stored for id and
// type). Rows live in memory.
// Run: java -cp "$(cat target/cp.txt)" stubs/adminhost/AdminHostStandIn.java
package adminhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdminHostStandIn {

	static final String BASE = "/edan/core/v1.0/admincore/";
	static final String PROFILE_TYPE = "application_profile";

	// type + "/" + id -> stored row
	static final Map<String, JsonObject> rows = new ConcurrentHashMap<String, JsonObject>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8096;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(BASE, AdminHostStandIn::handle);
		server.start();
		System.out.println("admin host stand-in on port " + port + BASE);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = query(ex.getRequestURI().getRawQuery());
		String call = ex.getRequestURI().getPath().substring(BASE.length());
		int status = 200;
		JsonObject reply;
		try {
			if (call.equals("setApplicationProfile.htm")) {
				if (!ex.getRequestMethod().equals("POST")) {
					throw new IllegalArgumentException("setApplicationProfile.htm takes a POST");
				}
				params.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				JsonObject row = new JsonObject();
				row.addProperty("id", required(params, "id"));
				row.addProperty("type", PROFILE_TYPE);
				row.add("content", JsonParser.parseString(required(params, "content")).getAsJsonObject());
				rows.put(PROFILE_TYPE + "/" + row.get("id").getAsString(), row);
				reply = row;
			} else if (call.equals("getObjects.htm")) {
				JsonArray found = new JsonArray();
				JsonObject row = rows.get(required(params, "type") + "/" + required(params, "id"));
				if (row != null) {
					found.add(row);
				}
				reply = new JsonObject();
				reply.addProperty("rowCount", found.size());
				reply.add("rows", found);
			} else {
				status = 404;
				reply = new JsonObject();
				reply.addProperty("error", "no such call: " + call);
			}
		} catch (RuntimeException e) {
			status = 400;
			reply = new JsonObject();
			reply.addProperty("error", e.getMessage());
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String required(Map<String, String> params, String name) {
		String v = params.get(name);
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return v;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
