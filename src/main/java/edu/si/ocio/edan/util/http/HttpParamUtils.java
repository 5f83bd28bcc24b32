package edu.si.ocio.edan.util.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.content.utils.EdanClassicParamUtils;
import edu.si.ocio.edan.util.escape.EscapeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * performs data validation on HTTP request parameters and returns
 * desired formats
 */
public class HttpParamUtils {

  /**
   * Each key maps to an array of values; the single-value getters accept only one-element arrays.
   */
  private Map<String, String[]> requestMap = new HashMap<String, String[]>();
  
  /**
   * initializes Http params wrapper
   */
  public HttpParamUtils(Map<String, String[]> requestPmap) {
    // Copies the entries, so later key changes in the caller's map are not seen here; the value
    // arrays themselves are shared.
    requestMap.putAll(requestPmap);
  }
  
  public boolean hasKey(String key) {
    return requestMap.containsKey(key);
  }
  
  /**
   * returns integer parameter
   * @param fld
   * @param def
   * @return
   */
  public int getInt(String fld, int def) {
    // A key sent more than once, or a value that is not a plain integer such as "2.5" or "",
    // yields def rather than a guess.
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    }
    try {
      return Integer.parseInt(fldVal[0]);
    } catch(NumberFormatException nfe) {
      return def;
    }     
  }
  
  /**
   * takes a map of parameters and completely remaps typical collections request
   * This map is cleaned such that request parameters from the subdomain are
   * appropriately transformed to the core
   * @return
   */
  public ModifiableSolrParams reMaptoSolrParam(Map<String, String[]> overrides, String profile) {
    ModifiableSolrParams parameters = new ModifiableSolrParams();
    Map<String, String[]> profiledMap = new HashMap<String, String[]>();
    profiledMap.putAll(requestMap);
    // Overrides are applied after the request values, so an override wins for the same key.
    profiledMap.putAll(overrides);
    // For the sia01 profile qt is forced after the overrides, so even an override cannot change
    // it. profile must be non-null.
    if(profile.equals("sia01")) {
      profiledMap.put("qt", new String[] {"/sia_scopedWS"});
    }
    // Replaces this instance's map, so later getters and reMaptoList see the converted parameters,
    // not the original request.
    requestMap = EdanClassicParamUtils.convertRequest(profiledMap, profile);
    @SuppressWarnings({ "rawtypes", "unchecked" })
    Iterator it = requestMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry) it.next();
      String key = (String) pairs.getKey();
      Object valo = pairs.getValue();
      if(valo instanceof String) {
        parameters.add(key, valo.toString());
      } else {
        String[] values = (String[])valo;
        // Each array element becomes a separate value, so multi-valued keys keep all their values.
        for(String value : values) {
          parameters.add(key, value);
        }
      }
    }
    return parameters;
  }
  
  /**
   * retrieves plain text parameter
   * @param fld
   * @param def
   * @return
   */
  public String getString(String fld, String def) {
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    } else {
      // An empty single value counts as missing and yields def.
      if(fldVal[0].equals("")) {
        return def;
      } else {
        return fldVal[0];
      }
    }
    
  }
  
  /**
   * retrieves boolean values
   * @param fld
   * @param def
   * @return
   */
  public boolean getBoolean(String fld, boolean def) {
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    } else {
      if(fldVal[0].equals("")) {
        return def;
      } else {
        // Matching ignores case, so "TRUE" and "False" both work; any other text yields def.
        if(fldVal[0].toLowerCase().equals("true")){
          return true;
        } else{
          if(fldVal[0].toLowerCase().equals("false")){
            return false;
          } else { 
            return def;
          }
        }
      }
    }
    
  }
  
  /**
   * retrieves Json Object parameter
   * @param fld
   * @param def
   * @return
   */
  public Object getJsonObject(String fld, Object def) {
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    } else {
      if(fldVal[0].equals("")) {
        return def;
      } else {
        try {
          Gson gson = new GsonBuilder().create();
          // The runtime class of def chooses the type Gson builds; any parse or type failure
          // returns def.
          return gson.fromJson(fldVal[0], def.getClass());
        } catch(Exception e) {
          return def;
        }
      }
    }  
  }
  
  public JsonObject getJsonObject(String fld) {
    // A fresh empty object comes back whenever the value is missing, repeated, empty, malformed or
    // not a JSON object, so callers never get null.
    JsonObject def = new JsonObject();
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    } else {
      if(fldVal[0].equals("")) {
        return def;
      } else {
        try {        
          JsonParser parser = new JsonParser();
          return parser.parse(fldVal[0]).getAsJsonObject();
        } catch(Exception e) {
          return def;
        }
      }
    }  
  }
  
  public String[] getStringArray(String fld) {
    // Unlike the other getters, this returns null for a missing key and hands back the stored
    // array itself.
    return requestMap.get(fld);
  }
  public JsonArray getJsonArray(String fld) {
    // Returns an empty array for missing, repeated, empty or non-array input; "{}" gives [].
    JsonArray def = new JsonArray();
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    } else {
      if(fldVal[0].equals("")) {
        return def;
      } else {
        try {        
          JsonParser parser = new JsonParser();
          return parser.parse(fldVal[0]).getAsJsonArray();
        } catch(Exception e) {
          return def;
        }
      }
    }  
  }
  
  
  /**
   * retrieves integer parameter between a minimum and maximum; default response if failover
   * @param fld
   * @param min
   * @param max
   * @param def
   * @return
   */
  public int getIntMinMax(String fld, int min, int max, int def) {
    if(!requestMap.containsKey(fld)) {
      return def;
    }
    String[] fldVal = requestMap.get(fld);
    if(fldVal.length>1) {
      return def;
    }
    // Bounds are inclusive; an inverted range always yields def.
    if(min>max) {
      return def;
    }
    try {
      int returnVal = Integer.parseInt(fldVal[0]);
      if(returnVal<min||returnVal>max) {
        return def;
      } else {
        return returnVal;
      }      
    } catch(NumberFormatException nfe) {
      return def;
    }     
  }
  
  
  /**
   * converts a map of a key and a string or array of strings into a list of BasicnameValuePairs
   * @return
   */
  public List<BasicNameValuePair> reMaptoList() {
    // Produces one pair per value in map iteration order, so a key with two values yields two
    // pairs.
    @SuppressWarnings({ "rawtypes", "unchecked" })
    Iterator it = requestMap.entrySet().iterator();
    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry) it.next();
      String key = (String) pairs.getKey();
      Object valo = pairs.getValue();
      if(valo instanceof String) {
        parameters.add(new BasicNameValuePair(key, valo.toString()));
      } else {
        String[] values = (String[])valo;
        for(String value : values) {
          parameters.add(new BasicNameValuePair(key, value));
        }
      }
    }
    return parameters;
  }
  
  /**
   * takes a map of parameters and completely remaps typical collections request
   * as well as appends the parameters from the passed map
   * @return
   */
  public ModifiableSolrParams reMaptoSolrParam(Map<String, String[]> overrides) {
    ModifiableSolrParams parameters = new ModifiableSolrParams();
    // Merges the overrides into this instance's map permanently, so later getters see the
    // overridden values too.
    requestMap.putAll(overrides);
    @SuppressWarnings({ "rawtypes", "unchecked" })
    Iterator it = requestMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry) it.next();
      String key = (String) pairs.getKey();
      Object valo = pairs.getValue();
      if(valo instanceof String) {
        parameters.add(key, valo.toString());
      } else {
        String[] values = (String[])valo;
        for(String value : values) {
          parameters.add(key, value);
        }
      }
    }
    return parameters;
  }
  
  /**
   * converts a basic name value pair map into a encoded string
   * @param map
   * @return
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static String reMaptoEncodedString(Map map) {
    // Values must be String or String[]. Only values are encoded and keys go in as is: {q=[a b],
    // fq=[x, y]} gives "q=a+b&fq=x&fq=y", in map order.
    Iterator it = map.entrySet().iterator();
    List<String> parameters = new ArrayList<String>();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry) it.next();
      String key = (String) pairs.getKey();
      
      Object valo = pairs.getValue();
      if(valo instanceof String) {
        parameters.add(key+"="+EscapeUtils.escapeStringHtml(valo));
      } else {
        String[] values = (String[])valo;
        for(String value : values) {
          parameters.add(key+"="+EscapeUtils.escapeStringHtml(value));
        }
      }
    }
    return StringUtils.join(parameters, "&");
  }
  
  /**
   * Takes a list of key-values and removes a list of them if they exist
   * @param params
   * @param removeList
   * @param encode
   * @return
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static List removeOption(List params, List removeList, boolean encode) {
    // Returns "key=value" strings, not pairs; every pair whose name is in removeList is dropped.
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      if (!removeList.contains(key)) {
        if(encode) {
          paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
        } else {
          paramStub.add(key + "=" + val);
        }
      }
    }
    return paramStub;
  }
  
  /**
   * Takes a list of key-values and removes an option if it exists
   * @param params
   * @param removeOption
   * @param encode
   * @return
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static List removeOption(List params, String removeOption, boolean encode) {
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      // Every pair with this name is dropped, whatever its value.
      if (!key.equals(removeOption)) {
        if(encode) {
          paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
        } else {
          paramStub.add(key + "=" + val);
        }
      }
    }
    return paramStub;
  }
  
  /**
   * Retrieves values of a basicname value pair list as a GET string
   * @param params
   * @return
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static String encodedListFromString(List<BasicNameValuePair> params) {
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      // Values are always encoded; keys are written as is.
      paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
    }
    return StringUtils.join(paramStub, "&");
  }
  
  /**
   * Takes a list of key-values and removes an option if it exists with a specific value;
   * the start parameter is replaced by the given start if positive
   * @param params
   * @param removeOption
   * @param value
   * @param start
   * @param encode
   * @return
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static List removeOption(List params, String removeOption, String value, int start, boolean encode) {
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      // Only pairs matching both name and value are dropped; the same name with another value is
      // kept.
      if ((key.equals(removeOption)) && (val.equals(value) )) {
        // matching key and value: drop it
      } else {
        // Each existing start pair becomes "start=N" when N > 0 and is dropped otherwise; no start
        // is added if the list had none.
        if (key.equals("start")) {
          if (start > 0) {            
            paramStub.add("start=" + start);
          }
        } else {
          if(encode) {
            paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
          } else {
            paramStub.add(key + "=" + val);
          }
        }
      }
    }
    return paramStub;
  }
  
  /**
   * Takes a list of key-values and removes an option if it exists;
   * the start parameter is replaced by the given start if positive
   * @param params
   * @param removeOption
   * @param start
   * @param encode
   * @return
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static List removeOption(List params, String removeOption, int start, boolean encode) {
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      // The name match is checked first, so removing "start" drops it even when start is positive.
      if ((key.equals(removeOption))) {
        // matching key: drop it
      } else {
        // As in the value-matching variant, start is rewritten when positive, dropped otherwise
        // and never added.
        if (key.equals("start")) {
          if (start > 0) {            
            paramStub.add("start=" + start);
          }
        } else {
          if(encode) {
            paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
          } else {
            paramStub.add(key + "=" + val);
          }
        }
      }
    }
    return paramStub;
  }
  
  /**
   * Retrieve values of a specific option from a list
   * @param params
   * @param Option
   * @param encode
   * @return
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static List returnOption(List params, String Option, boolean encode) {
    List<String> paramStub = new ArrayList<String>();
    for (Iterator i = params.iterator(); i.hasNext(); ) {
      BasicNameValuePair pair = (BasicNameValuePair)i.next();
      Object key = pair.getName();
      Object val = pair.getValue();
      // Keeps only pairs with exactly this name, in list order; two fq pairs give two strings.
      if (key.equals(Option)) {
        if(encode) {
          paramStub.add(key + "=" + EscapeUtils.escapeStringHtml(val));
        } else {
          paramStub.add(key + "=" + val);
        }
      }
    }
    return paramStub;
  }
  
}
