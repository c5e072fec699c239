/*
 * Starts the manager web application and waits until the URL given as the first argument answers
 * with HTTP 200. The constructor checks the license file, memory and version, clears temporary
 * files, and records OS, version, SSL and URL settings in INI files. It then polls the URL every
 * 20 seconds, for at most ten passes. On a first start it waits for JSP compilation, stops the
 * web-server service, updates configuration through a database thread, creates partitions,
 * restarts the service and sets the flag that later starts read. Each request runs in an
 * EgStartManagerThread that checkForTimeout watches through its done, code and message fields.
 */
package com.eg;

import egurkha.EgDBConnectUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
*
* Starts the eGurkha manager ....
*
**/

public class EgStartManager
{
	private  String index;
	/**
	 * Set when any command-line argument starts with "https"; it selects the URL prefix and
	 * triggers initSSL.
	 */
	private static boolean isSsl = false;
	/**
	 * Shared configuration for the manager role; the directory fields below read their values from
	 * it once, when the class loads.
	 */
	private static EgConfigInfo config = new EgConfigInfo("manager");
	private static String homeDir = config.optEgurkha;
	private static String workDir = config.egWinTomcatWorkDir;
	private static String adminDir = config.egWinTomcatAdminDir;
	private static String monitorDir = config.egWinTomcatMonitorDir;
	private static String helpDir = config.egHelpDir;
	private static String reporterDir = config.egWinTomcatReporterDir;
	private static String configDir = config.egTomcatConfigDir;
	private static String prefix = "http://";

	private static EgConfigInfo confInfo = new EgConfigInfo("manager");
	public static Hashtable sessionTable = new Hashtable();
	public static Hashtable sessionTable_SM = new Hashtable();
	public static Hashtable userPrefTable = new Hashtable();
	/**
	 * Stays "Ok" unless getUrl fetches a URL containing the upload servlet path, which copies in
	 * the helper thread's message; the constructor reads any other value as a database connection
	 * failure.
	 */
	private static String errorMessage = "Ok";
	private String egServicesIniFile = config.egMgrConfigDir + config.egServicesConfigFile;
	/**
	 * Holds the whole args[0] URL; setMailHomeUrl and setManagerHomeUrl cut it at "/final/", so it
	 * must be assigned before they run.
	 */
	private String mgrIP = " ";

	IniFile iniFile;

	/**
	 * This method checks if getUrl() takes more than 1.5 minutes to
	 * return. If it does, it throws an interrupt to the calling thread.
	 */
	private static boolean checkForTimeout(EgStartManagerThread thread)
	{
		// Polls every 100 ms until the helper thread reports done or one and a half times
		// msecPerMin has been counted; totTime adds up requested sleeps, not measured wall time.
		long SLEEP_TIME = 100;
		long DURATION = (long)(EgConfigInfo.msecPerMin * 1.5);
		long sleepTime = SLEEP_TIME;
		long totTime = 0;
		do
		{
			threadSleep(sleepTime);
			if(thread.done)
			{
				// ok done
				return true;
			}
			else
			{
				// not done yet.
				totTime += sleepTime;

				// check to see if timed out...
				if(totTime >= DURATION)
				{
					// timed out. force interrupt....
					thread.interrupt();
					// Interrupts first so a blocked request can return, yields once, then stops
					// the thread; returning false makes getUrl report the URL as down.
					Thread.currentThread().yield();
					thread.stop();
					return false;
				}
				else
				{
					// Shortens the last sleep so totTime lands exactly on DURATION; for example,
					// with 40 ms left the next sleep is 40 ms instead of 100.
					if(DURATION - totTime < sleepTime)
						// sleep for the exact time.
						sleepTime = DURATION - totTime;
					else
						sleepTime = SLEEP_TIME;

					if(sleepTime <= 0)
						break;
				}
			}
		}
		while(true);

		// Reached only through the break above, and handled the same way as a timeout.
		thread.interrupt();
		Thread.currentThread().yield();
		thread.stop();
		return false;
	}

