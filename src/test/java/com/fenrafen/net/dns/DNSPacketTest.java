/*
 * Tests the DNS query builder and the two response parsers against hand-built packets. The query
 * test checks the header and the label encoding of the question. DNSResponsePacket and DnsMessage
 * read the same response() bytes and compare their records through assertRecords, whose first
 * argument absorbs their one difference: only DnsMessage keeps the TXT record. The last test
 * checks what each parser throws for a query packet and for a forward name pointer.
 */
package com.fenrafen.net.dns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DNSPacketTest {

	@Test
	void queryPacketSplitsTheNameIntoLabels() throws Exception {
		DNSQueryPacket query = new DNSQueryPacket();
		query.setQueryDomainName("mail.example.test", "US-ASCII");
		query.setQueryType(DNSQueryPacket.QTYPE_MX);
		byte[] packet = query.getBytes();

		// Recursion desired, one question, no other records
		assertArrayEquals(bytes(0x01, 0, 0, 1, 0, 0, 0, 0, 0, 0), Arrays.copyOfRange(packet, 2, 12));
		// Each label is its length byte followed by its characters, and a zero byte ends the name;
		// the four bytes after it are the type 15, set by QTYPE_MX above, and the class 1.
		assertArrayEquals(concat(bytes(4), ascii("mail"), bytes(7), ascii("example"), bytes(4), ascii("test"),
				bytes(0, 0, 15, 0, 1)), Arrays.copyOfRange(packet, 12, packet.length));

		// A 64-character label is one over the 63 bytes a DNS label length allows, so setting it
		// must throw.
		char[] longLabel = new char[64];
		Arrays.fill(longLabel, 'a');
		assertThrows(Exception.class, () -> query.setQueryDomainName(new String(longLabel) + ".test", "US-ASCII"));
	}

	/**
	 * A response to a question for example.test (at offset 12, the target of the 0xC0 0x0C
	 * pointers) with an A6 and a TXT record first, so that a wrong record length shows in the
	 * records after them.
	 */
	private static byte[] response() {
		byte[] exampleTest = concat(bytes(7), ascii("example"), bytes(4), ascii("test", 0));
		byte[] ptr = bytes(0xC0, 12);
		// Header: ID 0x1234, 0x81 0x80 with the response bit set, then counts of 1 question, 6
		// answers, 2 authority and 2 additional records.
		return concat(bytes(0x12, 0x34, 0x81, 0x80, 0, 1, 0, 6, 0, 2, 0, 2),
				exampleTest, bytes(0, 255, 0, 1),
				record(ptr, 38, bytes(64, 0, 0, 0, 0, 0, 0, 0, 1, 3), ascii("net"), ptr),
				record(ptr, 16, bytes(5), ascii("hello")),
				record(ptr, 15, bytes(0, 10, 4), ascii("mail"), ptr),
				record(concat(bytes(3), ascii("www"), ptr), 5, bytes(4), ascii("host"), ptr),
				record(ptr, 11, bytes(192, 0, 2, 80, 6, 0, 0, 0, 0x40, 0, 0, 0, 0, 0, 0, 0x80)),
				record(concat(bytes(2), ascii("80"), bytes(1), ascii("2"), bytes(1), ascii("0"), bytes(3),
						ascii("192"), bytes(7), ascii("in-addr"), bytes(4), ascii("arpa", 0)), 12, bytes(4),
						ascii("host"), ptr),
				record(ptr, 2, bytes(3), ascii("ns1"), ptr),
				record(ptr, 6, bytes(3), ascii("ns1"), ptr, bytes(10), ascii("hostmaster"), ptr,
						bytes(0, 0, 0, 1, 0, 0, 14, 16, 0, 0, 7, 8, 0, 9, 58, 128, 0, 0, 1, 44)),
				record(concat(bytes(4), ascii("host"), ptr), 1, bytes(192, 0, 2, 1)),
				record(concat(bytes(4), ascii("host"), ptr), 28,
						bytes(0x20, 0x01, 0x0d, 0xb8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1)));
	}

	@Test
	void responsePacketReadsEveryRecordTypeItKnows() throws Exception {
		byte[] packet = response();
		DNSResponsePacket response = new DNSResponsePacket(packet, packet.length);

		assertEquals(1, response.getQuestionRecords().length);
		ResourceRecord[] answers = response.getAnswerRecords();
		// Without the TXT record the A6 record stays first, so the MX record is at index 1.
		assertEquals(5, answers.length); // the TXT record is skipped
		assertSame(A6Record.class, answers[0].getClass());
		assertRecords(answers, response.getNameServerRecords(), response.getAdditionalRecords(), 1);
	}

	@Test
	void dnsMessageAlsoReadsTextRecords() throws Exception {
		byte[] packet = response();
		// DnsMessage keeps the TXT record, which shifts every later answer by one, hence first = 2
		// below.
		DnsMessage message = new DnsMessage(packet, packet.length);

		ResourceRecord[] answers = message.getAnswerRecords();
		assertEquals(6, answers.length);
		assertSame(A6Record.class, answers[0].getClass());
		// The rdata is the length byte 5 followed by "hello"; only the text comes back.
		assertEquals("hello", new String(((TXTRecord) answers[1]).getTextInfo()));
		assertRecords(answers, message.getNameServerRecords(), message.getAdditionalRecords(), 2);
	}

	/**
	 * first is the index of the MX answer; the names it checks were written as a label plus a
	 * pointer and must come back expanded to full names.
	 */
	private static void assertRecords(ResourceRecord[] answers, ResourceRecord[] authority,
			ResourceRecord[] additional, int first) throws Exception {
		assertEquals("mail.example.test", ((MXRecord) answers[first]).getMailExchange());
		assertEquals("host.example.test", ((CNAMERecord) answers[first + 1]).getCNAME());
		WKSRecord wks = (WKSRecord) answers[first + 2];
		assertEquals(InetAddress.getByName("192.0.2.80"), wks.getInetAddress());
		assertEquals(6, wks.getProtocolNumber());
		// The bitmap after protocol 6 has 0x40 at byte 3, port 3*8+1 = 25, and 0x80 at byte 10,
		// port 10*8 = 80.
		assertArrayEquals(new int[] { 25, 80 }, wks.getServicePorts());
		assertEquals("host.example.test", ((PTRRecord) answers[first + 3]).getHostName());
		assertEquals("ns1.example.test", ((NSRecord) authority[0]).getNameServer());
		assertEquals("hostmaster.example.test", ((SOARecord) authority[1]).getAdminMailBox());
		assertEquals(InetAddress.getByName("192.0.2.1"), ((ARecord) additional[0]).getInetAddress());
		assertEquals(InetAddress.getByName("2001:db8::1"), ((AAAARecord) additional[1]).getInet6Address());
	}

	@Test
	void refusesQueriesAndForwardPointers() {
		byte[] query = response();
		// Clearing the top bit of byte 2 turns the packet into a query.
		query[2] &= 0x7F;
		Exception notResponse = assertThrows(Exception.class, () -> new DNSResponsePacket(query, query.length));
		// assertSame requires a plain Exception, not a subclass.
		assertSame(Exception.class, notResponse.getClass());

		// The pointer at offset 12 targets offset 14, past itself, inside the type and class
		// bytes.
		byte[] forward = concat(bytes(0, 1, 0x81, 0x80, 0, 1, 0, 0, 0, 0, 0, 0), bytes(0xC0, 14), bytes(0, 1, 0, 1));
		assertThrows(IndexOutOfBoundsException.class, () -> new DNSResponsePacket(forward, forward.length));
		assertThrows(IllegalArgumentException.class, () -> new DnsMessage(forward, forward.length));
	}

	private static byte[] record(byte[] name, int type, byte[]... rdataParts) {
		byte[] rdata = concat(rdataParts);
		// The TTL bytes 0, 0, 14, 16 are 14*256+16 = 3600 seconds; type and rdata length are each
		// split into a high and a low byte.
		return concat(name, bytes(type >> 8, type, 0, 1, 0, 0, 14, 16, rdata.length >> 8, rdata.length), rdata);
	}

	private static byte[] ascii(String text, int... after) {
		byte[] chars = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		return concat(chars, bytes(after));
	}

	/**
	 * The cast keeps the low 8 bits, so values like 0xC0 and 255 fit in a byte.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}
}
