/*
 * Reads a whole URL or local file into a byte array. On any exception it prints the stack trace
 * and returns an empty array, so callers can't tell an empty source from a failure.
 */
package edu.si.ocio.edan.util.io;

import java.io.File;
import java.net.URI;

import org.apache.commons.io.FileUtils;

public class IOUtils {
  
	public static byte[] readURL(String url) {
        
        byte[] bytes = new byte[0];
 
        try {
            bytes = org.apache.commons.io.IOUtils.toByteArray(URI.create(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
	
	public static byte[] readFile(String filePath) {
        
        byte[] bytes = new byte[0];
 
        try {
            bytes = FileUtils.readFileToByteArray(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
  
}
