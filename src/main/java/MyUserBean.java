import com.eg.EgConfigInfo;
import com.eg.IniFile;

/** The monitors in use: the hosts of eg_agents.ini and the external agents of eg_external.ini. */
public class MyUserBean {
	private EgConfigInfo config = new EgConfigInfo("manager");

	public int getBasicMonitorsCount() {
		return new IniFile(config.egMgrConfigDir + "eg_agents.ini").getSubjects().length;
	}

	public int getPremiumMonitorsCount() {
		return new IniFile(config.getExtFile()).getVariables("Eg_External_Agents").length;
	}
}
