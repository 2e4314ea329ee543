package com.fenrafen.net.dns;

import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * A DNS query packet.
 */

class DNSQuery
{
/**
 * Type of Resource Record: IPv4 address.
 */
public static final int QTYPE_A = 1;
/**
 * Type of Resource Record: authoritative name server.
 */
public static final int QTYPE_NS = 2;
/**
 * Type of Resource Record: Alias name.
 */
public static final int QTYPE_CNAME = 5;
/**
 * Type of Resource Record: Start of zone of authority
 */
public static final int QTYPE_SOA = 6;
/**
 * Type of Resource Record: well known service description
 */
public static final int QTYPE_WKS = 11;
/**
 * Type of Resource Record: domain name pointer, used for IPv4 reverse
 * lookups.
 */
public static final int QTYPE_PTR = 12;
/**
 * Type of Resource Record: host information
 */
public static final int QTYPE_HINFO = 13;
/**
 * Type of Resource Record: mail exchange
 */
public static final int QTYPE_MX = 15;
/**
 * Type of Resource Record: text record.
 */
public static final int QTYPE_TXT = 16;
/**
 * Type of Resource Record: IPv6 address.
 */
public static final int QTYPE_AAAA = 28;
/**
 * Type of Resource Record: server selection record.
 */
public static final int QTYPE_SRV = 33;
/**
 * Type of Resource Record: A6 record
 */
public static final int QTYPE_A6 = 38;
/**
 * Type of Query: any record type.
 */
public static final int QTYPE_ANY = 255;

/**
 * Type of Data Class: Internet.
 */
public static final int QCLASS_IN = 1;
/**
 * Type of Data Class: Chaos class.
 */
public static final int QCLASS_CHAOS = 3;
/**
 * Type of Data Class: Hesiod (Athena)
 */
public static final int QCLASS_HESIOD = 4;
/**
 * Type of Query: any Class type.
 */
public static final int QCLASS_ANY = 255;

/**
 * Opcode: standard query.
 */
public static final byte OPCODE_QUERY = 0;
/**
 * Opcode: inverse query.
 */
public static final byte OPCODE_IQUERY = 1;
/**
 * Opcode: server status request.
 */
public static final byte OPCODE_STATUS = 2;

/**
 * The DNS header containing QDCOUNT, etc.
 */
byte[] header;
/**
 * The question containing the name being looked up.
 */
byte[] questionName;
/**
 * The query type of the lookup.
 */
byte[] queryType;
/**
 * The query class of the lookup.
 */
byte[] queryClass;
	
	private static String message;
	
	static
	{
		message = decode("");
	}

