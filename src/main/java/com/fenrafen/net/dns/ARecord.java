/*
 * Holds the IPv4 address of an A record; name, type, class and TTL go to ResourceRecord, and the
 * address is returned unchanged.
 */
package com.fenrafen.net.dns;

import java.net.InetAddress;

/**
 * A DNS A resource record: an IPv4 address.
 */

public class ARecord extends ResourceRecord
{
	private InetAddress address;

	public ARecord(String domainName, int resourceType, int resourceClass, long timeToLive, InetAddress address)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.address = address;
	}

	public InetAddress getInetAddress()
	{
		return address;
	}
}
