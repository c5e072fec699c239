/*
 * Builds the manager's folder and file paths from the install dir, checks a licensed version
 * against EgInstallInfo.version, and appends lines to the error log. The static paths are fixed
 * once, when the class loads, so a later change of install.dir reaches only the instance fields,
 * which are built anew for each object. Instance fields initialize in the order written, and each
 * path builds on optEgurkha or webApps declared above it, so it must stay below that field.
 */
package com.eg;

import java.io.FileWriter;
import java.io.PrintWriter;

/** The manager's folders and configuration files, under the install dir. */
public class EgConfigInfo
{
	public static long msecPerMin = 60 * 1000L;
	/**
	 * 60 × 60,000 = 3,600,000 ms.
	 */
	public static long msecPerHour = 60 * msecPerMin;
	public static String egMgrErrorFile = EgInstallInfo.getInstallDir() + "/manager/logs/error_log";
	public static String egDiscTrackingFile = EgInstallInfo.getInstallDir() + "/manager/config/eg_disctracking.ini";
	public static String egDiscTrackingFile2 = EgInstallInfo.getInstallDir() + "/manager/config/eg_disctracking2.ini";

	/**
	 * Trailing slashes or backslashes are dropped, so "/opt/egurkha/" becomes "/opt/egurkha" and
	 * the suffixes below don't double the separator.
	 */
	public String optEgurkha = EgInstallInfo.getInstallDir().replaceAll("[/\\\\]+$", "");
	public String tmpDir = optEgurkha + "/tmp/";
	public String binDir = optEgurkha + "/bin";
	public String licenseFile = binDir + "/license";
	public String egMgrConfigDir = optEgurkha + "/manager/config/";
	public String egSetupFile = "eg_setup.ini";
	public String egServicesConfigFile = "eg_services.ini";
	public String egDbaseConfigFile = "eg_dbase.ini";
	private String webApps = optEgurkha + "/manager/tomcat/webapps/final/";
	public String egWinTomcatWorkDir = optEgurkha + "/manager/tomcat/work/";
	public String egWinTomcatAdminDir = webApps + "admin/";
	public String egWinTomcatMonitorDir = webApps + "monitor/";
	public String egHelpDir = webApps + "eghelp/";
	public String egWinTomcatReporterDir = webApps + "reporter/";
	public String egTomcatConfigDir = webApps + "config/";
	public boolean isManagerStarting = true;

	public EgConfigInfo()
	{
	}

	/**
	 * The argument is ignored; the same paths result as with the no-argument constructor.
	 */
	public EgConfigInfo(String who)
	{
	}

	public String getSetupFile()
	{
		return egMgrConfigDir + egSetupFile;
	}

	public String getDbFile()
	{
		return egMgrConfigDir + "eg_db.ini";
	}

	public String getDbFile(String who)
	{
		return getDbFile();
	}

	public String getExtFile()
	{
		return egMgrConfigDir + "eg_external.ini";
	}

	public String getSpecsFile(String who)
	{
		return egMgrConfigDir + "eg_specs.ini";
	}

	public String getServicesFile()
	{
		return egMgrConfigDir + egServicesConfigFile;
	}

	public String getServicesFile(String who)
	{
		return getServicesFile();
	}

	public String getTestsFile()
	{
		return egMgrConfigDir + "eg_tests.ini";
	}

	public String getTestsFile(String who)
	{
		return getTestsFile();
	}

	/** False when the licensed version does not cover EgInstallInfo.version (major.minor). */
	public boolean approveVersion(String licensedVersion)
	{
		if (licensedVersion == null)
			return false;
		// The loop runs over the parts of the installed version, and a licensed part that is
		// missing counts as 0. With version "7.0", "7.1" gives true at the second part (1 > 0),
		// "7" gives true (7 = 7, then 0 = 0), and "6.9" gives false at the first part.
		String[] lic = licensedVersion.trim().split("\\.");
		String[] ver = EgInstallInfo.version.split("\\.");
		try {
			for (int i = 0; i < ver.length; i++) {
				int l = i < lic.length ? Integer.parseInt(lic[i]) : 0;
				int v = Integer.parseInt(ver[i]);
				if (l != v)
					return l > v;
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Appends a dated line to egMgrErrorFile. */
	public void logToErrorFile(String who, String message)
	{
		// The log is opened in append mode, and a failure to write goes to stderr instead of
		// throwing.
		try (PrintWriter pw = new PrintWriter(new FileWriter(egMgrErrorFile, true))) {
			pw.println(new EgDateInfo().egetDate(false) + " " + who + " " + message);
		} catch (Exception e) {
			System.err.println("Cannot open log file " + egMgrErrorFile);
		}
	}
}