	// Decodes an obfuscated string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; ++i)
		{
			int key;

			switch (i % 5)
			{
				case 0:
					key = 73;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 23;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	public DNSQuery()
	{
		header = new byte[12];

		for (int i = 0; i < header.length; ++i)
			header[i] = (byte) 0;

		//Set a random 16 bit value as the identifier
		setID(new SecureRandom().nextInt(0xFFFF));
		//Mark this as a query
		setResponseBit(false);
		//Set the opcode to Query
		setOpCode(OPCODE_QUERY);
		//Default to an A record lookup
		setQueryType(QTYPE_A);
		//Set the class of the query to IN
		setQueryClass(QCLASS_IN);
		//Don't set the truncated bit
		setTruncatedBit(false);
		//We want recursion
		setRecursionDesiredBit(true);
		//Notify the DNS server that this is a non-authoritative query
		setAuthoritativeAnswerBit(false);

		//We have no records in other sections
		setAnswerCount(0);
		setNameServerCount(0);
		setAdditionalRecordCount(0);
	}

	/**
	 * Set the ID of the query.
	 * @param id the ID of the query.
	 */
	public void setID(int id)
	{
		header[0] = (byte) (0xFF & (id >> 8));
		header[1] = (byte) (0xFF & id);
	}

	/**
	 * Set the query/response bit
	 * @param isResponse true if this is a response, false
	 * if it is a query
	 */
	public void setResponseBit(boolean isResponse)
	{
		if (isResponse)
			header[2] = (byte) (header[2] | 0x80);
		else
			header[2] = (byte) (header[2] & 0x7F);
	}

	/**
	 * Set the opcode of the query
	 * @param opcode the opcode assigned to this query.
	 * If the value is too large and will not fit in the
	 * allocated space, it will be silently truncated
	 */
	public void setOpCode(byte opcode)
	{
		opcode = (byte) ((opcode << 3) & 0x78);

		//Clear the old opcode
		header[2] = (byte) (header[2] & 0x87);

		//Set the new opcode
		header[2] = (byte) (header[2] | opcode);
	}

	/**
	 * Set the truncated bit
	 * @param truncated true if this query is truncated, false if
	 * it is not.
	 */
	public void setTruncatedBit(boolean truncated)
	{
		if (truncated)
			header[2] = (byte) (header[2] | 0x02);
		else
			header[2] = (byte) (header[2] & 0xFD);
	}

	/**
	 * Set the recursion desired bit
	 * @param recursionDesired true if this query is asking for
	 * recursion, false if it isn't
	 */
	public void setRecursionDesiredBit(boolean recursionDesired)
	{
		if (recursionDesired)
			header[2] = (byte) (header[2] | 0x01);
		else
			header[2] = (byte) (header[2] & 0xFE);
	}

	/**
	 * Set the authoritative answer bit
	 * @param aa true if the answer is authoritative, false if
	 * it isn't
	 */
	public void setAuthoritativeAnswerBit(boolean aa)
	{
		if (aa)
			header[2] = (byte) (header[2] | 0x04);
		else
			header[2] = (byte) (header[2] & 0xFB);
	}

	/**
	 * Set the recursion available bit.
	 * @param ra true if recursion is available. false if
	 * it isn't
	 */
	public void setRecursionAvailableBit(boolean ra)
	{
		if (ra)
			header[3] = (byte) (header[3] | 0x80);
		else
			header[3] = (byte) (header[3] & 0x7F);
	}

	/**
	 * Set the response code
	 * @param rcode the response code, only the right-most 
	 * 4 bits are used
	 */
	public void setResponseCode(byte rcode)
	{
		rcode = (byte) (rcode & 0x0F);

		header[3] = (byte) (header[3] & 0xF0);
		header[3] = (byte) (header[3] | rcode);
	}

	
	/**
	 * Set the count of the number of questions in the
	 * question section of the query.
	 * @param qdcount the number of questions in the
	 * section QUESTION
	 */
	public void setQuestionCount(int qdcount)
	{
		header[4] = (byte) (0xFF & (qdcount >> 8));
		header[5] = (byte) (0xFF & qdcount);
	}

	/**
	 * Set the count of the number of records in the answer
	 * section of the query.
	 * @param ancount the number of answers in the
	 * section ANSWER
	 */
	public void setAnswerCount(int ancount)
	{
		header[6] = (byte) (0xFF & (ancount >> 8));
		header[7] = (byte) (0xFF & ancount);
	}

	/**
	 * Set the count of the number of records in the authority
	 * section of the query.
	 * @param nscount the number of records in the
	 * section AUTHORITY
	 */
	public void setNameServerCount(int nscount)
	{
		header[8] = (byte) (0xFF & (nscount >> 8));
		header[9] = (byte) (0xFF & nscount);
	}

	/**
	 * Set the count of the number of records in the additional
	 * section of the query.
	 * @param arcount the number of records in the
	 * section ADDITIONAL
	 */
	public void setAdditionalRecordCount(int arcount)
	{
		header[10] = (byte) (0xFF & (arcount >> 8));
		header[11] = (byte) (0xFF & arcount);
	}

	/**
	 * Set the domain name to lookup.
	 * @param name the domain name
	 * @param charEncoding the encoding used for the labels
	 */
	public void setQueryDomainName(String name, String charEncoding) throws Exception
	{
		StringTokenizer tokenizer = new StringTokenizer(name, "");
		String[] labels = new String[tokenizer.countTokens()];

		for (int i = 0; i < labels.length; ++i)
			labels[i] = tokenizer.nextToken();

		int questionLength = 0;

		for (int i = 0; i < labels.length; ++i)
			questionLength += 1 + labels[i].getBytes(charEncoding).length;

		questionLength += 1;
		questionName = new byte[questionLength];

		int currentOffset = 0;

		for (int i = 0; i < labels.length; ++i)
		{
			byte[] currLabel = labels[i].getBytes(charEncoding);

			if (currLabel.length > 63)
			{
				throw new Exception(message);
			}

			//Write in the label length into the byte stream
			questionName[currentOffset++] = (byte) (0x3F & currLabel.length);

			for (int j = 0; j < currLabel.length; ++j)
			{
				questionName[currentOffset++] = currLabel[j];
			}
		}
		//Add the null label on the end
		questionName[currentOffset++] = (byte) 0;

		setQuestionCount(1);
	}

	/**
	 * Set the DNS query type. This tells the server that it
	 * should reply with a resource record only of the specified type.
	 * @param qtype the type of request
	 */
	public void setQueryType(int qtype)
	{
		//Clear the high order bits
		qtype &= 0xFFFF;

		//Make a byte array with two elements
		queryType = new byte[2];

		queryType[0] = (byte) (0xFF & (qtype >> 8));
		queryType[1] = (byte) (0xFF & qtype);
	}

	/**
	 * Set the DNS query class.
	 * @param qclass the class of the question
	 */
	public void setQueryClass(int qclass)
	{
		//Clear the high order bits
		qclass &= 0xFFFF;

		//Make a byte array with two elements
		queryClass = new byte[2];

		queryClass[0] = (byte) (0xFF & (qclass >> 8));
		queryClass[1] = (byte) (0xFF & qclass);
	}

	/**
	 * Get the raw string for sending down a socket.
	 * @return the DNS query packet, in raw form
	 */
	public byte[] getBytes()
	{
		byte[] dnsPacket = new byte[header.length
				+ questionName.length
				+ queryType.length
				+ queryClass.length];

		int pos = 0;

		for (int i = 0; i < header.length; ++i)
			dnsPacket[pos++] = header[i];
		for (int i = 0; i < questionName.length; ++i)
			dnsPacket[pos++] = questionName[i];
		for (int i = 0; i < queryType.length; ++i)
			dnsPacket[pos++] = queryType[i];
		for (int i = 0; i < queryClass.length; ++i)
			dnsPacket[pos++] = queryClass[i];

		return dnsPacket;
	}
}
