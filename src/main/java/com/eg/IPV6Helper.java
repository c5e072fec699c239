package com.eg;

import java.net.Inet6Address;
import java.net.InetAddress;

public class IPV6Helper
{
	/** True when the text is an IPv6 address literal. */
	public static boolean validateIPV6(String address)
	{
		if (address == null || address.indexOf(':') < 0 || !address.matches("[0-9A-Fa-f:.%]+"))
			return false;
		try {
			return InetAddress.getByName(address) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}
}
