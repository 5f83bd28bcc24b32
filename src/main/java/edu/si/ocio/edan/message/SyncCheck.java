/*
 * Compares two Solr search endpoints and reports whether their document counts agree.
 * runSyncCounts, the only routine main runs, reads per-type counts from the first endpoint's type
 * facet. For each type it asks the second endpoint for numFound on that type, printing matches to
 * stdout and mismatches to stderr with the difference. runSyncIds loads the id sets of one type
 * from both endpoints and removes the second set's ids from the first. All responses are fetched
 * over HTTP and parsed with Gson.
 */
package edu.si.ocio.edan.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class SyncCheck {

	public static void main(String[] args) throws Exception {

		runSyncCounts();

	}
	public static void runSyncIds() throws Exception{
		// rows=10000 caps each fetch, so an endpoint with more matching documents returns only the
		// first 10000 ids.
		Set<String> content = fetchIds("http://service-host.example:9010/solr/content_objects/select?json.nl=arrarr&wt=json&q=type:ead_collection&rows=10000&fl=id");
		Set<String> content1 = fetchIds("http://service-host.example:9110/solr/search/content?json.nl=arrarr&wt=json&q=type:ead_collection&rows=10000&fl=id");
		System.out.println(content.size());
		System.out.println(content1.size());
		
		// Afterwards, content holds only the ids found on the first endpoint and missing from the
		// second.
		for(String s :content1){
			content.remove(s);
		}
		
	}
	public static void runSyncCounts() throws Exception{
		// json.nl=arrarr returns each facet entry as a [value, count] array. facet.limit=-1
		// includes every type, and mincount=1 drops types with no documents.
		JsonArray content = fetchfile("http://service-host.example:9010/solr/content_objects/select?json.nl=arrarr&wt=json&q=*:*&rows=0&facet=true&facet.field=type&facet.limit=-1&facet.mincount=1");
		for(JsonElement e:content){
			JsonArray ea = e.getAsJsonArray();
			String type  = ea.get(0).getAsString();
			int val  = ea.get(1).getAsInt();
			// Only the numFound of this response is used. The type is placed into the query as-is.
			int rc = fetchCount("http://service-host.example:9110/solr/search/content?json.nl=arrarr&wt=json&q=type:"+type+"&rows=0&facet=true&facet.field=type&facet.limit=-1&facet.mincount=1");
			if(val == rc){
				System.out.println("SYNCED--"+type+":"+val + ":" +rc +":" + (val == rc) );
			} else {
				// For example, 120 documents here and 100 there prints "type:120:100:false:20",
				// the last number being this endpoint's count minus the other's.
				System.err.println(type+":"+val + ":" + rc +":" + (val == rc) + ":" +(val-rc));
			}
		}		
	}
	public static JsonArray fetchfile(String url) throws IOException, JSONException {
	
		String content = IOUtils.toString(new URL(url));
		
		JsonParser p = new JsonParser();
		JsonObject j = p.parse(content).getAsJsonObject();
		// Walks facet_counts → facet_fields → type. If any level is missing, Gson returns null and
		// the call chain throws NullPointerException.
		return j.get("facet_counts").getAsJsonObject().get("facet_fields").getAsJsonObject().get("type").getAsJsonArray();
	}
	
	public static Set<String> fetchIds(String url) throws IOException, JSONException {
		
		String content = IOUtils.toString(new URL(url));
		
		JsonParser p = new JsonParser();
		JsonObject j = p.parse(content).getAsJsonObject();
		// Each doc must have an "id" field. Duplicate ids collapse in the set.
		JsonArray docs =j.get("response").getAsJsonObject().get("docs").getAsJsonArray();
		Set<String> ids = new HashSet<String>();
		for(JsonElement doc:docs){
			JsonObject jdoc = doc.getAsJsonObject();
			ids.add(jdoc.get("id").getAsString());
		}
		return ids;
	}
	public static int fetchCount(String url) throws IOException, JSONException {
		
		String content = IOUtils.toString(new URL(url));
		
		JsonParser p = new JsonParser();
		JsonObject j = p.parse(content).getAsJsonObject();
		// numFound is the total number of matches, even though rows=0 returns no documents.
		return j.get("response").getAsJsonObject().get("numFound").getAsInt();
	}

}
