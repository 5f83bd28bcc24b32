/*
 * Final gate of the authentication chain: reads the EdanAuthRequest that earlier filters stored on
 * the request and either passes the request on or answers 401 with a JSON error body.
 */
package edu.si.ocio.edan.security;

import java.io.IOException;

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

public class EdanAuthFilterFinal implements Filter {


	private static final Logger logger = Logger.getLogger(EdanAuthFilterFinal.class);



	public void destroy() {

	}

	/**
	 * Passes authenticated requests on; all others get a 401 with a JSON body.
	 */

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain fc) throws IOException, ServletException {

		HttpServletRequest hrequest = (HttpServletRequest)req;
		// The attribute is set by EdanAuthRequestFilter, so that filter has to run earlier in the
		// chain; without it auth is null and the next line throws.
		EdanAuthRequest auth = (EdanAuthRequest) req.getAttribute("EdanAuthRequest");
		
		
		// makeRequest becomes true only in EdanAuthNonceFilter, after the signature matches and
		// the nonce has not been seen before.
		if (auth.isMakeRequest()){
			if (logger.isDebugEnabled()) {
				logger.debug("all checks are good, going forward to request");
			}
			fc.doFilter(req, res);			
			
		}
		else {
			logger.error("Invalid Login attempt by:" + req.getRemoteHost());
			res.setContentType("application/json;charset=UTF-8");
			((HttpServletResponse) res).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			String uri = hrequest.getRequestURI();
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("{\n");
			// escapeJson keeps quotes or backslashes in the URI from breaking the JSON string.
			strBuilder.append("\"uri\": \"" + StringEscapeUtils.escapeJson(uri) + "\",");
			strBuilder
					.append("\"type\": \"http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html\",");
			strBuilder.append("\"title\": \"Unauthorized\",");
			strBuilder.append("\"status\": 401,");
			strBuilder.append("\"detail\": \"Invalid Authentication.\"");
			strBuilder.append("}");

			// Status and content type are set before anything is written, because they cannot
			// change once the response is committed.
			res.getWriter().write(strBuilder.toString());

		}
			
	}


	@Override
	public void init(FilterConfig fc) throws ServletException {

	}



}
