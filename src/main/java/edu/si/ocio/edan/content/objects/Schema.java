/*
 * Bundles a JSON schema, a JSON example and a map of String keys to FieldProperty settings; all
 * three start empty rather than null. Each setter replaces the stored reference outright, so
 * passing null makes the matching getter return null.
 */
package edu.si.ocio.edan.content.objects;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Schema {

    public JsonObject getSchema() {
        return schema;
    }

    public void setSchema(JsonObject schema) {
        this.schema = schema;
    }

    public Map<String, FieldProperty> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, FieldProperty> properties) {
        this.properties = properties;
    }

    JsonObject schema = new JsonObject();

    public JsonObject getExample() {
        return example;
    }

    public void setExample(JsonObject example) {
        this.example = example;
    }

    JsonObject example = new JsonObject();

    Map<String, FieldProperty> properties = new HashMap<String, FieldProperty>();
}
