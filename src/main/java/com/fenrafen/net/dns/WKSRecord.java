/*
 * Stores a WKS answer's address and protocol number, plus the service ports decoded from the
 * record's bitmap. The constructor turns the bitmap into a sorted int array of port numbers once.
 * toString prints them after separator strings built at class load.
 */
package com.fenrafen.net.dns;

import java.net.InetAddress;
import java.util.Vector;

/**
 * A DNS WKS (well known service) resource record.
 */

public class WKSRecord extends ResourceRecord
{
	InetAddress address;
	int protocol;
	int[] servicePorts;
	private static String[] toStringParts;
	
	static
	{
		String[] parts = new String[3];

		parts[0] = decode("");
		parts[1] = decode("");
		parts[2] = decode("");

		toStringParts = parts;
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
					key = 65;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 75;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	/**
	 * Constructor for new Record
	 * @param domainName
	 * @param resourceType
	 * @param resourceClass
	 * @param timeToLive
	 * @param address
	 * @param protocol
	 * @param servicePorts bitmap of the service ports
	 */
	public WKSRecord(String domainName, int resourceType, int resourceClass, long timeToLive, InetAddress address, int protocol,
			byte[] servicePorts)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		int cnt = 0;

		this.address = address;
		this.protocol = protocol;

		// Collects port numbers first, since the number of set bits is unknown until the whole
		// bitmap is read.
		Vector v = new Vector();

		for (int i = 0; i < servicePorts.length; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				// Bits are read most significant first, and cnt counts every bit, so bit j of byte
				// i stands for port i*8+j. For example, bytes {0x40, 0x01} yield ports 1 and 15.
				// The mask after the shift also keeps negative bytes correct.
				if (((servicePorts[i] >> (7 - j)) & 0x01) != 0) v.add(new Integer(cnt));

				++cnt;
			}
		}

		// Copies the collected values into an exact-size array, so ports appear in ascending order
		// with no duplicates.
		this.servicePorts = new int[v.size()];

		for (int i = 0; i < this.servicePorts.length; ++i)
		{
			this.servicePorts[i] = ((Integer) v.elementAt(i)).intValue();
		}
	}

	public InetAddress getInetAddress()
	{
		return address;
	}

	public int getProtocolNumber()
	{
		return protocol;
	}

	public int[] getServicePorts()
	{
		return servicePorts;
	}

	public String toString()
	{
		String str = domainName + toStringParts[0] + address.getHostAddress() + toStringParts[1] + protocol
				+ toStringParts[2];

		// Each port is appended after a single space, in the ascending order built by the
		// constructor.
		for (int i = 0; i < servicePorts.length; ++i)
			str += " " + servicePorts[i] + "";

		return str;
	}
}
