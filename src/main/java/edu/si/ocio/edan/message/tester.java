/*
 * Sends one fixed query-like string to a test topic through a ProduceMessage built with the
 * default bootstrap server, then closes the producer. It also carries copies of SyncCheck's facet
 * and count fetch helpers, which main does not use.
 */
package edu.si.ocio.edan.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class tester {

	public static void main(String[] args) throws Exception {

		final ProduceMessage p = new ProduceMessage();
		// A no-op, since the constructor already created the producer and init skips when one
		// exists.
		p.init();
		final String topic = "core_index_processor_test";
		String add = "+AND+type:ead_component*";
		// The message sent is "hash:1*+AND+type:ead_component*". sendMessage blocks until Kafka
		// acknowledges it or throws KafkaException.
		p.sendMessage(topic, "hash:1*" + add);
		p.destroy();

	}
	
	public static JsonArray fetchfile(String url) throws IOException, JSONException {
		
		String content = IOUtils.toString(new URL(url));
	
		JsonParser p = new JsonParser();
		JsonObject j = p.parse(content).getAsJsonObject();
		// Same facet path and null behavior as SyncCheck.fetchfile.
		return j.get("facet_counts").getAsJsonObject().get("facet_fields").getAsJsonObject().get("type").getAsJsonArray();
	}

	public static int fetchCount(String url) throws IOException, JSONException {
	
		String content = IOUtils.toString(new URL(url));
		
		JsonParser p = new JsonParser();
		JsonObject j = p.parse(content).getAsJsonObject();
		// Same numFound read as SyncCheck.fetchCount.
		return j.get("response").getAsJsonObject().get("numFound").getAsInt();
	}

}
