package edu.si.ocio.edan.content.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends requests to the EDAN admin host and returns the parsed JSON reply.
 */
public class PostContent {

	private static String HOST = "edan-admin.example:8096/edan/core/v1.0/admincore";
	
	public static JsonObject getObjects(String id, String type) {
		JsonObject jresponse = null;
		try {
			URI uri = new URIBuilder().setScheme("http").setHost(HOST)
					.setPath("/getObjects.htm").setParameter("applicationId", "OBJECTS_APP_ID_PLACEHOLDER")
					.setParameter("id", id)
					.setParameter("type", type).build();
			jresponse = doReq(new HttpGet(uri));
		} catch (Exception e) {
			// Any failure, in building the URI or in the request, returns an empty object with no
			// "code" member.
			jresponse = new JsonObject();
		}
		
		return jresponse;
	}
	
	/**
	 * Reads the whole body, parses it as a JSON object and adds the HTTP status as "code",
	 * overwriting any "code" the body had. A body that is not a JSON object throws. The client,
	 * and with it the connection, is closed once the body is read.
	 */
	public static JsonObject doReq(HttpUriRequest request) throws Exception {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpResponse response = client.execute(request);

		int status = response.getStatusLine().getStatusCode();

		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));

		// Lines are joined without separators; this is harmless for JSON because line breaks
		// between tokens are whitespace.
		StringBuffer result = new StringBuffer();
		String line = "";
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		client.close();

		JsonParser parser = new JsonParser();

		JsonObject jresponse = parser.parse(result.toString())
				.getAsJsonObject();

		jresponse.add("code", new JsonPrimitive(status));

		return jresponse;
	}
	
	/***
	 * setAppProfile
	 * 
	 * Creates or Updates an application profile in EDAN
	 * 
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static JsonObject setAppProfile(String id, String content)
			throws Exception {
		// The serialized profile, secret key included, travels in the POST body, not in the url.
		URI uri = new URIBuilder().setScheme("http").setHost(HOST)
				.setPath("/setApplicationProfile.htm")
				.setParameter("applicationId", "ADMIN_APP_ID_PLACEHOLDER")
				.setParameter("id", id).build();
		HttpPost post = new HttpPost(uri);
		post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("content", content)), "UTF-8"));

		return doReq(post);
	}

}
