/*
 * Holds the address of an AAAA record, passing the other fields to ResourceRecord and returning
 * the address typed as IPv6.
 */
package com.fenrafen.net.dns;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * A DNS AAAA resource record: an IPv6 address.
 */

public class AAAARecord extends ResourceRecord
{
	private InetAddress address;

	public AAAARecord(String domainName, int resourceType, int resourceClass, long timeToLive, InetAddress address)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.address = address;
	}

	public Inet6Address getInet6Address()
	{
		// The cast throws ClassCastException if the stored address is not an Inet6Address.
		return (Inet6Address) address;
	}
}
