/*
 * Sends signed GET requests to the EDAN service and parses the JSON reply. Each request carries
 * four headers: the app id, a request date, a nonce, and the Base64 of a hex SHA-1 taken over the
 * nonce, query, date and a pass code joined by newlines. The first doReq reads the pass code from
 * the static profiles, which initProfiles reloads from MySQL on every call. The second takes the
 * pass code from the caller and builds the query from name/value pairs. Both create a new HTTP
 * client per call and close it before parsing.
 */
package edu.si.ocio.edan.util.api;

import com.Ostermiller.util.Base64;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.dao.Config_MySql_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;
import edu.si.ocio.edan.security.ApplicationProfiles;
import edu.si.ocio.edan.util.dao.GlobalEdanConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.security.SecureRandom;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class ApiRequest {

	
	/**
	 * Shared by every caller in the process; initProfiles swaps its DAO and reloads it, so the
	 * pass code that doReq reads reflects the database at the time of that call.
	 */
	static ApplicationProfiles profiles = new ApplicationProfiles();

	/**
	 * One generator feeds the random part of every nonce in both doReq forms.
	 */
	private static final SecureRandom NONCE_GENERATOR = new SecureRandom();

	/**
	 * Process the request to EDAN for a JSON result
	 * @param appId - The AppId for the calling application.
	 */
	public static JsonObject doReq(URI uri, String query, String appId) throws Exception {
		// Runs before getPassCode so the pass code is read from freshly loaded profiles. Each call
		// builds a new data source and closes it once the profiles are loaded.
		initProfiles();
	    HttpClient client = HttpClientBuilder.create().build();
	    
	    String pass = profiles.getPassCode(appId);
		String result = "";
		HttpGet httpget = new HttpGet(uri);

		//Fill headers
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		// The same Date supplies both the formatted header (month-day-year, 24-hour time, JVM
		// default time zone) and the nonce's millisecond suffix, so the two always come from one
		// instant.
		Date d = new Date();
		String dateHeader = sdfDate.format(d);
		
		// The nonce is a random int from 0 to Integer.MAX_VALUE - 1, an underscore, then the epoch
		// milliseconds, e.g. "12345_" followed by the millis.
		String nonce = NONCE_GENERATOR.nextInt(Integer.MAX_VALUE) + "_" + d.getTime();
		
		// The field order and the newline separators are part of the hash, so changing either
		// changes X-AuthContent; the URI itself is not hashed.
		String concatContent = nonce + "\n" + query + "\n" + dateHeader + "\n" + pass;
	String signedContent = SHA1plusBase64(concatContent);

		
		httpget.setHeader("X-AppId", appId);
		httpget.setHeader("X-AuthContent", signedContent);
		httpget.setHeader("X-RequestDate", dateHeader);
		httpget.setHeader("X-Nonce", nonce);
		
		
		// Get the HTTPResponse from EDAN
		try {
			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			// With no charset in the response's content type, EntityUtils decodes the body as
			// ISO-8859-1.
			result = EntityUtils.toString(entity);
			EntityUtils.consume(entity);
		} finally {
        		 // closeQuietly swallows errors from closing, so they cannot replace an exception
        		 // thrown by execute.
        		 HttpClientUtils.closeQuietly(client);
		}

		//Parse the response into a workable JSON
		JsonParser parser = new JsonParser();
		// An empty body parses to JSON null and a top-level array is not an object, and in both
		// cases getAsJsonObject throws.
		return parser.parse(result).getAsJsonObject();
	}
	
	
	
	/**
	 * Uses the same signing scheme, but the caller supplies the pass code, so the static profiles
	 * are neither loaded nor read; it returns any JSON element, not only an object.
	 */
	public static JsonElement doReq(URI uri, List<NameValuePair> params, String appId, String pass) throws Exception {

	    HttpClient client = HttpClientBuilder.create().build();
	    
		StringBuilder sb = new StringBuilder();
        // Names are appended as given and only values are URL-encoded with the platform charset,
        // e.g. [(q, "a b"), (rows, "10")] becomes "q=a+b&rows=10"; an empty list yields an empty
        // query.
        for (NameValuePair param : params) {
            sb.append(param.getName() + "=" + URLEncoder.encode(param.getValue()) + "&");
        }
	
		String query = StringUtils.removeEnd(sb.toString(), "&");
		// The built query goes only into the signature; the request is sent to uri exactly as
		// passed in.
		HttpGet httpget = new HttpGet(uri);
		
		//Fill headers
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		Date d = new Date();
		String dateHeader = sdfDate.format(d);
		
		String nonce = NONCE_GENERATOR.nextInt(Integer.MAX_VALUE) + "_" + d.getTime();
		
		String concatContent = nonce + "\n" + query + "\n" + dateHeader + "\n" + pass;
		String signedContent = SHA1plusBase64(concatContent);
		
		httpget.setHeader("X-AppId", appId);
		httpget.setHeader("X-AuthContent", signedContent);
		httpget.setHeader("X-RequestDate", dateHeader);
		httpget.setHeader("X-Nonce", nonce);
		
		// Get the HTTPResponse from EDAN
		StringBuffer result = new StringBuffer();
		try{
			    HttpResponse response = client.execute(httpget);
			    // Lines are decoded with the platform charset and joined with no separator, so
			    // line breaks between JSON tokens vanish harmlessly.
			    BufferedReader rd = new BufferedReader(
			    new InputStreamReader(response.getEntity().getContent()));
			    String line = "";
			    while ((line = rd.readLine()) != null) {
			        result.append(line);
			    }
		}finally{
			((CloseableHttpClient) client).close();
		}
		

		JsonParser parser = new JsonParser();
		return parser.parse(result.toString());
	}
	
	/**
	 * Base64 is applied to the 40-character lowercase hex text rather than to the raw 20-byte
	 * digest, so the header value is 56 characters ending in "==".
	 */
	private static String SHA1plusBase64(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return Base64.encode(SHA1(text));
	}

	/**
	 * Hashes the UTF-8 bytes of text and returns the digest as 40 lowercase hex characters.
	 */
	private static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		
		MessageDigest md; 
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = new byte[40];
		md.update(text.getBytes("UTF-8"));
		sha1hash = md.digest();
		String returnEncode = convertToHex(sha1hash);
		return returnEncode;
		
	}

	/**
	 * Each byte yields two lowercase hex digits, high nibble first. The mask after the unsigned
	 * shift drops the sign-extended bits, so (byte)0xA3 gives "a3". The do-while body runs exactly
	 * twice per byte, with halfbyte reset to the low nibble after the first pass.
	 */
	private static String convertToHex(byte[] data) { 
	        StringBuffer buf = new StringBuffer();
	        for (int i = 0; i < data.length; i++) { 
	            int halfbyte = (data[i] >>> 4) & 0x0F;
	            int two_halfs = 0;
	            do { 
	                if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                    buf.append((char) ('0' + halfbyte));
	                else 
	                    buf.append((char) ('a' + (halfbyte - 10)));
	                halfbyte = data[i] & 0x0F;
	            } while(two_halfs++ < 1);
	        } 
	        return buf.toString();
	    } 
	  
	  
	  /**
	   * Points the shared static profiles at the database named in the config file and loads them,
	   * replacing their DAO on every call. The profiles are kept in memory, so the data source is
	   * closed after loading.
	   */
	  static void initProfiles()throws Exception{
		  // The config file path is fixed; host, database, credentials and id prefix all come from
		  // it.
		  GlobalEdanConfig ec = new GlobalEdanConfig("/edan/config/prop.prop");
			Config_MySql_Impl configDao = new Config_MySql_Impl();
			
			BasicDataSource dataSource = new BasicDataSource();
			dataSource.setDriverClassName("com.mysql.jdbc.Driver");
			// The port is fixed at 3306, and the host and database name come from the config.
			dataSource.setUrl("jdbc:mysql://" + ec.getDatabaseurl() + ":3306/" + ec.getDbname() + "?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
			dataSource.setUsername(ec.getDbuser());
			dataSource.setPassword(ec.getDbpassword());
			dataSource.setValidationQuery("select 1");
			dataSource.setTestOnBorrow(true);
			IdFactoryImpl idFactory = new IdFactoryImpl(ec.getPrefixkey());
			configDao.setIdFactory(idFactory);
			configDao.setDataSource(dataSource);
			profiles.setContentDao(configDao);
			// The finally block closes the pool even when loading the profiles fails.
			try {
				profiles.init();
			} finally {
				dataSource.close();
			}
		  
	  }
}
