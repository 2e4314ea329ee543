package com.fenrafen.net.mail;

import java.io.File;

/**
 * Thrown when an attachment of a message can't be read.
 */
public class AttachmentException extends Exception {

	/**
	 * Only the message is kept; getMessage() returns it.
	 */
	public AttachmentException(String message, File file) {
		super(message);
	}
}
