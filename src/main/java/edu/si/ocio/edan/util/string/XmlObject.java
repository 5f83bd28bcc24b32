/*
 * Parses a JSON string and keeps its XML rendering from JSONtoXML.toString with a null tag name;
 * if parsing or conversion throws, it logs at SEVERE and toString() returns null.
 */
package edu.si.ocio.edan.util.string;

import java.util.logging.Logger;

import org.json.JSONObject;

public class XmlObject {
  
  public Logger log = Logger.getLogger(XmlObject.class.getName());
  
  private String value;
  
  public XmlObject(String val) {
    //construct json object
    //return XML string
    try {
      JSONObject json = new JSONObject(val);
      this.value = JSONtoXML.toString(json, null);
    } catch(Exception e) {
      log.severe("Problem with string" + e.toString());
    }
  }
  
  @Override
  public String toString() {
    return this.value;
  }

}
