/*
 * Checks a request's signature: it rebuilds the string the client signed from X-Nonce, the request
 * content, the Date or X-RequestDate header and the application's secret, hashes it with SHA-1,
 * base64-encodes it and compares the result with X-AuthContent. For a GET the content is the raw
 * query string; for a POST it is the base64-decoded encodedRequest parameter, which is also parsed
 * into the request map. On a match with an unseen nonce, the nonce is recorded in a JCS cache
 * region and makeRequest is set on the shared EdanAuthRequest. Every path continues the chain;
 * rejection is left to EdanAuthFilterFinal.
 */
package edu.si.ocio.edan.security;

import com.Ostermiller.util.Base64;

import edu.si.ocio.edan.repo.identity.SimpleSHA1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.log4j.Logger;
import org.springframework.web.filter.GenericFilterBean;

public class EdanAuthNonceFilter extends GenericFilterBean {

	private static final Logger logger = Logger.getLogger(EdanAuthNonceFilter.class);


	/**
	 * Source of each application's secret key; it must be injected before the first request.
	 */
	public ApplicationProfiles profiles;

	public ApplicationProfiles getProfiles() {
		return profiles;
	}


	public void setProfiles(ApplicationProfiles profiles) {
		this.profiles = profiles;
	}


	private static final String cacheRegionName = "nonceCache";

	@Override
	public void destroy() {

	}

	/**
	 * Verifies the signed X-AuthContent header against the nonce, the request
	 * content, the date and the application's secret, and marks the request
	 * as allowed when they match.
	 */


	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		String signedContent = "";
		// Created by EdanAuthRequestFilter, which therefore has to run before this filter.
		EdanAuthRequest auth =  (EdanAuthRequest) req.getAttribute("EdanAuthRequest");
		

		
		
		HttpServletRequest hreq = (HttpServletRequest)req;
		String uri = (hreq.getQueryString()==null)?"":hreq.getQueryString();
		
		if (auth.getRequestMethod().equals("POST")){
		// A POST without encodedRequest signs and parses the literal "invalid", so the map becomes
		// {invalid:[""], applicationId:[id]}.
		uri = (hreq.getParameterMap().containsKey("encodedRequest"))?Base64.decode(hreq.getParameter("encodedRequest")):"invalid";
		auth.setEncodedRequest(uri);
		auth.setRequestMap(encodedStringToMap(uri, auth.getApplicationID()));
		}
		

		// GET copies the servlet parameters and then sets applicationId from X-AppId, replacing
		// any applicationId parameter the client sent.
		if (auth.getRequestMethod().equals("GET")){
			
			Map<String, String[]> returnMap = new HashMap<String, String[]>();
			returnMap.putAll(hreq.getParameterMap());
			returnMap.put("applicationId", new String[]{auth.getApplicationID()});
			auth.setRequestMap(returnMap);
		}
		
		
		String dateHeader = hreq.getHeader("Date");

		// Date is preferred; X-RequestDate is read only when Date is absent.
		if (hreq.getHeader("Date") == null){
			dateHeader =  hreq.getHeader("X-RequestDate");
		} 
		String authContentHeader =  hreq.getHeader("X-AuthContent");
		String authIdHeader =  hreq.getHeader("X-AppId");
		String authNonce = hreq.getHeader("X-Nonce");

		
		String passCode  = this.profiles.getPassCode(authIdHeader);

		// Unknown app id: the chain continues with makeRequest still false, so the final filter
		// answers 401.
		if (passCode.equals("")){
			logger.error("Failed password lookup, signed content does not match:");
			chain.doFilter(req, res);
			return;
		}



		// Example: nonce "abc", query "q=1", date "D" and secret "s" give "abc\nq=1\nD\ns"; a
		// missing header appears as the text "null".
		String concatContent = authNonce + "\n" + uri +  "\n" + dateHeader +  "\n" + passCode;

		try{
			// If SHA-1 is unavailable, signedContent stays "".
			signedContent = SimpleSHA1.SHA1plusBase64(concatContent);
		}
		catch (NoSuchAlgorithmException e){
			logger.error(e.toString());
		}

