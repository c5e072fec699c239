package com.eg;

/** The users that the licence allows. */
public class EgUsersInfo
{
	/** Records the licence's user limits in eg_upgrade.ini. */
	public void updateUpgradeIni()
	{
		EgMemInfo.setInfo(new EgMemCheck());
		IniFile ini = new IniFile(new EgConfigInfo("manager").egMgrConfigDir + "eg_upgrade.ini", true);
		ini.setValue("USER_LICENSE", "NamedUsers", String.valueOf(EgMemInfo.namedUsers));
		ini.setValue("USER_LICENSE", "ConcurrentUsers", String.valueOf(EgMemInfo.concurUsers));
		ini.saveFile();
	}
}
