/*
 * Loads a properties file once in the constructor and answers each setting by its key. The stream
 * is closed when loading ends, even on failure. A missing key gives null, and a missing or
 * unreadable file makes the constructor throw IOException.
 */
package edu.si.ocio.edan.util.dao;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The service's settings, read from a properties file: databaseurl, dbname, dbuser, dbpassword
 * and prefixkey.
 */
public class GlobalEdanConfig {

	private final Properties properties = new Properties();

	public GlobalEdanConfig(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
	}

	public String getDatabaseurl() {
		return properties.getProperty("databaseurl");
	}

	public String getDbname() {
		return properties.getProperty("dbname");
	}

	public String getDbuser() {
		return properties.getProperty("dbuser");
	}

	public String getDbpassword() {
		return properties.getProperty("dbpassword");
	}

	public String getPrefixkey() {
		return properties.getProperty("prefixkey");
	}
}
