/*
 * Checks the JSON helpers around content rows: each Gson serializer's view of one sample
 * RowObject, rebuilding a row list as JSON, converting RowObjectJson back to RowObject, flattening
 * JSON into key paths, and validating content against a JSON schema. The sample row's content has
 * a title, a subType and a page object, so each view's choice of keys can be tested.
 */
package edu.si.ocio.edan.content.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectJson;
import edu.si.ocio.edan.core.objects.RowObjectList;

public class JsonRowsTest {

	/**
	 * Content is stored as JSON text; the full view must turn it into a nested object, as the
	 * content.title check shows.
	 */
	private static RowObject row() {
		RowObject r = new RowObject();
		r.setId("dbe-1454345295836-1454345298923-0");
		r.setAppId("TEST");
		r.setType("ogmt");
		r.setUrl("ogmt:1");
		r.setStatus(1);
		r.setPublicSearch(true);
		r.setContent("{\"title\":\"t\",\"subType\":\"page\",\"page\":{\"a\":1}}");
		return r;
	}

	/**
	 * Registers the given serializer for RowObject and serializes with that declared type, so the
	 * serializer rather than Gson's field reflection writes the tree.
	 */
	private static JsonObject serialize(Object serializer, RowObject r) {
		Gson gson = new GsonBuilder().registerTypeAdapter(RowObject.class, serializer).create();
		return gson.toJsonTree(r, RowObject.class).getAsJsonObject();
	}

	@Test
	public void serializersWriteTheirOwnViews() {
		JsonObject full = serialize(new RowObjectSerializer(), row());
		assertEquals("TEST", full.get("appId").getAsString());
		assertEquals(1, full.get("status").getAsInt());
		assertEquals("t", full.getAsJsonObject("content").get("title").getAsString());

		// The public view leaves out appId and status.
		JsonObject pub = serialize(new PublicRowObjectSerializer(), row());
		assertFalse(pub.has("appId"));
		assertFalse(pub.has("status"));

		JsonObject content = serialize(new ContentSerializer(), row());
		assertFalse(content.has("subType"));
		assertEquals("dbe-1454345295836-1454345298923-0", content.get("id").getAsString());

		// The object group view drops the page object from content.
		assertFalse(serialize(new OgmtGroupSerializer(), row()).getAsJsonObject("content").has("page"));

		RowObjectList list = new RowObjectList();
		list.setRows(Arrays.asList(row()));
		list.setRowCount(7);
		// rowCount keeps the value set, 7, rather than counting the one row.
		JsonObject rebuilt = RowObjectsBuilder.rebuildContentJson(list);
		assertEquals(7, rebuilt.get("rowCount").getAsInt());
		assertEquals("ogmt:1", rebuilt.getAsJsonArray("rows").get(0).getAsJsonObject().get("url").getAsString());
	}

	@Test
	public void convertCopiesRowFieldsAndContentText() {
		RowObjectJson json = new Gson().fromJson("{\"id\":\"i\",\"url\":\"u\",\"type\":\"t\",\"linkedId\":\"l\",\"title\":\"x\",\"status\":2,\"publicSearch\":true,\"content\":{\"k\":\"v\"}}", RowObjectJson.class);
		List<RowObject> rows = ConvertRowObjectJson.convert(Arrays.asList(json));
		RowObject r = rows.get(0);
		assertEquals("i|u|t|l|x|2|true", r.getId() + "|" + r.getUrl() + "|" + r.getType() + "|" + r.getLinkedId() + "|" + r.getTitle() + "|" + r.getStatus() + "|" + r.isPublicSearch());
		// Content is compared as parsed JSON, so key order and spacing in the text do not matter.
		assertEquals(new JsonParser().parse("{\"k\":\"v\"}"), new JsonParser().parse(r.getContent()));
	}

	@Test
	public void keyIndexerFlattensPathsSkippingEmptyNullAndLongValues() {
		// With limit 10 the 10-character value under g is skipped. Strings in an array are listed
		// under the array's path, and an object inside extends the path, giving b.c and b.c.d.
		// Empty and null values leave no key.
		Map<String, List<String>> keys = new JsonKeyIndexer(10).getMapKeys(
				"{\"a\":\"x\",\"b\":{\"c\":[\"1\",\"2\",{\"d\":\"y\"}]},\"e\":\"\",\"f\":null,\"g\":\"0123456789\"}");
		assertEquals(Arrays.asList("x"), keys.get("a"));
		assertEquals(Arrays.asList("1", "2"), keys.get("b.c"));
		assertEquals(Arrays.asList("y"), keys.get("b.c.d"));
		assertFalse(keys.containsKey("e"));
		assertFalse(keys.containsKey("f"));
		assertFalse(keys.containsKey("g"));
	}

	@Test
	public void validationChecksContentAgainstSchema() throws Exception {
		String schema = "{\"type\":\"object\",\"required\":[\"title\"],\"properties\":{\"title\":{\"type\":\"string\"}}}";
		assertTrue(JsonValidation.validate("{\"title\":\"t\"}", schema));
		assertFalse(JsonValidation.validate("{\"title\":1}", schema));
		// Unparsable content gives false rather than an exception.
		assertFalse(JsonValidation.validate("{not json", schema));
		// The report for a missing required key names that key.
		assertTrue(JsonValidation.validateWithReport("{}", schema).toString().contains("title"));
	}
}
