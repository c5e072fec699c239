/*
 * Registers one external agent host, given as the first argument, in the manager's external-agents
 * ini file under Eg_External_Agents. A dotted IPv4 address is stored as both name and address; any
 * other name is resolved through DNS. The entry's key is the name and its value is "address,name".
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class ConfigureExternal {
	public ConfigureExternal() {
	}

	public static void main(String args[]) {
		if (args == null || args.length < 1) {
			return;
		}

		String server = args[0];
		String name, ip;
		if (isIpAddress(server)) {
			ip = server;
			name = server;
		} else {
			name = server;
			ip = getIpAddress(server);
		}

		EgConfigInfo config = new EgConfigInfo();
		String eg_external = config.getExtFile();
		IniFile iniFile = new IniFile(eg_external, true);
		iniFile.setValue("Eg_External_Agents", name, ip + "," + name);
		iniFile.saveFile();
		iniFile = null;
	}

	public static boolean isIpAddress(String s) {
		StringTokenizer stringtokenizer = new StringTokenizer(s, ".");
		if (stringtokenizer.countTokens() != 4) {
			return false;
		}
		int t = stringtokenizer.countTokens();
		for (int i = 0; i < t; i++) {
			try {
				int token = Integer.parseInt(stringtokenizer.nextToken());
				if (token > 255 || token < 0) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	private String getHostName(String server) {
		return EgInstallInfo.getHostName(server);
	}

	/**
	 * If resolution fails, the name itself stands in as the address.
	 */
	private static String getIpAddress(String name) {
		String ip;
		try {
			ip = InetAddress.getByName(name).getHostAddress();
		} catch (Exception e) {
			ip = name;
		}
		return ip;
	}

}
