/*
 * Checks whether the eG SuperManager answers over HTTP or HTTPS and runs a restart script if it
 * does not. The constructor does all the work, and main only builds an instance.
 * collectManagerDetails reads the host, port and SSL flags from two ini files under the install
 * directory. The constructor then builds urlString from them, and checkManager probes that URL. If
 * the probe fails, restartManager runs the start script and the outcome is appended through
 * logToErrorFile. The fields carry state from step to step, so the calls must run in this order.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class EgCheckSm {
	private String urlString = "";
	private boolean isSsl = false;
	private String managerIP = null;
	private String managerPort = null; 
	private String sep = System.getProperty("file.separator");
	private String installDir = EgInstallInfo.getInstallDir();
	private boolean isRunning = false;
	private boolean restart = false;
	private static EgConfigInfo configInfo = new EgConfigInfo("manager");
	private boolean isSslRestart = false;
	private IniFile iniFile = null;
	public EgCheckSm(){
		// installDir needs exactly one trailing separator, because collectManagerDetails and
		// restartManager append their relative paths directly to it.
		if (!installDir.endsWith(sep)) {
            installDir += sep;
		}
		// Must run first: it sets isSsl, managerIP and managerPort, which the scheme choice and
		// URL below depend on.
		boolean retValue = collectManagerDetails();
		if(isSsl)
			urlString = "https://";
		else
			urlString = "http://";

		if(retValue){
			urlString += managerIP+":"+managerPort+"/final/servlet/com.eg.StartSM";
			isRunning = checkManager();
			if(!isRunning){
				restart = restartManager();
				if(restart){
					logToErrorFile("INFO ", " eG SuperManager was not running .","So restarted the eG SuperManager.");
				}else{
					logToErrorFile("ERROR ", " ","Could not restart the eG SuperManager.");
				}
			}
		}else{
			System.out.println("ERROR : Super Manager Could not collect the manager details.");
		}
	} 

	/**
	 * Returns false when the host or port is null or empty. When SSL is on it also returns false
	 * unless SSL_RESTART in eg_supermanager.ini is "true". Otherwise it returns true. The iniFile
	 * field is reused, so it ends up pointing at the SuperManager file.
	 */
	private boolean collectManagerDetails(){
        File setupFile = new File(installDir +"manager"+sep+"config"+sep+"eg_setup.ini");
        File smfile = new File(installDir +"manager"+sep+"config"+sep+"eg_supermanager.ini");
        String mgrIp = "";
        String mgrPort = "";
        String ssl = "";
        iniFile = new IniFile(setupFile.toString());
        mgrIp = iniFile.getValue("SETTINGS","EG_SERVER");
        mgrPort = iniFile.getValue("SETTINGS","EG_PORT");
        ssl = iniFile.getValue("SETTINGS","SSL");
        iniFile = new IniFile(smfile.toString());
        String sslRestart = iniFile.getValue("MANAGER_RESTART","SSL_RESTART");
        managerIP = mgrIp;
        managerPort = mgrPort;
        isSsl = "true".equalsIgnoreCase(ssl);
        isSslRestart = "true".equalsIgnoreCase(sslRestart);
        // Example: SSL=true with SSL_RESTART absent gives isSslRestart false, so this returns
        // false and the constructor prints an error without probing.
        if((managerPort != null) && (managerIP != null) && (managerPort.length() > 0) && (managerIP.length() > 0)){
        	if(isSsl){
        		if(isSslRestart){
        			return true;
        		}else{
        			return false;
        		}
        	}
        }else{
        	return false;
        }
        return true;
	}
	

 	private boolean checkManager(){
		try{
			URL url  = new URL(urlString);
			if(isSsl){
				EgSSL egSSL = EgSSL.getInstance();
				egSSL.enableSSL();
				MyX509TrustManager trustManager = new MyX509TrustManager();
				TrustManager[] tm  = {trustManager};
				KeyManager km[] = null;
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(km, tm, new java.security.SecureRandom());
				// These defaults apply to every HttpsURLConnection opened later in this JVM, which
				// is why they are set before url.openConnection.
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			}
			int responseCode = 0;
			HttpURLConnection con = null;
				// up to three attempts, five seconds apart
				for(int i=0; i<3; i++){
					// Any exception from one attempt is swallowed, so a refused connection just
					// uses up that attempt. A response other than 200 also counts as a failure.
					try{
						con = (HttpURLConnection)url.openConnection();
						con.connect();
						responseCode = con.getResponseCode();
						con.disconnect();
						if(responseCode == HttpURLConnection.HTTP_OK){
							return true;
						}
					}catch(Exception e){
					}
					try{
						// The pause also follows the third failed attempt, so an unreachable
						// manager costs about 15 seconds plus connection time before false is
						// returned.
						Thread.sleep(5 * 1000L);
					}catch(InterruptedException ie){}
				}
			return false;
		}catch(Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs start_sm.bat and reads its standard output to the end. True means only that the script
	 * started and its output was read fully. False means the script could not be launched or
	 * reading failed.
	 */
	private boolean restartManager(){
		BufferedReader result = null;
		if((result = executeProgram(installDir+"\\lib\\start_sm.bat")) != null){
			try{
				String data = "";
				// Draining the output makes this method wait until the script closes its standard
				// output.
				while((data = result.readLine()) != null){
					 
				}
				if(result != null){
					try{
						result.close();}catch(Exception ex){}
				}
			}catch(Exception e){
				System.out.println("EgCheckSm: "+e.toString());
				if(result != null){
					try{
						result.close();}catch(Exception ex){}
				}
				result= null;
				return false;
			}
			result= null;
		}else{
			System.out.println("EgCheckSm: executeProgram returned null");
			return false;
		}
		return true;
	}

	/**
	 * Returns a reader over the child process's standard output, or null if the command could not
	 * be executed.
	 */
	private static BufferedReader executeProgram(String commandName){
		java.lang.Runtime runTime = java.lang.Runtime.getRuntime();
		Process execProcess = null;
		try{
			if((execProcess = runTime.exec(commandName)) != null){
				return (new BufferedReader(new java.io.InputStreamReader(execProcess.getInputStream())));
			}else{
				return null;
			}
		}catch(Exception e){
			return null;
		}
    }

  	/**
  	 * Appends one line of the form "time level data message" to the manager error file.
  	 */
  	public static void logToErrorFile(String level,String data, String message){
	   String currTime = new EgDateInfo().egetDate(false);
	   File file = new File(EgConfigInfo.egMgrErrorFile);
	   // Once the log reaches 5,000,000 bytes it is moved to the ".1" name, so the writer below
	   // starts a fresh file. A missing file has length 0 and is not rotated.
	   if (file.length() >= 5*1000*1000L)  EgInstallInfo.fileRename(EgConfigInfo.egMgrErrorFile, EgConfigInfo.egMgrErrorFile+".1");
	   PrintWriter pw = null;
	   try {
		    pw = new PrintWriter(new FileWriter(EgConfigInfo.egMgrErrorFile, true));
       } catch (Exception e1) {
            System.err.println("Cannot open log file ");
            return;
	   }
	   pw.println(currTime +" "+level+" "+data+" "+message);
	   pw.close();
	}


	public static void main(String[] args){
		// Construction alone runs the whole check, so the instance is not used afterwards.
		EgCheckSm egCheck = new EgCheckSm();
	}
}
