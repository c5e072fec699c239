package com.eg;

import java.util.Arrays;
import java.util.List;

/** What discovery recorded, in eg_discover.ini: a section a host, a key a server type. */
public class EgDiscInfo
{
	private IniFile discover;

	public EgDiscInfo(String who)
	{
		discover = new IniFile(new EgConfigInfo(who).egMgrConfigDir + "eg_discover.ini");
	}

	public List getServerTypesForNick(String nick)
	{
		return Arrays.asList(discover.getVariables(nick));
	}
}
