package com.fenrafen.net.mail;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a text as SMTP DATA carries it (RFC 5321, 4.5.2).
 */
public class MessageEncoder {

	/**
	 * Returns the text with every line ended by CRLF, whether it ended in CR, LF, CRLF or
	 * nothing, and with one more "." in front of each line that begins with ".".
	 */
	public static byte[] encode(byte[] text) {
		// The two extra bytes leave room for a final CRLF; the stream grows if more is needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length + 2);
		boolean lineStart = true;
		for (int i = 0; i < text.length; i++) {
			byte b = text[i];
			if (b == '\r' || b == '\n') {
				// A CRLF pair counts as one line end, and a lone CR or LF becomes CRLF: "a\n.b"
				// gives "a\r\n..b\r\n".
				if (b == '\r' && i + 1 < text.length && text[i + 1] == '\n') {
					i++;
				}
				out.write('\r');
				out.write('\n');
				lineStart = true;
				continue;
			}
			if (lineStart && b == '.') {
				out.write('.');
			}
			out.write(b);
			lineStart = false;
		}
		// Only a last line without an ending gets one; empty input gives empty output.
		if (!lineStart) {
			out.write('\r');
			out.write('\n');
		}
		return out.toByteArray();
	}
}