		if (logger.isDebugEnabled()){
			logger.debug( "RESULT:" + signedContent.equals(authContentHeader) + "\n" +
					"CLIENT SENT:" + "\n" +
					"1-Nonce:" + authNonce + "\n" +
					"2-URI:" + uri + "\n" +
					"3-DATE:"+ dateHeader + "\n" +
					"4-AUTH-ContHead:" + authContentHeader + "\n" +
					"5-AUTH-IdHead:" + authIdHeader);

			try {
				logger.debug( "Server received" + "\n" +
						"Sign:" +  authNonce + "\n" + uri + "\n" + dateHeader + "\n" +  "SHA-1:" + SimpleSHA1.SHA1(concatContent) + "\n" +
						"B64:" + signedContent
						);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		if (signedContent.equals(authContentHeader)){
			// The nonce is stored per app id, so two applications can use the same nonce value.
			String nonceKey = authIdHeader + "\n" + authNonce;
			// A nonce that is already in the cache is refused, so a captured signed request cannot
			// be replayed while its entry is still cached.
			if (isNonceUsed(nonceKey)){
				logger.error("Failed authNonce, nonce has already been used:");
				chain.doFilter(req, res);
				return;
			}
			// The nonce is stored only when the cache exists; isNonceUsed has already tried to
			// create it.
			if (getCache() != null){
				storeinCache(nonceKey);
			}
			auth.setMakeRequest(true);
			req.setAttribute("EdanAuthRequest", auth);

			chain.doFilter(req, res);	

		}

		else{
			logger.error("Failed authNonce, signed content does not match:");
			chain.doFilter(req, res);
		} 


	}

	// Checks whether a key is already present in the nonce cache
	private boolean isNonceUsed(String key) throws ServletException {
		// The cache region is created lazily on the first check.
		if (getCache() == null) {
			cacheinit();
		}
		// If the region cannot be created, every nonce counts as unused and none is stored.
		return getCache() != null && getCache().get(key) != null;
	}

	// Stores a key in the nonce cache
	private void storeinCache(String key){

		try {
			// Only the presence of the key matters, so the key is also used as the value.
			getCache().put(key, key);
		} catch (CacheException e) {
			logger.error("Problem with putting item in cache");
		}
	}


	private JCS cache = null;

	public static String getCacheRegionName() {
		return cacheRegionName;
	}

	/**
	 * A failure is logged and leaves cache null rather than throwing.
	 */
	public void cacheinit() throws ServletException {
		try {
			setCache(JCS.getInstance(getCacheRegionName()));
		} catch (CacheException e) {
			logger.error("Problem initializing cache for region name [" + getCacheRegionName() + "].", e);
		}
	}

	public JCS getCache() {
		return this.cache;
	}

	public void setCache(JCS cache) {
		this.cache = cache;
	}
	/**
	 * Splits an a=b&c=d string into a multi-valued map, URL-decoding each value as UTF-8. Example:
	 * "q=a%20b&q=c&f" gives q:["a b","c"], f:[""] and applicationId:[appId]. Only the first "="
	 * separates key from value, so "k=a=b" gives k:["a=b"], and StringUtils.split skips empty
	 * pieces between "&&".
	 */
	public static Map<String, String[]> encodedStringToMap(String uri, String appId) {
		Map<String, String[]> returnMap = new HashMap<String, String[]>();

		String[] reqArray = StringUtils.split(uri, "&");
		for (String entry : reqArray) {
			String key = StringUtils.substringBefore(entry, "=");
			String value = StringUtils.substringAfter(entry, "=");
			//Compensates for multi-values
			if (returnMap.containsKey(key)) {
				// A repeated key gets a new array with the new value appended, so values keep
				// their order of appearance.
				String[] values = returnMap.get(key);
				List<String> temp = new ArrayList<String>();
				for (String s:values) temp.add(s);
				temp.add(URLDecoder.decode(value, StandardCharsets.UTF_8));
				returnMap.put(key, temp.toArray(new String[temp.size()]));
			} else {
				try {
					returnMap.put(key, new String[] { URLDecoder.decode(value, "UTF-8") });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		
		}

		// Put last, so the authenticated app id replaces any applicationId key in the content.
		returnMap.put("applicationId", new String[]{ appId});
		return returnMap;
	}
}
