package com.fenrafen.net.dns;

/**
 * A DNS resource record: the base of every record type.
 */

public class ResourceRecord
{
	/**
	 * The domain name that the record belongs to.
	 */
	String domainName;

	/**
	 * domainName is package-private so that the toString methods of subclasses read it directly.
	 */
	public ResourceRecord(String domainName, int resourceType, int resourceClass, long timeToLive)
	{
		this.domainName = domainName;
	}
}
