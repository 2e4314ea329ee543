package com.fenrafen.net.dns;

/**
 * A DNS NS resource record: an authoritative name server.
 */

public class NSRecord extends ResourceRecord
{
	private String nameServer;

	/**
	 * The server name is kept as given; type, class and TTL go to ResourceRecord.
	 */
	public NSRecord(String domainName, int resourceType, int resourceClass, long timeToLive, String nameServer)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.nameServer = nameServer;
	}

	public String getNameServer()
	{
		return nameServer;
	}
}
