package com.fenrafen.net.mail;

/**
 * Thrown when a message lacks its sender or all of its recipients.
 */
public class InvalidAddressException extends Exception {

	/**
	 * Both sendMail methods throw this before any connection is opened.
	 */
	public InvalidAddressException(String message) {
		super(message);
	}
}
