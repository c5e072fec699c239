package com.eg;

/** Renames a host: its sections of eg_agents.ini and eg_discover.ini move to the new name. */
public class UpdateInfraComponents
{
	/** nicks: the old name, then the new one. */
	public void update(String[] nicks)
	{
		for (String file : new String[] {"eg_agents.ini", "eg_discover.ini"}) {
			IniFile ini = new IniFile(new EgConfigInfo("manager").egMgrConfigDir + file, true);
			ini.setValues(nicks[1], ini.getVariables(nicks[0], true), ini.getAllValues(nicks[0]), true);
			ini.deleteSubject(nicks[0]);
			ini.saveFile();
		}
	}
}
