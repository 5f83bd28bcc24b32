/*
 * Percent-encodes the value's toString() as UTF-8 form data, so spaces become '+'; val must be
 * non-null, and if encoding fails the text is logged and returned unencoded.
 */
package edu.si.ocio.edan.util.escape;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class EscapeUtils {
    
  private static final Logger logger = Logger.getLogger(EscapeUtils.class);
  
  public static String escapeStringHtml(Object val) {
    String encodeVal = val.toString();
    try {
      encodeVal = URLEncoder.encode(encodeVal, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      logger.error(e.toString());
    } 
    return encodeVal;
  }
  
}
