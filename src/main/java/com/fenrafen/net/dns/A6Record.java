package com.fenrafen.net.dns;

/**
 * A DNS A6 resource record: an IPv6 address given as a prefix length, an address suffix and the
 * name of the prefix.
 */

public class A6Record extends ResourceRecord
{
	/**
	 * The A6-specific arguments follow the record's data order: prefix length, then address
	 * suffix, then prefix name.
	 */
	public A6Record(String domainName, int resourceType, int resourceClass, long timeToLive, int prefixLength,
			byte[] suffix, String prefixName)
	{
		super(domainName, resourceType, resourceClass, timeToLive);
	}
}
