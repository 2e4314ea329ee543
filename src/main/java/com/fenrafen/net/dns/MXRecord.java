package com.fenrafen.net.dns;

/**
 * A DNS MX resource record: a mail exchange of the domain and its preference.
 */

public class MXRecord extends ResourceRecord
{
	private int preference;
	private String exchange;

	/**
	 * The preference is kept as given; SMTPMailer.getMailServers sorts the exchanges on it, lowest
	 * first.
	 */
	public MXRecord(String domainName, int resourceType, int resourceClass, long timeToLive, int preference,
			String exchange)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.preference = preference;
		this.exchange = exchange;
	}

	/**
	 * @return the preference of the exchange: the lowest is tried first
	 */
	public int getPreference()
	{
		return preference;
	}

	public String getMailExchange()
	{
		return exchange;
	}
}