	/**
	 * This method checks if the database update thread takes more than 5 minutes
	 * to finish. If it does, and the thread has not asked to be left alone,
	 * it interrupts the thread.
	 */
	private static boolean checkForDbTimeout(EgStartDbThread thread)
	{
		long SLEEP_TIME = 100;
		// The database thread gets five minutes, counted the same way as in checkForTimeout.
		long DURATION = EgConfigInfo.msecPerMin * 5;
		long sleepTime = SLEEP_TIME;
		long totTime = 0;
		do
		{
			threadSleep(sleepTime);
			if(thread.done)
			{
				// ok updated
				return true;
			}
			else
			{
				// not done yet.
				totTime += sleepTime;
				// check to see if timed out...
				if(totTime >= DURATION && !thread.dontInterrupt)
				{
					// timed out. force interrupt....
					thread.interrupt();
					Thread.currentThread().yield();
					thread.stop();
					return false;
				}
				else
				{
					// Resets the step to a full 100 ms so that a thread which asked to be left
					// alone is polled without end.
					if (thread.dontInterrupt) {
						sleepTime = SLEEP_TIME;
					} else if(DURATION - totTime < sleepTime)
					{
						//sleep for the exact time.
						sleepTime = DURATION - totTime;
					}

					if(sleepTime <= 0)
					{
						thread.interrupt();
						Thread.currentThread().yield();
						thread.stop();
						return false;
					}
				}
			}
		}
		while(true);
	}

	/**
	 * Sleeps until the full interval has passed even if interrupted: after each interrupt it
	 * recomputes the remainder from the fixed deadline and sleeps again. A zero or negative
	 * interval returns at once.
	 */
	public static void threadSleep(long sleepTime)
	{
		long now = System.currentTimeMillis();
		long then = now + sleepTime;
		while(sleepTime > 0) {
			try
			{
				Thread.sleep(sleepTime);
			}
			catch(InterruptedException ie)
			{
				// time over...
				if((then - System.currentTimeMillis()) < 0)
				{
					return;
				}
			}

			sleepTime = then - System.currentTimeMillis();
		}
	}

	public static void main(String args[]) throws IOException
	{
        // Set before any connection is opened so that it applies to every HTTPS request made
        // later.
        System.setProperty("jsse.enableCBCProtection", "false");

        //Determine the database type.
		EgDbInfo.checkDBType();

		// The database type is decided first because later steps, such as partition creation, read
		// the static EgDbInfo state.
		new EgStartManager(args);
	}

	/**
	 * Any exception, such as a malformed URL or a non-HTTP connection, gives false; true needs the
	 * helper to finish in time and to see HTTP 200.
	 */
	public static boolean getUrl(String urlStr)
	{
		HttpURLConnection url = null;
		try
		{
			URL u = new URL(urlStr);
			url = (HttpURLConnection)u.openConnection();
			EgStartManagerThread urlThread = new EgStartManagerThread(url);

			boolean status = checkForTimeout(urlThread);

			// if done, then check if failed.
			if(status == true)
			{
				if(urlThread.code != HttpURLConnection.HTTP_OK)
				{
					status = false;
				}

				// Only the upload servlet URL carries a status message worth keeping; indexOf must
				// be above zero, so a URL that begins with that path is ignored.
				if (urlStr.indexOf("final/servlet/upload") >0){

					errorMessage = urlThread.message;

				}
			}
			return status;
		}
		catch(Exception e)
		{
		}
		return false;
	}

	public boolean checkLicenseFile()
	{
		boolean lStatus = true;
		String licenseFile = config.licenseFile;

		// Check if the license exists.
		File file = new File(licenseFile);
		// When the expected license file is missing, a license.dat in binDir is renamed to the
		// expected path; the result is false only when neither file exists.
		if(lStatus == true && (!file.exists()))
		{
			// is there a "license.dat" file.
			File datFile = new File(config.binDir + "\\" + "license.dat");
			if(!datFile.exists())
			{
				// your "license.dat" doesn't exist either!
				lStatus = false;
			}
			else
			{
				// Rename the license.dat file to license
				System.out.println("Renaming your \"license.dat\" File to license");
				EgInstallInfo.fileRename(datFile, file);
			}
		}
		return lStatus;
	}

	public EgStartManager()
	{

	}

	/**
	 * args[0] must be the manager URL and must contain "/final", because the cluster URL, the
	 * compile base URL and the home URLs are all cut from it.
	 */
	public EgStartManager(String args[]) throws IOException

