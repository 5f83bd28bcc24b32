/*
 * Validates JSON text against a JSON Schema also given as text, parsing both with Jackson and
 * checking with the json-schema-validator library.
 */
package edu.si.ocio.edan.content.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

public class JsonValidation {

	
	/**
	 * Any failure, including unparsable content or schema, gives false, so false does not tell
	 * invalid data from a bad schema.
	 */
	public static boolean validate(String jsonContent, String jsonSchema) {
		try {
			JsonSchemaFactory factory = JsonSchemaFactory.byDefault();

			ObjectMapper mapper = new ObjectMapper();

			JsonNode content = mapper.readTree(jsonContent);

			JsonNode schemaNode = mapper.readTree(jsonSchema);

			JsonSchema schema = factory.getJsonSchema(schemaNode);
			
			return schema.validInstance(content);

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parse and schema errors propagate here; the result is the library's ProcessingReport, typed
	 * as Object.
	 */
	public static Object validateWithReport(String jsonContent, String jsonSchema) throws Exception {
			JsonSchemaFactory factory = JsonSchemaFactory.byDefault();

			ObjectMapper mapper = new ObjectMapper();

			JsonNode content = mapper.readTree(jsonContent);

			JsonNode schemaNode = mapper.readTree(jsonSchema);

			JsonSchema schema = factory.getJsonSchema(schemaNode);
			
			return schema.validate(content);
		
	}

	
}
