/*
 * Runs one DNS lookup per call and picks a result from the answer records. Each method builds a
 * DNSLookup for a single record type in class IN, using the shared static timeout as it stands at
 * call time. It then scans the answers for the matching record class. Most methods return the
 * first match, or null when none matches. getTextInformation instead joins every TXT answer, and
 * getDomainAdminMailBox rewrites the SOA mailbox into address form.
 */
package com.fenrafen.net.dns;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Convenience methods for common DNS lookups.
 */

public class SimpleDNSLookup
{

	/**
	 * Time in milliseconds to wait for the DNS server to reply
	 */
	public static int timeout = 10000;

	public static InetAddress getInetAddress(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_A, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			// Answers of other classes are skipped, so a reply holding no ARecord yields null
			// rather than an exception.
			if (ans[i] instanceof ARecord) return ((ARecord) ans[i]).getInetAddress();
		}

		return null;
	}

	public static String getHostName(InetAddress address) throws Exception
	{
		// The PTR query name is the address's dotted text form from getHostAddress, passed to
		// DNSLookup unchanged.
		DNSLookup dnslookup = new DNSLookup(address.getHostAddress(), DNSQuery.QTYPE_PTR, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof PTRRecord) return ((PTRRecord) ans[i]).getHostName();
		}

		return null;
	}

	public static String getMailExchange(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_MX, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof MXRecord) return ((MXRecord) ans[i]).getMailExchange();
		}

		return null;
	}

	/**
	 * Returns the IPv6 address for the <b>domainName</b> specified
	 * @param domainName
	 * @return IPv6 Address for the <b>domainName</b> specified
	 * @throws Exception
	 */
	public static Inet6Address getInet6Address(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_AAAA, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof AAAARecord) return ((AAAARecord) ans[i]).getInet6Address();
		}

		return null;
	}

	public static String getCanonicalName(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_CNAME, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof CNAMERecord) return ((CNAMERecord) ans[i]).getCNAME();
		}

		return null;
	}

	public static String getNameServerForDomain(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_NS, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof NSRecord) return ((NSRecord) ans[i]).getNameServer();
		}

		return null;
	}

	public static String getDomainAdminMailBox(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_SOA, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof SOARecord)
			{
				String mbox = ((SOARecord) ans[i]).getAdminMailBox();
				if (mbox.indexOf(".") > 0) return mbox.substring(0, mbox.indexOf("."))
						+ "@"
						+ mbox.substring(mbox.indexOf(".") + 1);

				// Only the first SOARecord found is used; any later ones are ignored.
				return mbox;
			}
		}

		return null;

	}

	public static String getTextInformation(String domainName) throws Exception
	{
		DNSLookup dnslookup = new DNSLookup(domainName, DNSQuery.QTYPE_TXT, DNSQuery.QCLASS_IN, timeout, null);

		ResourceRecord[] ans = dnslookup.getAnswerRecords();

		String text = null;

		for (int i = 0; i < ans.length; ++i)
		{
			if (ans[i] instanceof TXTRecord)
			{
				// TXT data is held as a char array, so it is wrapped in a String before joining.
				String txt = new String(((TXTRecord) ans[i]).getTextInfo());

				// The first TXT record starts the result and each later one is appended after a
				// newline, so records "a" and "b" give "a\nb". The result stays null when no
				// TXTRecord is present.
				if (text == null) text = txt;
				else text += "\n" + txt;
			}
		}

		return text;
	}
}