	{
		// Without a license the web-server service is stopped, and the process exits with -1 after
		// a 10-second pause.
		if(!checkLicenseFile())
		{
			System.out.println("The license file was not present in the " + config.optEgurkha + "\\bin directory");
			String cmd;
			BufferedReader br = null;
			try {	   
				cmd = "cmd.exe /c net stop " +"egurkhaTomcat";
				// Reading the output until end of stream makes this call wait for the command to
				// finish before going on.
				br = executeProgram(cmd);
				if (br != null) {
					while (br.readLine() != null) {
					} 
					br.close();
				}
				br = null;	  
			} catch(Exception e) {
				System.out.println("Failed to stop eGurkhaTomcat :"+e);
				e.printStackTrace();
				return;
			}
			try {
				Thread.sleep(10000);
			} catch (Exception ex) {
			}

			System.exit(-1);
		}

		EgMemCheck memCheck = new EgMemCheck();
		// clusterType 1 later maps to "Active-Active" and 2 to "Active-Passive"; clustering is
		// checked only for these two values.
		int clusterType = memCheck.getClusterType();
		memCheck.getMemory();
		if(memCheck.memValid == false || memCheck.correctMemory == false)
		{
			System.out.println("ERROR " + memCheck.memoryError);
			System.exit(-1);
		}

		// Exits with -1 when approveVersion rejects the value taken from EgMemCheck.
		if(new EgConfigInfo("manager").approveVersion(memCheck.dragon) == false)
		{
			System.out.println("ERROR " + memCheck.dragonError);
			System.exit(-1);
		}

		boolean clusterSupported = false;
		if(clusterType == 1 || clusterType == 2)
			clusterSupported = checkIfClusteringCanBeSupported();

		try
		{
			Thread.currentThread().sleep(10000);
		}
		catch(InterruptedException ie)
		{
		}

		// deleteFiles joins directory and name with no separator, so tmpDir must end in one; the
		// empty pattern on the next call removes the eg_debug directory itself, which File.delete
		// does only when it is empty.
		deleteFiles(config.tmpDir, ".ini");
		deleteFiles(config.tmpDir + "\\eg_debug", "");


		//On startup, delete the disc tracking files
		try
		{
			File file = new File( EgConfigInfo.egDiscTrackingFile );
			if( file.exists() ) file.delete();
			file = new File( EgConfigInfo.egDiscTrackingFile2 );
			if( file.exists() ) file.delete();

			//get all the files in the manager Reports folder and filter for bg report files.
			File[] files = (new File (EgInstallInfo.getInstallDir()+"/manager/reports/")).listFiles();
			if( files!= null)
			{
				// Report files whose names start with "bgreport_genning_" are removed on startup.
				for(int i=0; i < files.length; i++)
					if(files[i].getName().startsWith("bgreport_genning_"))
						files[i].delete();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}



		//Record the manager operating system in the services file.
		setManagerOs();
		// These INI updates run before the polling loop, so they happen even if the manager never
		// comes up.
		setManagerVersion();
		updateUserLicense();

		setConfigManagementDetails(memCheck.isCMEnabled());

		int retryCount = 0;
		long delay = 20000;

		// SSL mode is enabled by any argument that starts with "https", not only by the first one.
		if(args != null)
		{
			for(int i=0;i<args.length;i++)
			{
				if(args[i].startsWith("https"))
				{
					isSsl = true;
					break;
				}
			}
		}

		if(isSsl)
		{
			prefix = "https://";
			// initSSL must run before the first getUrl so the default HTTPS factory and hostname
			// verifier are in place.
			initSSL();
			setSSL("true");
		}
		else
		{
			setSSL("false");
		}

		mgrIP = args[0];
		setMailHomeUrl();
		setManagerHomeUrl();
		while(true)
		{
			boolean status=true;
			boolean managerUp = false;
			boolean clusterUp = false;
			// Re-read on every pass; the services flag "FALSE" marks a first start.
			boolean access = isFirstTime();
			String dbUrl = null;
			int urlIndex = 0;
			// For a URL a/b/c the cluster URL becomes a/b/ClusterController, on the same host and
			// path as the manager URL.
			urlIndex = args[0].lastIndexOf("/");

			managerUp = getUrl(args[0]);
			if(managerUp == true){
				// With no cluster support the cluster counts as up, so the manager URL alone
				// decides.
				if(clusterSupported){
					String clusterUrl = args[0].substring(0,urlIndex)+"/ClusterController";
					clusterUp = getUrl(clusterUrl);
				}else{
					clusterUp = true;
				}
			}


			if(clusterUp == true && managerUp == true){
				status=true;
				if(access){
					IniFile iniFile = new IniFile(config.getServicesFile());
					String compileValueStr = iniFile.getValue("START MANAGER", "jspCompileLog");

					// Compile logging is on only for "true" or "yes" in any case; a missing key
					// leaves it off.
					boolean compileValue=(compileValueStr!=null && (compileValueStr.equalsIgnoreCase("true") || compileValueStr.equalsIgnoreCase("yes")))?true:false;
					System.out.println("");
					System.out.println(" ********************************************************************");
					System.out.println("   This process may take several minutes to complete ... ");

					EgJspCompiler compiler = new EgJspCompiler(args[0].substring(0,args[0].indexOf("/final")), compileValue, false, 0);
					boolean jspCompileDone = false;
					int count=0;
					long MAX_EXEC_TIME = EgConfigInfo.msecPerHour;
					long startTime = System.currentTimeMillis();
					long totTime = 0;
					// Polls every 2 seconds for up to msecPerHour; each poll prints a dot, and the
					// 60th ends the line and resets count, so the next dot starts indented.
					// jspCompileDone records whether the last dot ended a line, so a newline is
					// added only when needed.
					while(!compiler.isTerminated() && totTime <= MAX_EXEC_TIME){
						count++;
						if(count != 1 && count < 60 ) {
							jspCompileDone=false;
							System.out.print(".");
						} else if(count==1) {
							jspCompileDone=false;
							System.out.print("   .");
						} else {
							jspCompileDone=true;
							count=0;
							System.out.println(".");
						}
						try{
							Thread.sleep(2000);
						}catch(Exception e){}
						totTime = System.currentTimeMillis() - startTime;
					}
					if(jspCompileDone==false){
						System.out.println("");
					}

					// The flag is set before the restart steps, so a later run skips the
					// first-start work even if one of them fails.
					setIniFileFlag("TRUE");

					String cmd;
					BufferedReader br = null;
					try {
						// Order matters: stop the service, kill exec processes, update the
						// configuration, create partitions, then start the service again; any
						// failure to launch a command ends the constructor without calling
						// System.exit.
						cmd = "cmd.exe /c net stop " +"egurkhaTomcat";
						br = executeProgram(cmd);
						if (br != null) {
							while (br.readLine() != null) {
							} 
							br.close();
						}
						br = null;
					} catch(Exception e) {
						System.out.println("Failed to stop eGurkhaTomcat :"+e);
						e.printStackTrace();
						return;
					}
					
					try {
						String strInstallDir = EgInstallInfo.getInstallDir()+"\\lib\\";
						cmd = strInstallDir+"KillExecProcesses.bat";
						br = executeProgram(cmd);
						if (br != null) {
							while (br.readLine() != null) {
							} 
							br.close();
						}
						br = null;
					} catch(Exception e) {
						System.out.println("Failed to kill EXEC processes :"+e);
						e.printStackTrace();
						return;
					}
					updateConfigFiles();
					// Table names come from the key "Tables" in the section named exactly
					// "PARTITTION_FOR_DEF_TABLES" in the database file.
					createPartitionforDefTables(new IniFile(config.getDbFile()).getValue("PARTITTION_FOR_DEF_TABLES", "Tables"));
					
					try {	   
						cmd = "cmd.exe /c net start " +"egurkhaTomcat";
						br = executeProgram(cmd);
						if (br != null) {
							while (br.readLine() != null) {
							} 
							br.close();
						}
						br = null;	  
					} catch(Exception e) {
						System.out.println("Failed to start eGurkhaTomcat :"+e);
						e.printStackTrace();
						return;
					}
					dbUrl = args[0];
					// One request after the restart decides the outcome; if it fails, the outer
					// loop tries again on its next pass.
					status = getUrl(dbUrl);

				}

				//If manager started successfully, report the result

				if(status==true){
					// Past this point the manager is up, and cluster support is recorded in
					// EgInstallInfo for the mode in use.
					config.isManagerStarting = false;
					if(clusterSupported && clusterType == 1){
						EgInstallInfo.isClusterSupported = true;
						EgInstallInfo.clusterType = "Active-Active";

					}else if(clusterSupported && clusterType == 2){
						EgInstallInfo.isClusterSupported = true;
						EgInstallInfo.clusterType = "Active-Passive";

					}

					// A message other than "Ok" from the upload servlet means the manager started
					// but could not reach its database.
					if(errorMessage != null && !errorMessage.equals("Ok") ) {								
						System.out.println("");
						System.out.println(" ****************************** [ERROR] ******************************");
						if(memCheck.isSM()){
							System.out.println("   The eG SuperManager was not able to connect to the database.");
							System.out.println("   Please check the following and restart the SuperManager.");
							System.out.println("   (i)  The eG SuperManager database configuration file.");
						}else {
							System.out.println("   The eG manager was not able to connect to the database.");
							System.out.println("   Please check the following and restart the manager.");
							System.out.println("   (i)  The eG manager database configuration file.");
						}
						System.out.println("   (ii) The database connnectivity.");
						System.out.println("   Please Note that this screen will remain for the next 15 seconds");
						System.out.println(" *********************************************************************");
					} else {
						System.out.println("");
						System.out.println(" ********************************************************************");

						if(memCheck.isSM()){
							System.out.println("   The eG SuperManager has been started successfully!");
						}else {
							System.out.println("   The eG manager has been started successfully!");
						}
						System.out.println("   Please go to the Browser and type the following URL");
						System.out.println("   "+prefix+"<Host IP>:<Port No.>/");
						System.out.println("   Please Note that this screen will remain for the next 15 seconds");
						System.out.println(" ********************************************************************");
					}
					String cmd;
					BufferedReader br = null;
					try {	   
						// The self-monitor service is started on success and after ten failures; a
						// failure to launch it is only printed.
						cmd = "cmd.exe /c net start " +"eGmon";
						br = executeProgram(cmd);
						if (br != null) {
							while (br.readLine() != null) {
							} 
							br.close();
						}
						br = null;	  
					} catch(Exception e) {
						System.out.println("Failed to start the eG self monitor!");
					}
					
					
					try {
						Thread.sleep(15000);
					}catch(Exception e){}
					// Exits 0 after the banner has stayed on screen for 15 seconds.
					System.exit(0);
				} else{
					status=false;
				}

			}

			// Ten failed passes end the run, each taking one or two requests of up to 90 seconds
			// plus the 20-second delay; for example, ten quick refusals take roughly 180 seconds
			// of delay before the exit.
			retryCount++;
			if(retryCount == 10)
			{
				status=false;
				System.out.println("");
				System.out.println(" *********************************************************************");

				if(memCheck.isSM()){
					System.out.println("  Failed to start the eG SuperManager! ...");
				}else {
					System.out.println("  Failed to start the eG manager! ...");
				}

				System.out.println("  Possible reasons for this could be:");
				System.out.println("  (i) Your license located in the file: ");
				System.out.println("  eG Home Directory\\bin\\license  may be invalid...");
				System.out.println("  Please check  \"eG Home Directory \\manager\\logs\\error_log");

				if(memCheck.isSM()){
					System.out.println("  (ii) You may not have permissions to start the eG SuperManager ...");
				}else {
					System.out.println("  (ii) You may not have permissions to start the eG manager ...");
				}

				System.out.println("  Please check the permissions for the directory");
				System.out.println("  \"eG Home Directory\\manager");
				System.out.println("  Please Note that this screen will remain for the next 15 seconds");
				System.out.println(" *********************************************************************");
				String cmd;
				BufferedReader br = null;
				try {	   
					cmd = "cmd.exe /c net start " +"eGmon";
					br = executeProgram(cmd);
					if (br != null) {
						while (br.readLine() != null) {
						} 
						br.close();
					}
					br = null;	  
				} catch(Exception e) {
					System.out.println("Failed to start the eG self monitor!");
				}
				try {
					Thread.sleep(15000);
				}catch(Exception e){}
				System.exit(-1);
				return;
			}

			try
			{
				Thread.currentThread().sleep(delay);
			}
			catch(InterruptedException ie)
			{
			}
		}
	}

	/**
	 * Writes the SSL mode as "true" or "false" under START MANAGER in the services file.
	 */
	private void setSSL(String s)
	{
		IniFile file = new IniFile(config.getServicesFile(),true);
		file.setValue("START MANAGER","SSL",s);
		file.saveFile();
	}
	/**
	 * Runs only when MailHomeUrl is empty and mgrIP contains "/final/"; it then uses the part
	 * before "/final/" as the default public and private RUM collector as well.
	 */
	private void setMailHomeUrl(){
		IniFile servicesIni = new IniFile(config.getServicesFile(),true);
		IniFile testsIni = new IniFile(config.getTestsFile("Manager"),true);
		String value = servicesIni.getValue("MISC_ARGS","MailHomeUrl");
		if ((value!=null)&&(value.trim().length()>0)){
			return;
		}
		if (mgrIP.indexOf("/final/")<0) {
			return;
		}
		String mailHomeUrl = mgrIP.substring(0,mgrIP.indexOf("/final/"));
		servicesIni.setValue("MISC_ARGS","MailHomeUrl",mailHomeUrl);
		testsIni.setValue("PUBLIC_RUM_COLLECTORS","Default Collector",mailHomeUrl);
		testsIni.setValue("PRIVATE_RUM_COLLECTORS","Default Collector",mailHomeUrl);
		servicesIni.saveFile();
		testsIni.saveFile();
		
		String fName = EgInstallInfo.getInstallDir() + "/manager/tomcat/webapps/final/WEB-INF/classes/fusioncharts_export.properties";
		Properties prop = new Properties();
		try {
			File propFile = new File(fName);
			FileInputStream fis = new FileInputStream(propFile);
			prop.load( fis );
			fis.close();
			String host = prop.getProperty("HTTP_URI");
			
			// Stores the base URL plus "/images" in HTTP_URI; a missing properties file or key
			// ends the update silently through the catch.
			if(!host.equalsIgnoreCase(mailHomeUrl)) {
				prop.setProperty("HTTP_URI", mailHomeUrl+"/images");
			    prop.store(new FileOutputStream(fName), null);	
			}
		} catch (Exception e) {}
	}
	/**
	 * Saves ManagerUrl in the database file only when it is missing or differs, ignoring case; the
	 * file is opened a second time, with the extra flag, just for the write.
	 */
	private void setManagerHomeUrl(){
		if (mgrIP.indexOf("/final/")<0) {
			return;
		}
		IniFile dbIni = new IniFile(config.getDbFile());
		String managerUrl = mgrIP.substring(0,mgrIP.indexOf("/final/"));
		if ((managerUrl==null)||(managerUrl.trim().length()==0)){
			return;
		}
		String value = dbIni.getValue("DB_PROPERTIES","ManagerUrl");
		if ((value==null)||(!value.equalsIgnoreCase(managerUrl))){
			dbIni = new IniFile(config.getDbFile(),true);
			dbIni.setValue("DB_PROPERTIES","ManagerUrl",managerUrl);
			dbIni.saveFile();
		}
	}

	private static void dummyCode(String index){
		String host,url_str;
		StringTokenizer st = new StringTokenizer(index,"/");
		if((st.countTokens())<2)
		{
			System.exit(-1);
		}

		st.nextToken();
		host = st.nextToken();

		// Start the admin JSPs...
		String [] jsps = getAllJsps(adminDir);
		System.out.print("Starting the admin components ...");

		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				System.out.print(".");
				url_str = prefix + host+"/final/admin/" + jsps[i];
				getUrl(url_str);
			}
		}
		System.out.println("");
		System.out.print("Starting the monitor components ...");
		// Start the monitor JSPs

