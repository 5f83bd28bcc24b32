/*
 * Holds static string helpers: parsing JSON into an object, turning Solr facet results or
 * facet-count maps into JSON with classic names restored through
 * EdanClassicParamUtils.lookupFacetReverse, slugging text for URLs, and hashing rows or URLs into
 * identifiers. Content hashes go through SHA1 and then convertToHex, while makeDocSignature2
 * serializes a row and passes it to Hash.md5. The only shared state is the logger.
 */
package edu.si.ocio.edan.util.string;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import edu.si.ocio.edan.content.utils.EdanClassicParamUtils;
import edu.si.ocio.edan.content.utils.RowObjectSignatureSerializer;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.repo.identity.Hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.response.FacetField;

/**
 * 
 * Description: some string utils
 *
 */
public class StringUtils {
	protected static Logger logger = Logger.getLogger(StringUtils.class);

	/**
	 * Parses incoming json; returns an empty object if it is not a json object
	 * @param data
	 * @return
	 */
	public static JsonObject processJson(String data) {
		// A well-formed array, string or number also falls through to the empty object; only a
		// syntax error is logged.
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(data);
			if (element instanceof JsonObject) {
				return (JsonObject) element;
			}
		} catch (JsonSyntaxException e) {
			logger.error(e.toString());
		}

