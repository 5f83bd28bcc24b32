/*
 * Holds the authentication state for one request, which filters pass along as the
 * "EdanAuthRequest" request attribute: the app id from X-AppId, the HTTP method, the parsed
 * request parameters, the decoded POST content and the makeRequest flag that EdanAuthFilterFinal
 * reads.
 */
package edu.si.ocio.edan.security;

import java.util.HashMap;
import java.util.Map;

public class EdanAuthRequest {
	public Map<String, String[]> getRequestMap() {
		return requestMap;
	}
	public void setRequestMap(Map<String, String[]> requestMap) {
		this.requestMap = requestMap;
	}
	public String getApplicationID() {
		return applicationID;
	}
	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public boolean isMakeRequest() {
		return makeRequest;
	}
	public void setMakeRequest(boolean makeRequest) {
		this.makeRequest = makeRequest;
	}
	public String getEncodedRequest() {
		return encodedRequest;
	}
	public void setEncodedRequest(String encodedRequest) {
		this.encodedRequest = encodedRequest;
	}
	public String getUnitCode() {
		return unitCode;
	}
	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}
	public int getRequestTier() {
		return requestTier;
	}
	public void setRequestTier(int requestTier) {
		this.requestTier = requestTier;
	}
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	
	
	/**
	 * Starts empty; EdanAuthNonceFilter replaces the whole map for GET and POST requests.
	 */
	private Map<String, String[]> requestMap = new HashMap<String, String[]>();
	private String applicationID;
	/**
	 * Stays false, so the request gets a 401, unless the signature and nonce checks pass.
	 */
	private boolean makeRequest = false;
	private String encodedRequest = "";
	private String unitCode = "";
	private int requestTier;
	/**
	 * EdanAuthRequestFilter overwrites this with the request's actual method.
	 */
	private String requestMethod = "GET";
	

}
