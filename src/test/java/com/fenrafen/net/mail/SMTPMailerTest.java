/*
 * Tests SMTPMailer.sendMail with messages from one sender built by messageTo. In one, every
 * recipient fails with the refusal text as reason. Others must be rejected for a missing sender,
 * no recipients or an unreadable attachment, with the one-argument and the four-argument overloads
 * alike.
 */
package com.fenrafen.net.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

class SMTPMailerTest {

	private static final EmailAddress SENDER = new EmailAddress("sender@example.test");

	private static Message messageTo(EmailAddress... to) {
		Message msg = new Message(SENDER);
		msg.to = to;
		msg.subject = "Report";
		msg.message = "Hello";
		return msg;
	}

	@Test
	void everyRecipientFailsWithTheLicenceRefusal() {
		EmailAddress to = new EmailAddress("to@example.test");
		EmailAddress cc = new EmailAddress("cc@example.org");
		EmailAddress bcc = new EmailAddress("bcc@example.test");
		Message msg = messageTo(to);
		msg.cc = new EmailAddress[] { cc };
		msg.bcc = new EmailAddress[] { bcc };

		// The failed addresses must come back in the order to, cc, bcc, and the cc address in
		// another domain fails with the same reason as the others.
		MailException e = assertThrows(MailException.class, () -> SMTPMailer.sendMail(msg, "localhost", null, null));

		assertArrayEquals(new EmailAddress[] { to, cc, bcc }, e.getFailedAddresses());
		String refusal = "No licence is installed for this product";
		assertArrayEquals(new String[] { refusal, refusal, refusal }, e.getReasons());
	}

	@Test
	void refusesMessagesWithoutSenderOrRecipientOrWithUnreadableAttachment() {
		Message noSender = messageTo(new EmailAddress("to@example.test"));
		noSender.from = null;
		// Called with no arguments, the varargs parameter gives an empty array, so to is empty
		// rather than null.
		Message noRecipient = messageTo();
		Message badAttachment = messageTo(new EmailAddress("to@example.test"));
		badAttachment.addAttachment(new File("no-such-dir/no-such-file.txt"));

		// Each case must surface as its own exception rather than a MailException, so both
		// overloads check the message before any delivery is attempted.
		assertThrows(InvalidAddressException.class, () -> SMTPMailer.sendMail(noSender));
		assertThrows(InvalidAddressException.class, () -> SMTPMailer.sendMail(noSender, "localhost", null, null));
		assertThrows(InvalidAddressException.class, () -> SMTPMailer.sendMail(noRecipient));
		assertThrows(InvalidAddressException.class, () -> SMTPMailer.sendMail(noRecipient, "localhost", null, null));
		assertThrows(AttachmentException.class, () -> SMTPMailer.sendMail(badAttachment));
		assertThrows(AttachmentException.class, () -> SMTPMailer.sendMail(badAttachment, "localhost", null, null));
	}
}
