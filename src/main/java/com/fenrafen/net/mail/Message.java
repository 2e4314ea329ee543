package com.fenrafen.net.mail;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

/**
 * A mail message for SMTPMailer. The sender also serves as return path and reply-to address
 * unless the caller sets those fields.
 */
public class Message {

	public EmailAddress from;
	public EmailAddress returnPath;
	public EmailAddress replyTo;
	public EmailAddress[] to;
	public EmailAddress[] cc;
	public EmailAddress[] bcc;
	public String subject;
	/** The text of the message. */
	public String message = "";
	/** The charset that the text is sent in. */
	public String charset = "UTF-8";
	/** The date of the message, now unless the caller sets it. */
	public Calendar dateTime = Calendar.getInstance();

	private Vector<File> attachments = new Vector<File>();

	/**
	 * returnPath and replyTo take the same object; setting from later leaves them unchanged.
	 */
	public Message(EmailAddress from) {
		this.from = from;
		this.returnPath = from;
		this.replyTo = from;
	}

	public void addAttachment(File file) {
		attachments.add(file);
	}

	/**
	 * Each call returns a new array in the order added; a file added twice is sent twice.
	 */
	public File[] getAttachments() {
		return attachments.toArray(new File[attachments.size()]);
	}
}
