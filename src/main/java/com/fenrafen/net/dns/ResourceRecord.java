package com.fenrafen.net.dns;

/**
 * A DNS resource record: the base of every record type.
 */

public class ResourceRecord
{
	/**
	 * The domain name that the record belongs to.
	 */
	String a;

	public ResourceRecord(String domainName, int resourceType, int resourceClass, long timeToLive)
	{
		a = domainName;
	}
}
