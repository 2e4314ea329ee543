package com.fenrafen.net.mail;

/**
 * Thrown when the mail server does not accept the SMTP user name and password.
 */
public class SMTPAuthException extends Exception {

	/**
	 * Also thrown when the server refuses STARTTLS, so that credentials are never sent without
	 * TLS.
	 */
	public SMTPAuthException(String message) {
		super(message);
	}
}
