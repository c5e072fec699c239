/*
 * Loads six manager configuration ini files one after another, printing a timestamp before each
 * load and once at the end. The gap between lines shows how long each file took; the loaded
 * objects are not kept.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.Date;

public class LoadIniFiles {
	/**
	 * Field initializers run before the constructor body, so this path is set before the first
	 * load.
	 */
	public String mgrConf = EgInstallInfo.getInstallDir() +
		"/manager/config/";
	public LoadIniFiles() {
		System.out.println ("Loading agents file ..." + new Date());
		IniFile agents = new IniFile(mgrConf + "eg_agents.ini");
		System.out.println ("Loading external file ..." + new Date());
		IniFile external = new IniFile(mgrConf + "eg_external.ini");
		System.out.println ("Loading discover file ..." + new Date());
		IniFile discover = new IniFile(mgrConf + "eg_discover.ini");
		System.out.println ("Loading tables file ..." + new Date());
		IniFile tables = new IniFile(mgrConf + "eg_tables.ini");
		System.out.println ("Loading specs file ..." + new Date());
		IniFile specs = new IniFile(mgrConf + "eg_specs.ini");
		System.out.println ("Loading services file ..." + new Date());
		IniFile services = new IniFile(mgrConf + "eg_services.ini");
		System.out.println ("Done loading configurations ..." + new Date());
	}

	public static void main(String args[]) {
		new LoadIniFiles();
	}
}
