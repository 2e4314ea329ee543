package com.fenrafen.net.mail;

/**
 * Thrown when a message could not be delivered to some of its recipients: each failed address
 * comes with the reason at the same index.
 */
public class MailException extends Exception {

	private EmailAddress[] failedAddresses;
	private String[] reasons;

	/**
	 * Both arrays are kept as given and must be of equal length, since reasons are read by the
	 * index of the address; getMessage() returns null.
	 */
	public MailException(EmailAddress[] failedAddresses, String[] reasons) {
		this.failedAddresses = failedAddresses;
		this.reasons = reasons;
	}

	public EmailAddress[] getFailedAddresses() {
		return failedAddresses;
	}

	public String[] getReasons() {
		return reasons;
	}
}
