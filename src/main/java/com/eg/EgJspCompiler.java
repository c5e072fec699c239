package com.eg;

import java.io.File;

/**
 * Requests, on its own thread, every JSP of the manager's web-app folders under baseUrl +
 * "/final/...", so that Tomcat compiles them.
 */
public class EgJspCompiler extends Thread
{
	private String baseUrl;
	private boolean compileLog;

	/** The last two arguments are not used here. */
	public EgJspCompiler(String baseUrl, boolean compileLog, boolean unused, int unusedCount)
	{
		this.baseUrl = baseUrl;
		this.compileLog = compileLog;
		setDaemon(true);
		start();
	}

	public void run()
	{
		EgConfigInfo config = new EgConfigInfo("manager");
		String[][] folders = {{config.egWinTomcatAdminDir, "admin/"}, {config.egWinTomcatMonitorDir, "monitor/"},
			{config.egWinTomcatMonitorDir + "livegraph/", "monitor/livegraph/"}, {config.egWinTomcatMonitorDir + "qinsight/", "monitor/qinsight/"},
			{config.egHelpDir, "eghelp/"}, {config.egWinTomcatReporterDir, "reporter/"}, {config.egTomcatConfigDir, "config/"}};
		for (String[] folder : folders) {
			String[] jsps = new File(folder[0]).list((dir, name) -> name.endsWith(".jsp"));
			for (int i = 0; jsps != null && i < jsps.length; i++) {
				String url = baseUrl + "/final/" + folder[1] + jsps[i];
				boolean ok = EgStartManager.getUrl(url);
				if (compileLog)
					config.logToErrorFile("EgJspCompiler:", url + (ok ? " compiled" : " failed"));
			}
		}
	}

	public boolean isTerminated()
	{
		return !isAlive();
	}
}
