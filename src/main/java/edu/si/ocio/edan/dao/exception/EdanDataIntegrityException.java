/*
 * Checked exception carrying only a message, with no cause and no extra fields.
 */
package edu.si.ocio.edan.dao.exception;

public class EdanDataIntegrityException extends Exception {

	private static final long serialVersionUID = -388716399042734044L;

	public EdanDataIntegrityException(String message) {
		super(message);
	}

}
