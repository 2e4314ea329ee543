/*
 * Checks that extensions map to MIME types regardless of case, that jpg and jpeg give the same
 * type, and that unknown or empty extensions fall back to application/octet-stream.
 */
package com.fenrafen.net.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MIMETypesTest {

	@Test
	void mapsExtensionsIgnoringCaseAndFallsBackToOctetStream() {
		assertEquals("application/pdf", MIMETypes.getMimeType("pdf"));
		assertEquals("application/pdf", MIMETypes.getMimeType("PDF"));
		assertEquals("image/jpeg", MIMETypes.getMimeType("jpg"));
		assertEquals("image/jpeg", MIMETypes.getMimeType("jpeg"));
		assertEquals("application/octet-stream", MIMETypes.getMimeType("nosuchext"));
		assertEquals("application/octet-stream", MIMETypes.getMimeType(""));
	}
}
