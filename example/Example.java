/*
 * Command-line demo that prints the mail servers found for the recipient's domain and the MIME
 * type guessed from the file's extension. It then mails the file, from the recipient to itself,
 * through localhost. Afterwards it prints either the success or, for each failed address, its
 * reason.
 */
package example;

import com.fenrafen.net.mail.EmailAddress;
import com.fenrafen.net.mail.MIMETypes;
import com.fenrafen.net.mail.MailException;
import com.fenrafen.net.mail.Message;
import com.fenrafen.net.mail.SMTPMailer;

import java.io.File;
import java.util.Arrays;

/**
 * Looks up the recipient's mail servers and the file's MIME type, then mails the file to the
 * recipient through localhost. Usage: Example <recipient address> <file>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The domain printed below is the text after the first '@' of the argument.
		EmailAddress recipient = new EmailAddress(args[0]);
		File file = new File(args[1]);

		System.out.println("Mail servers of " + recipient.domain + ": "
				+ Arrays.toString(SMTPMailer.getMailServers(recipient.domain)));

		String name = file.getName();
		// For "report.tar.gz" this takes "gz", after the last dot; a name without a dot gives "",
		// which MIMETypes maps to application/octet-stream.
		String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		System.out.println("MIME type of " + name + ": " + MIMETypes.getMimeType(extension));

		// The recipient is also the sender, so return path and reply-to point back to it.
		Message msg = new Message(recipient);
		msg.to = new EmailAddress[] { recipient };
		msg.subject = name;
		msg.message = "The file " + name + " is attached.";
		msg.addAttachment(file);
		try {
			SMTPMailer.sendMail(msg, "localhost", null, null);
			System.out.println("Sent to " + recipient.emailId);
		} catch (MailException e) {
			// Failed addresses and reasons are paired by index, so both arrays are read with the
			// same i.
			for (int i = 0; i < e.getFailedAddresses().length; i++) {
				System.out.println("Not sent to " + e.getFailedAddresses()[i].emailId + ": " + e.getReasons()[i]);
			}
		}
	}
}
