package com.fenrafen.net.mail;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 encoding for mail.
 */
public class Base64Encoder {

	/**
	 * Returns the base64 encoding of the first length bytes of data, in MIME lines of at most
	 * 76 characters parted by CRLF.
	 */
	public static byte[] encode(byte[] data, int length) {
		// A length beyond data.length pads with zero bytes; a negative one throws. No separator
		// follows the last line: 57 bytes give one line of 76 characters.
		return Base64.getMimeEncoder().encode(Arrays.copyOf(data, length));
	}
}
