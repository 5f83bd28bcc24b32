/*
 * Holds the user-facing error messages for API responses and an enum that pairs some of them with
 * an HTTP status. Only MISSING_PARAMS and PERMISSION carry 400. The other enum members carry 200,
 * so for those the failure is reported through the message while the HTTP status still shows
 * success. VP, METHOD_ERROR and SVP have no enum member here.
 */
package edu.si.ocio.edan.content.helper;

import javax.servlet.http.HttpServletResponse;

public class ResponseCodes {

	public static final String MP = "missing params: check documentation for required parameters";

	public static final String PERM = "authorization: you do not have permission to act on this object";

	public static final String NO_ACTION = "no action: the system could not yield a result from your request";

	public static final String BADPARAMS = "bad request: one of your params did not pass validation";

	public static final String NOTFOUND = "not found: the resource you were acting on could not be found";

	public static final String DATAPROBLEM = "data integrity: we could not complete the request due to data integrity problems";
	
	public static final String VP = "validation error: this object failed to validate for required fields";

	public static final String METHOD_ERROR = "method not allowed: check documentation for required method";
	
	public static final String SVP = "schema validation error: this object failed to validate for required fields. check schema";


	/**
	 * Each member's message is taken from the string constant above, so changing a constant also
	 * changes what the enum reports.
	 */
	public enum ApiResponseCodes {

		MISSING_PARAMS(ResponseCodes.MP, HttpServletResponse.SC_BAD_REQUEST), 
		PERMISSION(ResponseCodes.PERM, HttpServletResponse.SC_BAD_REQUEST),
		/**
		 * The response code is 200 even though the request yields no result; clients have to read
		 * the message to detect this case.
		 */
		NO_ACTION(ResponseCodes.NO_ACTION, HttpServletResponse.SC_OK),
		BAD_PARAMS(ResponseCodes.BADPARAMS, HttpServletResponse.SC_OK),
		NOT_FOUND(ResponseCodes.NOTFOUND, HttpServletResponse.SC_OK),
		DATAPROBLEM(ResponseCodes.DATAPROBLEM, HttpServletResponse.SC_OK);

		private String message;
		private int code;

		/**
		 * The message and code are fixed per member when it is declared and have no setters.
		 */
		ApiResponseCodes(String message, int code) {
			this.message = message;
			this.code = code;
		}

		public String getMessage() {
			return message;
		}


		public int getCode() {
			return code;
		}
	}

}
