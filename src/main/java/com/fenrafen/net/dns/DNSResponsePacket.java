package com.fenrafen.net.dns;

import java.net.InetAddress;
import java.util.Vector;

/*
Makes up the DNS domain response. Contains lots of information
that is important for resolving the domain in question.
Here is a visual representation of what a response packet would look like:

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

Header Section - This section is 12 bytes. It is made up of a unique identifier
					to match against the query, the type of packet that is sent,
					the response code of the packet (if an error occurred for
					instance), and other such miscellaneous bits.
					Its visual structure looks like the following:
					
					00                            16                              31
					|-----------------------------|-------------------------------|
					|    Identifier Number        |    Additional Values          |
					|-----------------------------|-------------------------------|
					|    Question Count           |    Answer Count               |
					|-----------------------------|-------------------------------|
					|    Name Server Count        |    Additional Record Count    |
					|-----------------------------|-------------------------------|
					
					- Identifier Number is 2 bytes in length
					- The Additional Values section is set by 2 bytes of information.
						These bits include:
						A. Query - a 1 bit that specifies if the packet is a query, or
								   a response to a query.
						B. Opcode - A 4 bit field specifying kind of query in this packet
						C. Authoritative Answer - A 1 bit field that specifies if the 
								answer is authoritative
						D. Truncation - A 1 bit field that specifies if the packet was truncated
						E. Recursion Desired - A 1 bit field that specifies if recursive
								query can be done for the query
						F. Recursion Available - A 1 bit field that tells if recursive queries 
								are supported
						G. Z - A 3 bit field - it is currently unused (spare space) and
								should all be 0
						H. Response code - A 4 bit field set as part of responses
					- The remaining fields are 16 bits in length each.
					
Question Section - This section is of a variable length. It is made up of the query that the user
					made along with its type and class:
					
					- Question Name is of a variable length. If a domain is split in parts,
						that is how this field is represented. For instance,
						www.example.com would look like \3www\7example\3com\0
						The \3 comes from 3 letters in the section, the \7 comes from 7 letters
						it the section, the \3 after that comes from 3 letters in the section,
						and the \0 signifies the end of the section.
					- The Question Type is 2 bytes long. The values are:
						A - 1, NS - 2, CNAME - 5, SOA - 6, WKS - 11, PTR - 12, HINFO - 13, MX - 15
						AAAA - 28, SRV - 33, A6 - 38, and * - 255 where * = ALL resource records
					- The Question Class is 2 bytes long. This will typically be 1 (meaning IN
						for INternet) but can also have values of: CHAOS - 3, HESIOD - 4, and * - 255
					
Answer, Name Server and Additional Record Sections - Each of these sections is of a variable
					length and is made up of resource records of the following form:
					
					- The Resource Name is of a variable length, just like the Question Name in the
						Question Section.
					- The Resource Type is 2 bytes long, using the same values as the Question Type.
					- The Resource Class is 2 bytes long, using the same values as the Question Class.
					- The Time to Live field is 4 bytes long. It tells the client for how long
						the record may be cached.
					- The Return Data Length field is 2 bytes long, and tells the number of bytes
						contained in the Return Data field
					- The Return Data is a variable length
*/

public class DNSResponsePacket {

	/**
	 * Private copy of the packet bytes. Every accessor and reader indexes into it, so its length
	 * is the length passed to the constructor.
	 */
	byte data[] = null;
	/**
	 * Read position for the parse. Each reader leaves it on the first byte after what it consumed,
	 * so the sections must be read in header order.
	 */
	int offset = 0;
	
	QuestionRecord questionRecords[];
	ResourceRecord answerRecords[];
	ResourceRecord nameServerRecords[];
	ResourceRecord additionalRecords[];
	/**
	 * Index 0 is thrown when the response bit is clear, index 1 when an A6 prefix length is above
	 * 128.
	 */
	private static String errorMessages[];
    static {
        String[] x = new String[2];
        String s = "".intern();
        char zh[] = s.toCharArray();
        for (int zi=0; zi<zh.length; zi++)
            zh[zi] ^= zi%5 == 0 ? 34 :
                     zi%5 == 1 ? 99 :
                      zi%5 == 2 ? 41 :
                       zi%5 == 3 ? 45 :
                        110;
        x[0] = new String(zh).intern();
        s = "".intern();
        zh = s.toCharArray();
        for (int zi=0; zi<zh.length; zi++)
            zh[zi] ^= zi%5 == 0 ? 34 :
                     zi%5 == 1 ? 99 :
                      zi%5 == 2 ? 41 :
                       zi%5 == 3 ? 45 :
                        110;
        x[1] = new String(zh).intern();
        errorMessages = x;
    }