		jsps = getAllJsps(monitorDir );
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				System.out.print(".");
				url_str = prefix + host+"/final/monitor/" + jsps[i];
				getUrl(url_str);
			}
		}

		jsps = getAllJsps(monitorDir+"/livegraph/");
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				System.out.print(".");
				url_str = prefix + host+"/final/monitor/livegraph/" + jsps[i];
				getUrl(url_str);
			}
		}

		jsps = getAllJsps(monitorDir + "/qinsight/");
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				System.out.print(".");
				url_str = prefix + host+"/final/monitor/qinsight/" + jsps[i];
				getUrl(url_str);
			}
		}

		System.out.println("");
		System.out.print("Starting the eghelp components ...");
		// Start the eghelp JSPs

		jsps = getAllJsps(helpDir);
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				System.out.print(".");
				url_str = prefix + host+"/final/eghelp/" + jsps[i];
				getUrl(url_str);
			}
		}
		System.out.println("");

		// Start the reporter JSPs.
		jsps = getAllJsps(reporterDir);
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				url_str = prefix+host+"/final/reporter/" + jsps[i];
				getUrl(url_str);
			}
		}

		// Start the config JSPs.
		jsps = getAllJsps(configDir);
		if( jsps != null )
		{
			for(int i=0;i<jsps.length;i++)
			{
				url_str = prefix+host+"/final/config/" + jsps[i];
				getUrl(url_str);
			}
		}

	}
		

	/**
	 * Checks to see if the manager is started for the first time or not.
	 * 
	 */
	public boolean isFirstTime(){
		// The flag key must be present, because getValue's result is compared without a null
		// check.
		IniFile iniFile = new IniFile(egServicesIniFile);
		String access  = iniFile.getValue("START MANAGER", "flag");
		if(access.equalsIgnoreCase("FALSE"))
			return true;
		else
			return false;
	}

	/**
	 * This method sets the Operating system information.
	 */
	private void setManagerOs()
	{
		// The platform is fixed to WINDOWS; the file is saved only when the stored value is
		// missing, blank or different.
		String platform = "WINDOWS";
		IniFile iniFile = new IniFile(config.getServicesFile(),true);
		String value = iniFile.getValue("MISC_ARGS","ManagerOS");
		if((value != null) && (value.trim().length()>0)){
			if(!value.equalsIgnoreCase(platform)){
				iniFile.setValue("MISC_ARGS","ManagerOS",platform);
				iniFile.saveFile();
			}
		}else{
			iniFile.setValue("MISC_ARGS","ManagerOS",platform);
			iniFile.saveFile();
		}
	}

	/**
	 * This method sets the manager version information.
	 */
	private void setManagerVersion()
	{

		// First write the manager version information into the eg_tests.ini
		IniFile iniFile = new IniFile(config.getTestsFile(),true);
		// The same version is written into both the tests file and the database file, and each
		// file is saved only when its stored value is missing or different.
		String version = EgInstallInfo.version;
		String value = iniFile.getValue("MANAGER_SETTINGS","ManagerVersion");
		if((value != null) && (value.trim().length()>0)){
			if(!value.equalsIgnoreCase(version)){
				iniFile.setValue("MANAGER_SETTINGS","ManagerVersion",version);
				iniFile.saveFile();
			}
		}else{
			iniFile.setValue("MANAGER_SETTINGS","ManagerVersion",version);
			iniFile.saveFile();
		}

		// Next write the manager version infromation into the eg_dbase.ini
		iniFile = new IniFile(config.egMgrConfigDir + config.egDbaseConfigFile,true);
		value = iniFile.getValue("MANAGER_DETAILS","ManagerVersion");
		if((value != null) && (value.trim().length()>0)){
			if(!value.equalsIgnoreCase(version)){
				iniFile.setValue("MANAGER_DETAILS","ManagerVersion",version);
				iniFile.saveFile();
			}
		}else{
			iniFile.setValue("MANAGER_DETAILS","ManagerVersion",version);
			iniFile.saveFile();
		}
	}

	/**
	 * This method sets the MS SQL Database version information.
	 */
	public void setMsSqlVersion()
	{
		String sqlVersion = "";
		IniFile iniFile = new IniFile(config.getDbFile(),true);
		String value = iniFile.getValue("DB_PROPERTIES", "DB_Server_Type");
		if(value != null && value.equalsIgnoreCase("EgMsSqlAdapter")){
			String version = null;
			String sqlEdition= null;

			try {
				EgDBConnectUI obj = new EgDBConnectUI();
				Statement stmt = obj.getConnection().createStatement();
				ResultSet rs = null;
				try{
					rs = stmt.executeQuery("select @@version");
					if(rs!=null && rs.next()){
						version = rs.getString(1);
					}
					// Each query is checked for a row, but rs is closed without a null check; any
					// failure jumps to the inner catch, which still releases the connection.
					rs.close();

					rs = stmt.executeQuery("select SERVERPROPERTY('Edition') AS Edition");
					if(rs!=null && rs.next()){
						sqlEdition = rs.getString(1);
					}
					rs.close();

					stmt.close();
					obj.releaseConnection();
				}catch(Exception e){
					e.printStackTrace();
					if(rs!=null)
						rs.close();
					stmt.close();
					obj.releaseConnection();
				}
				rs = null;

				// Both spellings, with one or two spaces, map to one stored value; other versions
				// keep the product name plus the next 15 characters, and a shorter string throws
				// and is caught below.
				if(version!=null && (version.startsWith("Microsoft SQL Server  2000") || version.startsWith("Microsoft SQL Server 2000")))
				{
					sqlVersion = "Microsoft SQL Server  2000";
				}else if(version!=null && version.startsWith("Microsoft SQL Server")){
					sqlVersion = version.substring(0,(version.indexOf("Microsoft SQL Server")+"Microsoft SQL Server".length())+15);
				}

				iniFile.setValue("DB_PROPERTIES", "MsSqlDatabaseVersion", sqlVersion);
				iniFile.setValue("DB_PROPERTIES", "MsSqlDatabaseEdition", sqlEdition);
				iniFile.saveFile();
			}catch(Exception e){
				e.printStackTrace();
			}


		}

	}

	/**
	 * This method sets the Config Management information.
	 */
	private void setConfigManagementDetails(boolean isEnable)
	{
		// Stores "true" or "false" under LICENSE/ConfigManagement, saving only when the value is
		// missing or different.
		IniFile iniFile = new IniFile(config.getTestsFile(),true);

		String sValue = "";
		try {
			sValue = String.valueOf(isEnable);
		}catch(Exception e){
		}

		String value = iniFile.getValue("LICENSE","ConfigManagement");
		if((value != null) && (value.trim().length()>0)){
			if(!value.equalsIgnoreCase(sValue)){
				iniFile.setValue("LICENSE","ConfigManagement",sValue);
				iniFile.saveFile();
			}
		}else{
			iniFile.setValue("LICENSE","ConfigManagement",sValue);
			iniFile.saveFile();
		}
	}
	/**
	 * This method sets the first-time flag in the services file.
	 */
	private void setIniFileFlag(String val)
	{
		IniFile iniFile = new IniFile(config.getServicesFile(),true);
		iniFile.setValue("START MANAGER","flag",val);
		iniFile.saveFile();

	}

	/**
	 * A null or empty pattern deletes the directory itself; otherwise it deletes files whose names
	 * end with the pattern, found by joining directory and name with no separator.
	 */
	public void deleteFiles(String directory, String pattern)
	{
		String[] iniFiles;
		if((pattern == null) || ( pattern.equals("") == true))
		{
			File dirObj = new File(directory);
			dirObj.delete();
			return;
		}
		ExtensionFilter filter = new ExtensionFilter(pattern);

		File dir = new File(directory);
		iniFiles = dir.list( filter );

		if((iniFiles == null) || (iniFiles.length == 0) )
			return;

		for(int i = 0; i < iniFiles.length; i++)
		{
			File iniFile = new File(directory+iniFiles[i]);
			iniFile.delete();

		}
	}

	/**
	 * Matches by suffix, so ".ini" matches any name ending in those characters, case-sensitively.
	 */
	class ExtensionFilter implements FilenameFilter
	{
		private String extension;

		public ExtensionFilter(String extn)
		{
			extension = extn;
		}

		public boolean accept(File dir, String fileName)
		{
			return( fileName.endsWith( this.extension ));
		}
	}

	/**
	 * Returns a reader on the command's standard output, or null if launching fails; callers drain
	 * it to wait for the command, and the error stream is not read.
	 */
	private BufferedReader executeProgram(String cmd) {
		Runtime rt = Runtime.getRuntime();
		Process ps = null;
		BufferedReader br = null;

		try {
			ps = rt.exec(cmd);
			br = new BufferedReader(new InputStreamReader(
			ps.getInputStream()));
		} catch (Exception e) {
		}
		return br;
	}

	/**
	 * Returns null for a missing, unreadable or empty directory, and an empty array when it has
	 * files but no .jsp names.
	 */
	private static String[] getAllJsps(String dirPath)
	{

		ArrayList al = new ArrayList();
		File dir = new File(dirPath);
		String list[] = dir.list();
		if( (list != null) && (list.length != 0))
		{
			for(int i = 0; i < list.length; i++)
			{
				if(list[i].endsWith(".jsp"))
				{
					al.add(list[i]);
				}
			}
		}
		else
		{
			return null;
		}

		String rList[] = new String[al.size()];
		for(int i = 0; i < rList.length; i++)
			rList[i] = (String) al.get(i);

		return rList;
	}

	private boolean updateConfigFiles()
	{
		EgStartDbThread dbThread = new EgStartDbThread();
		// Blocks until the database thread finishes or times out under checkForDbTimeout; the
		// constructor ignores the result.
		boolean status = checkForDbTimeout(dbThread);
		return status;
	}

	private void updateUserLicense()
	{
		EgUsersInfo usersInfo = new EgUsersInfo();
		usersInfo.updateUpgradeIni();
	}

	private void initSSL()
	{
		// The trust manager and hostname verifier become the JVM-wide defaults for
		// HttpsURLConnection, so every later getUrl over HTTPS uses them; setup errors are
		// ignored.
		EgSSL sslObj = EgSSL.getInstance();
		sslObj.enableSSL();

		SSLSocketFactory sslFact = (SSLSocketFactory)SSLSocketFactory.getDefault();
		SSLContext sslc = null;
		try
		{
			MyX509TrustManager mx = new MyX509TrustManager();
			KeyManager[] km = null;
			TrustManager[] trustManagers = {mx};

			sslc = SSLContext.getInstance("SSL");
			sslc.init(km, trustManagers, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * this method verifies the clustering can be supported or not
	 * @return true if primary managers are configured
	 */
	private boolean checkIfClusteringCanBeSupported(){
		// Cluster support needs at least one variable in the PRIMARY section of eg_managers.ini;
		// when there is none, the static flag is cleared as well.
		IniFile managers = new IniFile(config.egMgrConfigDir + "eg_managers.ini");
		String [] primaryManagers = managers.getVariables("PRIMARY");
		if( (primaryManagers == null) || (primaryManagers.length == 0) ) {
			EgInstallInfo.isClusterSupported = false;
			return false;
		}else{
			return true;
		}
	}
	
	private void createPartitionforDefTables(String defTables){
		
		EgDbInfo dbObj = new EgDbInfo("manager");
		EgDBConnectUI connInfo = new EgDBConnectUI(); 
		Connection con = connInfo.getConnection();		
		if(con == null){
			System.out.println("Failed to get connection to create partition for default tables");
			return ;
		}
		// Partitions are created only for the SQL adapter with partitioning enabled, an Enterprise
		// edition and a non-blank comma-separated list; the key is then deleted so this runs once.
		if(EgDbInfo.isSqlAdapter && dbObj.isPartitionFlagEnabled() && dbObj.isMsSqlEnterpriseEdition() && (defTables != null && defTables.trim().length()>0)){
			StringTokenizer str = new StringTokenizer(defTables,",");
			while(str.hasMoreTokens()){
				String name = str.nextToken();
				dbObj.createPartitionforTestTableInDb(name,con);
			}
			IniFile iniFile = new IniFile(config.egMgrConfigDir + "eg_db.ini", true);
			iniFile.deleteValue("PARTITTION_FOR_DEF_TABLES", "Tables");
			iniFile.saveFile();
			
		}
		// Released on every path that obtained a connection; a null connection returns early with
		// nothing to release.
		connInfo.releaseConnection();
		
	}
}