		return new JsonObject();
	}
	
	  public static JsonObject convertClassicFacetsJsonObject(Map<String,Integer> fqmap) {
		    JsonObject ffnv = new JsonObject();
		      for (Map.Entry<String, Integer> e : fqmap.entrySet()) { 
		        String name = e.getKey();
		        // Example: key "a:b:c" gives nameParts[0] "a" and the property name
		        // lookupFacetReverse("a") + ":b:c"; a key with no colon is mapped whole, and
		        // counts are copied unchanged.
		        String[] nameParts = e.getKey().split(":");
		        //need to reverse map this
		        String replace_name = EdanClassicParamUtils.lookupFacetReverse(nameParts[0]);
		        // Only the text before the first colon is reverse-mapped and replaced.
		        name =  replace_name + name.substring(nameParts[0].length());
		        ffnv.addProperty(name, e.getValue());
		      }
		    return ffnv;
		  }
	
	// returns the data unchanged; type is not used
	public static String sanitizeURL(String type, String data) {
		return data;
	}
	/**
	 * Builds a lowercase dash-separated slug. Example: "Hello, World!" becomes "hello  world "
	 * once punctuation turns to spaces, "hello--world-" once spaces turn to dashes, "hello-world-"
	 * once dash runs collapse, and "hello-world" after edge trimming.
	 */
	public static String sanitizeURL(String data) {
		 data = data.toLowerCase();
		 data = data.replaceAll("\\p{P}", " ");
		 data = data.replace(" ", "-");
		 // Runs of dashes must collapse first, because removeStart and removeEnd strip only one
		 // dash from each end.
		 data = data.replaceAll("(-)(\\1)+", "$1");
		 data = org.apache.commons.lang3.StringUtils.removeStart(data, "-");
		 data = org.apache.commons.lang3.StringUtils.removeEnd(data, "-");
		 
		return data;
	}
	
	/**
	 * Returns the SHA-1 digest of the UTF-8 bytes of text as 40 lowercase hex characters.
	 */
	private static String SHA1(String text)
		    throws NoSuchAlgorithmException, UnsupportedEncodingException  
		    {
		        MessageDigest md = MessageDigest.getInstance("SHA-1");
		        byte[] sha1hash = new byte[40];
		        md.update(text.getBytes("UTF-8"));
		        sha1hash = md.digest();
		        String returnEncode = convertToHex(sha1hash);
		        return returnEncode;
		    }
	
	 private static String convertToHex(byte[] data) { 
	        StringBuffer buf = new StringBuffer();
	        for (int i = 0; i < data.length; i++) { 
	            // Each byte yields two digits, high nibble first; the mask drops bits left by sign
	            // extension. Example: byte 0xAF gives 'a' then 'f'.
	            int halfbyte = (data[i] >>> 4) & 0x0F;
	            int two_halfs = 0;
	            do { 
	                if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                    buf.append((char) ('0' + halfbyte));
	                else 
	                    buf.append((char) ('a' + (halfbyte - 10)));
	                // The body runs twice per byte, since two_halfs tests as 0 and then 1.
	                halfbyte = data[i] & 0x0F;
	            } while(two_halfs++ < 1);
	        } 
	        return buf.toString();
	    } 
	
	  
	/**
	 * Convert a list of Solr Facet Fields to JsonObject
	 * @param ff
	 * @return JsonObject
	 */
	public static JsonObject convertFacetsJsonObject(List<FacetField> ff) {
		// Output shape is {"field": [["value", count], ...]} in list order; a null list gives an
		// empty object.
		JsonObject ffnv = new JsonObject();
		if( ff != null ) {
			for (FacetField f : ff) {
					JsonArray fnv = new JsonArray();
					List<FacetField.Count> lc = f.getValues();
					for (FacetField.Count c : lc) {
						JsonArray nv = new JsonArray();
						nv.add(new JsonPrimitive(c.getName()));
						nv.add(new JsonPrimitive(c.getCount()));
						fnv.add(nv);
					}
					ffnv.add(f.getName(), fnv);
			}
		}
		return ffnv;
	}
	
	/**
	 * Convert a list of Solr Facet Fields to JsonObject, with names reverse mapped
	 * @param ff
	 * @return JsonObject
	 */
	public static JsonObject convertClassicFacetsJsonObject(List<FacetField> ff) {
		JsonObject ffnv = new JsonObject();
		if( ff != null ) {
			for (FacetField f : ff) {
					JsonArray fnv = new JsonArray();
					List<FacetField.Count> lc = f.getValues();
					for (FacetField.Count c : lc) {
						JsonArray nv = new JsonArray();
						nv.add(new JsonPrimitive(c.getName()));
						nv.add(new JsonPrimitive(c.getCount()));
						fnv.add(nv);
					}
					// Unlike convertFacetsJsonObject, the field name is reverse-mapped; fields
					// that map to the same name keep only the last one added.
					String name = EdanClassicParamUtils.lookupFacetReverse(f.getName());
					ffnv.add(name, fnv);
			}
		}
		return ffnv;
	}
	
	/**
		 * Generate an identifier for a document using its content
		 * @param r
		 * @return String
		 */
		public static String makeContentHash(RowObject r) {
			
			String text;
			// getLinkedId must be non-null. Example: type "t", url "u" and linked id "7" hash the
			// text "t:u:7", while an empty linked id hashes "t:u".
			if (r.getLinkedId().length()>0) {
				text = r.getType()+":"+r.getUrl()+":"+r.getLinkedId();
			} else {
				text = r.getType()+":"+r.getUrl();
			}
			try
			{
				return SHA1(text);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If hashing fails the unhashed text itself is returned, so the identifier is not
			// always hex.
			return text;
		}
		
		/**
		 * Hashes the URL string exactly as given; on failure the URL itself is returned unhashed.
		 */
		public static String makeContentHashFullyQualifiedUrl(String url) {
			
				System.out.println(url);
			try
			{
				return SHA1(url);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return url;
		}
		
	/**
	 * Generate a signature for a row
	 *
	 * @param row
	 * @return
	 */
	public static String makeDocSignature2(RowObject row){
	    // The signature covers only what RowObjectSignatureSerializer writes for the row, so
	    // changing that serializer changes every signature.
	    Gson gson = new GsonBuilder().registerTypeAdapter(RowObject.class, new RowObjectSignatureSerializer()).create();
	    return Hash.md5(gson.toJson(row));
	  }
	  
}
