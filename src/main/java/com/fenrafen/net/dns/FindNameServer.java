package com.fenrafen.net.dns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Finds the name servers that this machine uses.
 */

public class FindNameServer
{
	/**
	 * Returns the name servers of the "nameserver" lines of /etc/resolv.conf, in their order.
	 * @return the name servers, an empty array if there are none or the file can't be read
	 */
	public static String[] getServers()
	{
		// Order of the "nameserver" lines is kept and duplicates stay.
		Vector<String> servers = new Vector<String>();

		// Any IOException, including a missing file, ends the scan; servers read before it are
		// still returned.
		try (BufferedReader in = new BufferedReader(new FileReader("/etc/resolv.conf")))
		{
			String line;

			while ((line = in.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line);

				// countTokens is checked first so that both nextToken calls find a token. Only the
				// second token is kept; later ones are ignored.
				if (st.countTokens() > 1 && st.nextToken().equals("nameserver")) servers.add(st.nextToken());
			}
		}
		catch (IOException e)
		{
			// No readable configuration: no name servers
		}

		return servers.toArray(new String[servers.size()]);
	}
}
