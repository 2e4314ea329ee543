package com.fenrafen.net.dns;

/**
 * A DNS SOA resource record: the start of a zone of authority.
 */

public class SOARecord extends ResourceRecord
{
	private String rName;

	/**
	 * Constructor for new Record
	 * @param domainName
	 * @param resourceType
	 * @param resourceClass
	 * @param timeToLive
	 * @param mName the primary name server of the zone
	 * @param rName the mailbox of the person responsible for the zone
	 * @param serial
	 * @param refresh
	 * @param retry
	 * @param expire
	 * @param minimum
	 */
	public SOARecord(String domainName, int resourceType, int resourceClass, long timeToLive, String mName,
			String rName, long serial, long refresh, long retry, long expire, long minimum)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		this.rName = rName;
	}

	/**
	 * Returns the rName passed to the constructor: the mailbox of the person responsible for the
	 * zone.
	 */
	public String getAdminMailBox()
	{
		return rName;
	}
}
