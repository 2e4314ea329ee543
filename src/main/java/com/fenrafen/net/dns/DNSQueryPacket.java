package com.fenrafen.net.dns;

import java.security.SecureRandom;
import java.util.StringTokenizer;

/*
This class represents a DNS query packet. The packet is made up of 5 major parts. Here is
a brief description.

-----------------------
| 		Header 	 		|
-----------------------
|		Question 		|
-----------------------
|		Answer	 		|
-----------------------
|	Name Server Info	|
-----------------------
|	Additional Records	|
-----------------------

The Header Section is made up of 12 bytes. The format of the section is as follows.

00                            16                              31
|-----------------------------|-------------------------------|
|  Packet Identification Number  |Q| OpCode |A|T|R|R| Z | RCode |
|-----------------------------|-------------------------------|
|		Question Count		|	Answer Count				  |
|-----------------------------|-------------------------------|
|		Name Server Count	|	Additional Records Count	  |
|-----------------------------|-------------------------------|
 
 Q - Query/Respose bit - Specifies if the packet is a query or a response. 0 - Query, 1 - Response
 OpCode - Supports the following - 0 - Query, 1 - IQuery(Inverse Query), 2 - Status
 A - Authoritative Answer - Specifies if the packet is an authoritative answer or not.
 T - Truncation - Specifies if the packet is truncated
 R - Recursion Desired - Specifies if the nameserver should try to resolve the domain itself if
 	 it does not find a match
 R - Recursion Available - Specifies if the nameserver you are querying supports recursion
 R Code - Response code, telling you what type of response you received in an answer packet
 Question Count - The number of Question Records
 Answer Count - The answer count if you are reading the response from a nameserver
 Name Server Count - The number of name server records
 Additional Records Count - The number of additional records.
 
 The Question Section is made up of three parts, including Question Name, Question Type, and Question Class.
 They are described below.

Question Name - Is composed of the Domain Name that you wish to query (or resolve). Each label is
				preceded by a byte which specifies the number of bytes in the label, and the
				name is terminated by a zero byte.
				Example for www.example.com. Hex values represented (Note that each section is split with a \)
				03 w w w \ 07 e x a m p l e \ 03 c o m \ 0
Question Type - The resource type - whether it looks to an 'A' name, a 'MX', etc. Valid values are:
				A - 1, NS - 2, CNAME - 5, SOA - 6, WKS - 11, PTR - 12, HINFO - 13, MX - 15, AAAA - 28, 
				SRV - 33, A6 - 38, and * - 255 where * = ALL resource records
Question Class - Specifies the class of the query - can have values of 
				IN - 1, CHAOS - 3, HESIOD - 4, and * = 255
*/

public class DNSQueryPacket {

	public static final int QTYPE_A = 1;
	public static final int QTYPE_NS = 2;
	public static final int QTYPE_CNAME = 5;
	public static final int QTYPE_SOA = 6;
	public static final int QTYPE_WKS = 11;
	public static final int QTYPE_PTR = 12;
	public static final int QTYPE_HINFO = 13;
	public static final int QTYPE_MX = 15;
	public static final int QTYPE_AAAA = 28;
	public static final int QTYPE_SRV = 33;
	public static final int QTYPE_A6 = 38;
	public static final int QTYPE_ANY = 255;

	public static final int QCLASS_IN = 1;
	public static final int QCLASS_CHAOS = 3;
	public static final int QCLASS_HESIOD = 4;
	public static final int QCLASS_ANY = 255;

	public static final byte OPCODE_QUERY = 0;
	public static final byte OPCODE_IQUERY = 1;
	public static final byte OPCODE_STATUS = 2;
	
	/**
	 * All fields except questionSection are filled by the constructor; questionSection stays null
	 * until setQueryDomainName is called.
	 */
	byte[] header = null;
	byte[] questionSection = null;
	byte[] queryType = null;
	byte[] queryClass = null;

	// Just sets the default header values
	public DNSQueryPacket() {
		header = new byte[12];
		for (int i = 0; i < header.length; i++) {
			header[i] = (byte)0;
		}
		
		// nextInt's bound is exclusive, so IDs range from 0 to 65534.
		setID(new SecureRandom().nextInt(65535));
		setResponseBit(false); // This packet is a query
		setOpCode(OPCODE_QUERY);
		setQueryType(QTYPE_A);
		setQueryClass(QCLASS_IN);
		setTruncatedBit(false);
		setRecursionDesiredBit(true);
		setAuthoritativeAnswerBit(false);
		// The response code stays 0 from the zeroed header
		setAnswerCount(0);
		setNameServerCount(0);
		setAdditionalRecordCount(0);
	}

	// Sets the unique packet identifier
	// Used to verify results
	public void setID(int id) {
		header[0] = (byte) (0xFF & (id >> 8));
		header[1] = (byte) (0xFF & id);
	}

	// Sets the query/response bit
	// if true, response
	// if false, query
	public void setResponseBit(boolean isResponse) {
		if (isResponse)
			header[2] = (byte) (header[2] | 0x80);
		else
			header[2] = (byte) (header[2] & 0x7F);
	}

	// Sets the opcode
	public void setOpCode(byte opCode) {
		// Shifting by 3 puts the opcode in bits 3-6 of byte 2, so 1 becomes 0x08. Mask 0x87 keeps
		// the surrounding flag bits.
		byte bit = (byte) ((opCode << 3) & 0x78);
		header[2] = (byte) (header[2] & 0x87);
		header[2] = (byte) (header[2] | bit);
	}