	// Constructor
	// Copies the packet, checks that it is a response and then reads the
	// question, answer, name server and additional record sections in turn.
	// Resource records of unsupported types are skipped.
	public DNSResponsePacket(byte[] dnsResponseData, int length) throws Exception {
		// Only the first length bytes are kept, so later changes to the caller's array do not
		// affect this packet.
		data = new byte[length];
		System.arraycopy(dnsResponseData, 0, data, 0, length);
		// Get the response bit to know for sure we are dealing with a response
		// to a query, not the query itself.
		if (!getResponseBit())
			throw new Exception(errorMessages[0]);
		
		int count = getQuestionCount();
		// The question count comes from the header first. Parsing of the sections then starts
		// right after the 12 fixed header bytes.
		offset = 12; // 12 is the end of the header in the DNS response packet

		// Index through questionRecords section - get the questions out of it
		Vector questions = new Vector();
		for (int i = 0; i < count; i++) {
			questions.add(readQuestion());
		}
		// Arrays are sized from what was read, so a count of zero gives an empty array, never
		// null.
		questionRecords = new QuestionRecord[questions.size()];
		questions.toArray(questionRecords);
		
		count = getAnswerCount();
		// Index through answer section
		Vector answers = new Vector();
		for (int i = 0; i < count; i++) {
			ResourceRecord temp = readResourceRecord();
			// Unsupported types come back null and are dropped, so the array can be shorter than
			// the header's count. The offset has still moved past them.
			if (temp != null)
				answers.add(temp);
		}
		answerRecords = new ResourceRecord[answers.size()];
		answers.toArray(answerRecords);
		
		count = getNameServerCount();
		// Index through the nameserver section
		Vector nameServers = new Vector();
		for (int i = 0; i < count; i++) {
			ResourceRecord temp = readResourceRecord();
			if (temp != null)
				nameServers.add(temp);
		}
		nameServerRecords = new ResourceRecord[nameServers.size()];
		nameServers.toArray(nameServerRecords);
		
		count = getAdditionalRecordCount();
		// Index through the additional records section
		Vector additionals = new Vector();
		for (int i = 0; i < count; i++) {
			ResourceRecord temp = readResourceRecord();
			if (temp != null)
				additionals.add(temp);
		}
		additionalRecords = new ResourceRecord[additionals.size()];
		additionals.toArray(additionalRecords);
	}

	// Standard accessor methods here for header data
	public int getID() {
		// Big-endian 16-bit read. The masks undo the byte's sign extension, so bytes 0xAB 0xCD
		// give 0xAB00 | 0xCD = 43981, not a negative number.
		return 0xFF & data[1] | 0xFF00 & data[0] << 8;
	}
	
	public boolean getResponseBit() {
		// Byte 2 holds QR (bit 7), Opcode (bits 6-3), AA (bit 2), TC (bit 1) and RD (bit 0). For
		// example, 0x81 is a response with opcode 0 and RD set.
		return ((data[2] & 0x80) == 0) ? false : true;
	}
	
	public int getOpCode() {
		// Masking after the shift discards the sign bits that a negative byte brings in.
		return (data[2] >> 3 & 0xF);
	}
	
	public boolean getTruncatedBit() {
		return ((data[2] >> 1 & 0x1) == 0) ? false : true;
	}
	
	public boolean getAuthoritativeAnswerBit() {
		return ((data[2] >> 2 & 0x1) == 0) ? false : true;
	}
	
	public boolean getRecursionAvailableBit() {
		// Byte 3 holds RA (bit 7), three Z bits, and the response code in bits 3-0. For example,
		// 0x83 means RA is set and the code is 3.
		return ((data[3] >> 7 & 0x1) == 0) ? false : true;
	}
	
	public int getResponseCode() {
		return (data[3] & 0xF);
	}

	public int getQuestionCount() {
		return 0xFF & data[5] | 0xFF00 & data[4] << 8;
	}
	
	public int getAnswerCount() {
		return 0xFF & data[7] | 0xFF00 & data[6] << 8;
	}
	
	public int getNameServerCount() {
		return 0xFF & data[9] | 0xFF00 & data[8] << 8;
	}
	
	public int getAdditionalRecordCount() {
		return 0xFF & data[11] | 0xFF00 & data[10] << 8;
	}
	
	// Get the Question Records
	public QuestionRecord[] getQuestionRecords() {
		return questionRecords;
	}
	
	// Get the Answer Records
	public ResourceRecord[] getAnswerRecords() {
		return answerRecords;
	}
	
	// Get the Name Server Records
	public ResourceRecord[] getNameServerRecords() {
		return nameServerRecords;
	}
	
	// Get the Additional Records
	public ResourceRecord[] getAdditionalRecords() {
		return additionalRecords;
	}
	
