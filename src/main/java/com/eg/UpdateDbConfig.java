package com.eg;

/** The database step of SetupConfig: the manager's URL in eg_db.ini, from eg_setup.ini. */
public class UpdateDbConfig extends EgConfigInfo
{
	public void execute()
	{
		IniFile setup = new IniFile(getSetupFile());
		String server = setup.getValue("SETTINGS", "EG_SERVER");
		String port = setup.getValue("SETTINGS", "EG_PORT");
		if (server == null || port == null)
			return;
		String prefix = "true".equalsIgnoreCase(setup.getValue("SETTINGS", "SSL")) ? "https://" : "http://";
		IniFile db = new IniFile(getDbFile(), true);
		db.setValue("DB_PROPERTIES", "ManagerUrl", prefix + server + ":" + port);
		db.saveFile();
	}
}
