package com.fenrafen.net.mail;

import java.nio.charset.StandardCharsets;

/**
 * An email address, such as "user@example.com".
 */
public class EmailAddress {

	/** The whole address. */
	public String emailId;
	/** The part of the address after its '@'. */
	public String domain;

	public EmailAddress(String emailId) {
		this.emailId = emailId;
		// Takes what follows the first '@'. With no '@', indexOf gives -1, so the domain is the
		// whole address. A null address throws NullPointerException.
		this.domain = emailId.substring(emailId.indexOf('@') + 1);
	}

	/**
	 * Returns the address as a mail header writes it.
	 */
	public byte[] getEncodedBytes() {
		// Characters outside US-ASCII come out as '?'.
		return emailId.getBytes(StandardCharsets.US_ASCII);
	}
}
