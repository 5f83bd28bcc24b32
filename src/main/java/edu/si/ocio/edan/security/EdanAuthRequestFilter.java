/*
 * First filter of the authentication chain. It answers 401 with a JSON body when the X-AppId
 * header is missing. Otherwise it stores a new EdanAuthRequest, holding the app id and HTTP
 * method, as a request attribute for the later filters.
 */
package edu.si.ocio.edan.security;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

public class EdanAuthRequestFilter implements Filter {


	private static final Logger logger = Logger.getLogger(EdanAuthRequestFilter.class);
	/**
	 * Content type for the 401 body. It is static and not final, so a change applies to every
	 * instance.
	 */
	protected static  String responseType = "application/json;charset=UTF-8";

	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain fc) throws IOException, ServletException {

		HttpServletRequest hreq = (HttpServletRequest)req;
		HttpServletResponse hres = (HttpServletResponse)res;
		EdanAuthRequest authRequest = new EdanAuthRequest();
		
		
		//ensures empty request attribute
		req.removeAttribute("EdanAuthRequest");

		// At debug level, logs every header value, including each value of a repeated header.
		if (logger.isDebugEnabled()){
			Enumeration names = hreq.getHeaderNames();
			while(names.hasMoreElements()) {
				String name = (String) names.nextElement();
				Enumeration values = hreq.getHeaders(name); // support multiple values
				if (values != null) {
					while(values.hasMoreElements()) {
						String value = (String) values.nextElement();
						logger.debug("HEADER--" + name + ": " + value);
					}
				}
			}
		}

		String auth = hreq.getHeader("X-AppId");
		// Only presence is checked here; an empty or unknown id is caught later, when its secret
		// lookup fails in EdanAuthNonceFilter.
		if (auth == null){
			hres.setContentType(responseType);
			hres.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			String uri = hreq.getRequestURI();
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("{\n");
			strBuilder.append("\t\"uri\": \"" + StringEscapeUtils.escapeJson(uri) + "\",\n");
			strBuilder.append("\t\"type\": \"http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html\",\n");
			strBuilder.append("\t\"title\": \"Unauthorized\",\n");
			strBuilder.append("\t\"status\": 401,\n");
			strBuilder.append("\t\"detail\": \"Invalid Authentication.\"\n");
			strBuilder.append("}");

			hres.getWriter().write(strBuilder.toString());
			// Returning without calling the chain means the later filters and the target never
			// run.
			return;

		}
		
		
		
		authRequest.setApplicationID(auth );
	    // The method is stored as sent, so a PUT keeps "PUT", and EdanAuthNonceFilter then builds
	    // no request map for it.
	    authRequest.setRequestMethod(hreq.getMethod());
		
		req.setAttribute("EdanAuthRequest", authRequest);
		
		fc.doFilter(req, res);		
	}



	

	@Override
	public void init(FilterConfig fc) throws ServletException {

	}



}