	// Reads the question from the byte array
	// and returns a QuestionRecord object
	QuestionRecord readQuestion() {
		// *** QUESTION NAME ***
		String questionName = readName(offset);
		// readName does not move offset, so the encoded name is skipped here. A byte with either
		// top bit set ends the name after 2 bytes, and a zero byte ends it after 1. Otherwise the
		// label and its length byte are passed over.
		do {
			if ((data[offset] & 0xc0) != 0) {
				offset += 2;
				break;
			} else if ((data[offset] & 0xff) == 0) {
				offset++;
				break;
			}
			offset += (data[offset] & 0xff) + 1;
		} while (true);

		// *** QUESTION TYPE ***
		int qType = 0xFF00 & (data[offset] << 8) | 0xFF & data[offset + 1];
		offset += 2;
		
		// *** QUESTION CLASS ***
		int qClass = 0xFF00 & (data[offset] << 8)
						| 0xFF & data[offset + 1];
		offset += 2;
		return (new QuestionRecord(questionName, qType, qClass));
	}

	// Reads the resource record from the byte array
	// and returns a ResourceRecord object.
	// Records of unsupported types give null, but the offset is still
	// moved past them so the following records can be read.
	ResourceRecord readResourceRecord() throws Exception {
		// *** RESOURCE NAME ***
		String resourceName = readName(offset);
		// Same skip as in readQuestion. The fixed fields start after the name as written here, not
		// after any name a pointer leads to.
		do {
			if ((data[offset] & 0xc0) != 0) {
				offset += 2;
				break;
			} else if ((data[offset] & 0xff) == 0) {
				offset++;
				break;
			}
			offset += (data[offset] & 0xff) + 1;
		} while (true);
		
		// *** RESOURCE TYPE ***
		int rType = 0xFF00 & (data[offset] << 8)
						| 0xFF & data[offset + 1];
		offset += 2;
		
		// *** CLASS ***
		int rClass = 0xFF00 &(data[offset] << 8)
						| 0xFF & data[offset + 1];
		offset += 2;
		
		// *** TIME TO LIVE ***
		long ttl = 0xFF000000L & (data[offset] << 24)
						| 0xFF0000 & (data[offset+1] << 16)
						| 0xFF00 & (data[offset+2] << 8)
						| 0xFF & data[offset+3];
		offset += 4;
		
		// *** RETURN DATA LENGTH ***
		int rDataLength = 0xFF00 & (data[offset] << 8)
						| 0xFF & data[offset + 1];
		offset += 2;
		
		// *** RETURN DATA ***
		ResourceRecord rr = null;
		// Cases read the RDATA at offset without moving it. The offset += rDataLength below is the
		// only advance, so the declared length alone decides where the next record begins.
		// Unlisted types leave rr null.
		switch (rType) {
			case DNSQueryPacket.QTYPE_A:
				byte[] address = new byte[4];// IPv4 addresses are four bytes long
				for (int i = 0; i < address.length; i++) {
					address[i] = data[offset + i];
				}
				rr = new ARecord(resourceName, rType, rClass, ttl, InetAddress.getByAddress(address));
				break;
			case DNSQueryPacket.QTYPE_NS: {
				String nsDname = readName(offset);
				rr = new NSRecord(resourceName, rType, rClass, ttl, nsDname); 
			} break;
			case DNSQueryPacket.QTYPE_CNAME: {
				String ns = readName(offset);
				rr = new CNAMERecord(resourceName, rType, rClass, ttl, ns);
			} break;
			case DNSQueryPacket.QTYPE_SOA: {
				// A local index walks the two names and five counters, so offset is moved only by
				// rDataLength.
				int idx = offset;
				String mname = readName(idx);
				do {
					if ((data[idx] & 0xc0) != 0) {
						idx += 2;
						break;
					} else if ((data[idx] & 0xff) == 0) {
						idx++;
						break;
					}
					idx += (data[idx] & 0xff) + 1;
				} while (true);
				String rname = readName(idx);
				do {
					if ((data[idx] & 0xc0) != 0) {
						idx += 2;
						break;
					} else if ((data[idx] & 0xff) == 0) {
						idx++;
						break;
					}
					idx += (data[idx] & 0xff) + 1;
				} while (true);
				// Five unsigned 32-bit counters follow the two names, in the order serial,
				// refresh, retry, expire, minimum.
				long serial = 0xFF000000L & (data[idx] << 24) | 0xFF0000 & (data[idx+1] << 16)
							| 0xFF00 & (data[idx+2] << 8) | 0xFF & data[idx+3];
				idx += 4;
				long refresh = 0xFF000000L & (data[idx] << 24) | 0xFF0000 & (data[idx+1] << 16)
							| 0xFF00 & (data[idx+2] << 8) | 0xFF & data[idx+3];
				idx += 4;
				long retry = 0xFF000000L & (data[idx] << 24) | 0xFF0000 & (data[idx+1] << 16)
							| 0xFF00 & (data[idx+2] << 8) | 0xFF & data[idx+3];
				idx += 4;
				long expire = 0xFF000000L & (data[idx] << 24) | 0xFF0000 & (data[idx+1] << 16)
							| 0xFF00 & (data[idx+2] << 8) | 0xFF & data[idx+3];
				idx += 4;
				long minimum = 0xFF000000L & (data[idx] << 24) | 0xFF0000 & (data[idx+1] << 16)
							| 0xFF00 & (data[idx+2] << 8) | 0xFF & data[idx+3];
				rr = new SOARecord(resourceName, rType, rClass, ttl, mname, rname, serial, refresh, retry,
						expire, minimum);
			} break;
			case DNSQueryPacket.QTYPE_WKS: {
				byte[] addr = new byte[4];
				for (int i = 0; i < addr.length; i++)
					addr[i] = data[offset+i];
				int proto = 0xFF & data[offset+4];
				// The RDATA is 4 address bytes and 1 protocol byte, and the bitmap takes the rest.
				// An RDLENGTH of 9 gives a 4-byte bitmap.
				byte[] wks = new byte[rDataLength-5];
				for (int i = 0; i < wks.length; i++)
					wks[i] = data[offset+5+i];
				rr = new WKSRecord(resourceName, rType, rClass, ttl, InetAddress.getByAddress(addr), proto, wks);
			} break;
			case DNSQueryPacket.QTYPE_PTR: {
				String ptr = readName(offset);
				rr = new PTRRecord(resourceName, rType, rClass, ttl, ptr); 
			} break;
			case DNSQueryPacket.QTYPE_MX: {
				int preference = 0xFF00 & (data[offset] << 8) | 0xFF & data[offset+1];
				// The 16-bit preference comes first, so the exchange name begins 2 bytes in.
				String mtaName = readName(offset+2);
				rr = new MXRecord(resourceName, rType, rClass, ttl, preference, mtaName);
			} break;
			case DNSQueryPacket.QTYPE_AAAA: {
				byte[] addr = new byte[16];
				for (int i = 0; i < addr.length; i++)
					addr[i] = data[offset+i];
				rr = new AAAARecord(resourceName, rType, rClass, ttl, InetAddress.getByAddress(addr));
			} break;
			case DNSQueryPacket.QTYPE_A6: {
				int prefixLength = 0xFF & data[offset];
				if (prefixLength < 0 || prefixLength > 128)
					throw new Exception(errorMessages[1]);
				// The suffix holds the bits not covered by the prefix, rounded up to whole bytes.
				// Prefix 64 gives 8 bytes, 120 gives 1, 0 gives 16 and 128 gives 0.
				int sizeOfData = (int)Math.ceil((128-prefixLength)/8.0);
				byte[] suffix = new byte[sizeOfData];
				for (int i = 0; i < sizeOfData; i++)
					suffix[i] = data[offset+1+i];
				String prefixName = "";
				// With prefix length 0 there is no prefix name and it stays empty. Otherwise the
				// name follows the length byte and the suffix.
				if (prefixLength > 0)
					prefixName = readName(offset+sizeOfData+1);
				rr = new A6Record(resourceName, rType, rClass, ttl, prefixLength, suffix, prefixName);
			} break;
		}
		
		// Update the offset and return the resource record object
		offset += rDataLength;
		return rr;
	}
	
