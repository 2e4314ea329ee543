package com.fenrafen.net.dns;

/**
 * A DNS MX resource record: a mail exchange of the domain and its preference.
 */

public class MXRecord extends ResourceRecord
{
	private String exchange;

	public MXRecord(String domainName, int resourceType, int resourceClass, long timeToLive, int preference,
			String exchange)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.exchange = exchange;
	}

	public String getMailExchange()
	{
		return exchange;
	}
}
