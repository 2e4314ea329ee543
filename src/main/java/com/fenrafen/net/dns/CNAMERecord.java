package com.fenrafen.net.dns;

/**
 * A DNS CNAME resource record: the canonical name of an alias.
 */

public class CNAMERecord extends ResourceRecord
{
	private String cname;

	public CNAMERecord(String domainName, int resourceType, int resourceClass, long timeToLive, String cname)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.cname = cname;
	}

	/**
	 * Returns the name exactly as the constructor received it.
	 */
	public String getCNAME()
	{
		return cname;
	}
}