	// Reads the name at the offset in the byte array
	// and returns the field as a String.
	String readName(int initialOffset) {
		int idx = initialOffset;
		// Start of the part of the name being read; an offset reference
		// must point to a name that begins before it.
		int segmentStart = initialOffset;
		StringBuffer name = new StringBuffer();

		// The loop ends at a zero byte, either in place or at the end of a name a pointer leads
		// to.
		while ((0xFF & data[idx]) != 0) {
			// 0xc0 is the numeric const used for denoting that we are specifying the name by its offset
			if ((data[idx] & 0xc0) == 0) {// We are referring by the character counts
				int len = 0xFF & data[idx];
				String s = new String(data, idx + 1, len);
				idx = idx + len + 1;
				name.append(s);
				// A dot is added whenever the next byte is not the terminator, including a
				// pointer, so the referenced labels join after the dot.
				if ((0xFF & data[idx]) != 0)
					name.append(".");
			} else { // We are referring by the offset
				// The low 6 bits of the first byte and all of the second form a 14-bit offset from
				// the message start. C0 0C gives 12.
				int ref = 0xFF00 & (data[idx] & 0x3F) << 8 | 0xFF & data[idx + 1];
				// Each jump must land strictly before the part just read, so targets keep
				// shrinking and a pointer loop cannot run forever.
				if (ref >= segmentStart)
					throw new IndexOutOfBoundsException("Invalid name offset: " + ref);
				idx = ref;
				// The next pointer must go further back than this target.
				segmentStart = ref;
			}
		}

		return name.toString();
	}
}