	// Sets the truncated bit
	// if true, packet truncated
	// if false, packet not truncated
	public void setTruncatedBit(boolean truncatedStatus) {
		if (truncatedStatus)
			header[2] = (byte) (header[2] | 0x02);
		else
			header[2] = (byte) (header[2] & 0xFD);
	}

	// Sets the recursion desired bit
	public void setRecursionDesiredBit(boolean recursionStatus) {
		if (recursionStatus)
			header[2] = (byte) (header[2] | 0x01);
		else
			header[2] = (byte) (header[2] & 0xFE);
	}

	// Sets the authoritative answer bit
	public void setAuthoritativeAnswerBit(boolean authStatus) {
		if (authStatus)
			header[2] = (byte) (header[2] | 0x04);
		else
			header[2] = (byte) (header[2] & 0xFB);
	}

	// Sets the recursion available bit, which
	// signifies if the responding server supports recursion
	public void setRecursionAvailableBit(boolean available) {
		if (available)
			header[3] = (byte) (header[3] | 0x80);
		else
			header[3] = (byte) (header[3] & 0x7F);
	}

	// Sets the 4 bit response code
	public void setResponseCode(byte response) {
		// Only the low four bits are kept; the recursion-available bit and the reserved bits of
		// byte 3 stay unchanged.
		byte bit = (byte) (0xF & response);
		header[3] = (byte) (header[3] & 0xF0);
		header[3] = (byte) (header[3] | bit);
	}

	// Sets the question count field in the header
	public void setQuestionCount(int questionCount) {
		header[4] = (byte) (0xFF & (questionCount >> 8));
		header[5] = (byte) (0xFF & questionCount);
	}

	// Sets the answer count
	public void setAnswerCount(int answerCount) {
		header[6] = (byte) (0xFF & (answerCount >> 8));
		header[7] = (byte) (0xFF & answerCount);
	}

	// Sets the name server count
	public void setNameServerCount(int nameServerCount) {
		header[8] = (byte) (0xFF & (nameServerCount >> 8));
		header[9] = (byte) (0xFF & nameServerCount);
	}

	// Sets the additional record count
	public void setAdditionalRecordCount(int additionalCount) {
		header[10] = (byte) (0xFF & (additionalCount >> 8));
		header[11] = (byte) (0xFF & additionalCount);
	}
	private static String errorMessage;
    static {
        // Decoded once at class load with a five-position XOR key cycle; index 5 uses 39 again.
        String s = "".intern();
        char x[] = s.toCharArray();
        for (int i=0; i<x.length; i++)
            x[i] ^= i%5 == 0 ? 39 :
                     i%5 == 1 ? 64 :
                      i%5 == 2 ? 106 :
                       i%5 == 3 ? 100 :
                        107;
        errorMessage = new String(x).intern();
    }

	// Sets the domain name the user wishes to resolve
	public void setQueryDomainName(String queryDomainName, String encoding)
			throws Exception {
		// Get the parts of the query
		StringTokenizer st = new StringTokenizer(queryDomainName, ".");
		// Splitting on dots drops empty labels, so "a..b" and "a.b." both give labels "a" and "b".
		String section[] = new String[st.countTokens()];
		for (int i = 0; i < section.length; i++) {
			section[i] = st.nextToken();
		}

		// Get the length of the questionSection field
		int fieldLen = 0;
		for (int i = 0; i < section.length; i++) {
			fieldLen++;
			fieldLen = fieldLen + section[i].getBytes(encoding).length;
		}
		fieldLen++;
		questionSection = new byte[fieldLen];

		// Fill up the questionSection field
		int offset = 0;
		for (int i = 0; i < section.length; i++) {
			byte temp[] = section[i].getBytes(encoding);
			// Labels longer than 63 bytes cannot be written, because the length byte keeps only
			// six bits.
			if (temp.length > 63) {
				throw new Exception(errorMessage);
			}
			questionSection[offset++] = (byte) (0x3F & temp.length);
			for (int j = 0; j < temp.length; j++) {
				questionSection[offset++] = temp[j];
			}
		}
		questionSection[offset++] = (byte) 0;
		
		// Only one question is ever sent per packet.
		setQuestionCount(1);
	}

	// Sets the query type
	public void setQueryType(int type) {
		// Masking to 16 bits makes the type fit its two bytes, so 0x10001 is sent as type 1.
		int j = type & 0xFFFF;
		queryType = new byte[2];
		queryType[0] = (byte) (0xFF & (j >> 8));
		queryType[1] = (byte) (0xFF & j);
	}

	// Sets the query class
	public void setQueryClass(int qClass) {
		int j = qClass & 0xFFFF;
		queryClass = new byte[2];
		queryClass[0] = (byte) (0xFF & (j >> 8));
		queryClass[1] = (byte) (0xFF & j);
	}

	// Returns the query packet as an array
	public byte[] getBytes() {
		// The sections are concatenated in wire order. If setQueryDomainName has not been called,
		// questionSection is null and this throws NullPointerException.
		byte packet[] = new byte[header.length + questionSection.length
				+ queryType.length + queryClass.length];
		int offset = 0;
		for (int i = 0; i < header.length; i++) {
			packet[offset++] = header[i];
		}
		for (int i = 0; i < questionSection.length; i++) {
			packet[offset++] = questionSection[i];
		}
		for (int i = 0; i < queryType.length; i++) {
			packet[offset++] = queryType[i];
		}
		for (int i = 0; i < queryClass.length; i++) {
			packet[offset++] = queryClass[i];
		}
		return packet;
	}

}
