package com.eg;

import java.io.File;
import java.net.InetAddress;

/** Where the manager is installed, and facts about the running installation. */
public class EgInstallInfo
{
	public static boolean isClusterSupported = false;
	public static String clusterType = "";
	public static String version = "7.0";

	/** The install dir: system property install.dir, by default /opt/egurkha. */
	public static String getInstallDir()
	{
		return System.getProperty("install.dir", "/opt/egurkha");
	}

	/** The name of the address by reverse lookup; the address itself when none is found. */
	public static String getHostName(String ip)
	{
		try {
			return InetAddress.getByName(ip).getCanonicalHostName();
		} catch (Exception e) {
			return ip;
		}
	}

	/** Moves from onto to, replacing to. */
	public static boolean fileRename(File from, File to)
	{
		to.delete();
		return from.renameTo(to);
	}

	public static boolean fileRename(String from, String to)
	{
		return fileRename(new File(from), new File(to));
	}
}
