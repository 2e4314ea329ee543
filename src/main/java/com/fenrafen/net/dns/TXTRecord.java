/*
 * Stores a TXT answer's character data alongside the base record fields. toString joins the domain
 * name, a separator string built once at class load, and the text.
 */
package com.fenrafen.net.dns;

/**
 * A DNS TXT resource record.
 */

public class TXTRecord extends ResourceRecord
{
	private char[] textInfo;
	private static String stringConstant;
	
	static
	{
		stringConstant = decode("");
	}

	// Decodes an obfuscated string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; ++i)
		{
			int key;

			switch (i % 5)
			{
				case 0:
					key = 3;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 70;
					break;
			}

			// XOR with a key picked by index mod 5, so applying the same routine twice restores
			// the input.
			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	public TXTRecord(String domainName, int resourceType, int resourceClass, long timeToLive, char[] textInfo)
	{
		super(domainName, resourceType, resourceClass, timeToLive);

		// The array is kept as given, not copied, and getTextInfo hands back that same array.
		this.textInfo = textInfo;
	}

	public char[] getTextInfo()
	{
		return textInfo;
	}

	public String toString()
	{
		return domainName + stringConstant + new String(textInfo);
	}
}
