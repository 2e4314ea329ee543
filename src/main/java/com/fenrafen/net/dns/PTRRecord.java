package com.fenrafen.net.dns;

/**
 * A DNS PTR resource record: the host name that an address points to.
 */

public class PTRRecord extends ResourceRecord
{
	private String hostName;

	/**
	 * The host name is kept as given; type, class and TTL go to ResourceRecord.
	 */
	public PTRRecord(String domainName, int resourceType, int resourceClass, long timeToLive, String hostName)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.hostName = hostName;
	}

	public String getHostName()
	{
		return hostName;
	}
}
