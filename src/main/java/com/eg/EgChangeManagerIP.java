/*
 * Interactive console utility that moves a manager installation to a new host name or IP address
 * and port by rewriting its configuration files. changeIP drives everything: it asks the
 * questions, reads the old host from the specs ini file and the old port from the start script,
 * then calls the helpers that rewrite each file. The helpers share the fields oldIP, newName,
 * newIP, oldPort, newPort and sslFlag, so they only give sensible results after changeIP and
 * find_eGManagerPort have filled those fields in. The start and cluster scripts are edited into
 * working copies, and cleanUp then puts each copy in place of its original. server.xml is
 * rewritten from a timestamped backup that createCopy makes first.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgChangeManagerIP
{
	/**
	 * Supplies the install directory (optEgurkha) and the paths of the specs, db, services and
	 * external agents files.
	 */
	EgConfigInfo cfg = new EgConfigInfo();
	
	/* Manager File */
	String mgrfile = EgInstallInfo.getInstallDir()+"/manager/config/eg_managers.ini" ;
	/**
	 * Loaded once at construction; changeManagersIni and the two chg methods edit this in-memory
	 * copy and save it after each change.
	 */
	IniFile managersFile = new IniFile( mgrfile, true );
	
	String newURLString;
    String heading = "SETTINGS";
    String newIP;
    String oldIP;
    String newName = "";
    /**
     * Key under the SETTINGS section of the specs file that holds the manager host; its value
     * becomes oldIP.
     */
    String var = "EG_SERVER";
    String extheading = "Eg_External_Agents";
    String remextheading = "Eg_Remote_Agents";
    String intagtmapheading = "Internal_Agent_Mapping";
    String testmappingsection = "Test_Mapping_Section";
    String remtestmappingsection = "Remote_Agent_Mapping_Section";
    String dbheader = "DB_PROPERTIES";
    String dbvar = "sql.url";
	String dbServerType="DB_Server_Type";
	/**
	 * Placeholder only; changeIP overwrites it with the first answer read from the console.
	 */
	String choice = "y";
	String ch = "y";
	String fileCopy;
	String startManagerFile;
	IniFile specsIniFile;
	IniFile dbIniFile;
	String line;
	String readString;
	String mgrPort;
	String token;
	BufferedReader br;
	BufferedReader br1;
	BufferedReader br2;
	FileReader reader;
	StringTokenizer tokenizer;
	String newPort;
	String oldPort;
	Process p;
	/**
	 * Set by find_eGManagerPort when the start URL's scheme begins with "https". It picks the
	 * prompt text, the IIS binding name and which Tomcat connector updateServerXml enables.
	 */
	boolean sslFlag;
	
	/*-------------------- for internal use only -------------------------*/
	
	String optEgurkha = EgInstallInfo.getInstallDir();
	String egMgrConfigDir = optEgurkha + "/manager/config/";
	IniFile configFile;
	String egSetupFile = "eg_setup.ini";
	private String egSetupIniFile = egMgrConfigDir + egSetupFile;
	/**
	 * A backslash anywhere in the install dir means Windows-style paths, so fileServerXml and the
	 * backup name are joined with backslashes.
	 */
	public String fileSeparator = (optEgurkha.indexOf("\\") > -1) ? "\\" : "/";
	FileInputStream readFile = null;
	FileOutputStream writeFile = null;
	/**
	 * Original cluster script (read) and its working copy (written by updateSetupClusterBatchFile,
	 * moved over the original by cleanUp).
	 */
	String fileCopySetupCluster = cfg.optEgurkha+"/lib/setup_cluster.bat";
	String setupClusterFile = cfg.optEgurkha+"/lib/setup_cluster1.bat";
	int total;
	String fileCopying;
	String fileServerXml = optEgurkha + fileSeparator +
		"manager" + fileSeparator +
		"tomcat" + fileSeparator +
		"conf" + fileSeparator +
		"server.xml";
	
	
	/*--------------------------------------------------------------------*/
    
    public EgChangeManagerIP()
	{
		// fileCopy is the live start script that is read; startManagerFile is the working copy
		// that updateStartManagerBatchFile writes and cleanUp renames over fileCopy.
		fileCopy = cfg.optEgurkha+"/lib/start_manager.bat";
		startManagerFile = cfg.optEgurkha+"/lib/start_manager1.bat";
		specsIniFile = new IniFile(cfg.getSpecsFile("manager"), true);
		dbIniFile  = new IniFile(cfg.getDbFile("manager"), true);
		newPort = null;
		oldPort = null;
		p = null;
		sslFlag = false;
	}

	public void changeIP() throws IOException
	{
		/* print the warning messages */
        System.out.println(" ");		
		System.out.println("This utility will change the eG Manager IP/HostName Settings!");
		System.out.println("These changes can cause your eG system to malfunction if you do not ");
		System.out.println("provide the correct information.");
		System.out.println("The eG Manager should be stopped before running this utility further.");		
        System.out.println(" ");		
		
		System.out.print("Do you wish to proceed (Yes/No) ? ");
		// One console reader serves every prompt and is only closed after the database question.
		br1=new BufferedReader(new InputStreamReader(System.in));
		choice=br1.readLine();
		
		/* proceed only on Yes, otherwise exit */
		if(choice.equalsIgnoreCase("Yes") || choice.equalsIgnoreCase("Y"))
		{	
			// The current host comes from the specs file, not from the machine, so a wrong value
			// there is carried into every replacement below.
			oldIP = specsIniFile.getValue(heading, var);
			if(oldIP == null || oldIP.trim().length() == 0)
			{
				System.out.println("Your current eG Manager hostname/IP address is invalid. Exiting...");
				return;
			}
			
			String IP = null;
			System.out.println("Your current eG Manager hostname/IP address is    : "+oldIP);
			
			if( !isIpAddress(oldIP) )
			{
				System.out.print("Enter the new hostname for the eG Manager         : ");				
				newName = br1.readLine();				
			}			
			System.out.print("Enter the new IP address of the eG Manager        : ");			
			
			newIP = br1.readLine();			
			if(newName.length() == 0){
				newName = newIP;
			}
			
			/* Get manager port from manager start script*/
			oldPort = find_eGManagerPort();
			
			if(sslFlag)
			{
				System.out.println("Your current ssl port is             : "+oldPort);
				System.out.print("Enter the new manager ssl port       : ");				
			}else
			{
				System.out.println("Your current port is                 : "+oldPort);
				System.out.print("Enter the new manager port           : ");				
			}
			
			newPort = br1.readLine();				
			
			System.out.println("The manager is installed at          : "+cfg.optEgurkha);				
			
			if((newName == null) || (newName.equals("")) || (newIP == null) || (newIP.equals("")) || 
			   (oldIP == null) || (oldIP.equals("")))
			{
				System.out.println("Problem  while getting the machine IP's. Exiting...");				
				threadSleep(500);
				return;
			}
						
			if((newPort == null) || newPort.equals("") || oldPort == null || oldPort.equals(""))
			{
				System.out.println("Problem  while getting the machine Port. Exiting...");
				threadSleep(500);
				return;
			}
							
			// Case-insensitive compare; same host and same port means nothing is written at all.
			if((newName.equalsIgnoreCase(oldIP)) && (newPort.equalsIgnoreCase(oldPort)))
			{
				System.out.println("You have entered the same IP and Port. Exiting...");				
				threadSleep(500);
			}				
			else
			{
				System.out.print("Please confirm your choice (Yes/No) ? ");
				
				ch = br1.readLine();
				
				if(ch.equalsIgnoreCase("Yes") || ch.equalsIgnoreCase("Y"))
				{					
					System.out.println("Changing IP/HostName settings...");					
					
					// Host changed: every file that keys or lists the old host is updated before
					// the port handling below.
					if(!newName.equalsIgnoreCase(oldIP))
					{
						// Replacing the manager IP in the specs file
						specsIniFile.addValue(heading,var,newName,true);
						specsIniFile.saveFile();
						
						EgDiscInfo info = new EgDiscInfo("manager");
						// When discovery still holds server types under the old nick, the rename
						// is handed to UpdateInfraComponents with the arguments {old, new}.
						// Otherwise the eg_agents.ini section is moved by hand: each variable is
						// copied into a section named newName, then the old section is deleted and
						// the file saved.
						List nickList = info.getServerTypesForNick(oldIP);
						if(nickList!=null && !nickList.isEmpty())
						{
							String[] cmdArgs = new String[2];
							cmdArgs[0] = oldIP;
							cmdArgs[1] = newName;
							UpdateInfraComponents u = new UpdateInfraComponents();
							u.update(cmdArgs);
						}else
						{
							IniFile fileReader = new IniFile(EgInstallInfo.getInstallDir()+"/manager/config/" + "eg_agents.ini", true);
							String[] infVariables = fileReader.getVariables(oldIP);
							if(infVariables!=null && infVariables.length > 0)
							{
								for (int id = 0; id < infVariables.length; id++)
								{
								    String value = fileReader.getValue(oldIP, infVariables[id]);
								    fileReader.setValue(newName, infVariables[id], value);
								}
								fileReader.deleteSubject(oldIP);
								fileReader.saveFile();
							}
						}
						
						/*  Updating the external agents file */			
						IniFile extfileReader = new IniFile(cfg.getExtFile(), true);
						String[] mapVariables = extfileReader.getVariables(testmappingsection);
						String[] remMapVariables = null;
						String newMapNames = "";
						String mapNames = "";
						for(int id=0;id<mapVariables.length;id++){
							mapNames = extfileReader.getValue(testmappingsection, mapVariables[id]);
							StringTokenizer t = new StringTokenizer(mapNames,",");
							String tempMapName = "";
							while(t.hasMoreTokens()){
								tempMapName = t.nextToken();
								if(tempMapName.equals(oldIP))
								{
									tempMapName = newName;
								}
								mapNames = tempMapName+",";
								newMapNames += mapNames;
								
							}
							// Each token was appended with a trailing comma, so the last one is
							// cut off before storing.
							if(newMapNames.endsWith(","))
							{
								newMapNames = newMapNames.substring(0, newMapNames.lastIndexOf(","));
							}
							extfileReader.setValue(testmappingsection, mapVariables[id], newMapNames);
							// Reset so the next variable's list does not carry this one's tokens.
							newMapNames = "";
						}
						// Same token swap for the remote agent mapping section.
						remMapVariables = extfileReader.getVariables(remtestmappingsection);
						for(int id=0;id<remMapVariables.length;id++){
							mapNames = extfileReader.getValue(remtestmappingsection, remMapVariables[id]);
							StringTokenizer t = new StringTokenizer(mapNames,",");
							String tempMapName = "";
							while(t.hasMoreTokens()){
								tempMapName = t.nextToken();
								if(tempMapName.equals(oldIP))
								{
									tempMapName = newName;	
								}
								mapNames = tempMapName+",";
								newMapNames += mapNames;								
							}
							if(newMapNames.endsWith(","))
							{
								newMapNames = newMapNames.substring(0, newMapNames.lastIndexOf(","));
							}
							extfileReader.setValue(remtestmappingsection, remMapVariables[id], newMapNames);
							newMapNames = "";
						}
						// Internal agent mappings hold a single host, so only exact whole-value
						// matches are replaced.
						String[] intagtMapVariables  = extfileReader.getVariables(intagtmapheading);
						String intagtMapName = null;
						for(int i=0;i<intagtMapVariables.length;i++){
							intagtMapName = extfileReader.getValue(intagtmapheading, intagtMapVariables[i]);
							if(intagtMapName.equals(oldIP)){
								extfileReader.setValue(intagtmapheading, intagtMapVariables[i], newName);
							}								
						}
						// The old external-agent entry is removed if present, and an entry keyed
						// by newName with value "newIP,newName" is then added whether or not an
						// old one existed.
						String val = extfileReader.getValue(extheading, oldIP);
						if( val != null && val.trim().length() > 0)
						{
							extfileReader.deleteValue(extheading, oldIP);
						} 		
						extfileReader.saveFile();
						
						extfileReader.addValue(extheading, newName, newIP+","+newName,true);
						extfileReader.saveFile();
						
						// Remote agents, unlike external ones, are re-keyed only when an entry for
						// the old host existed.
						String value = extfileReader.getValue(remextheading, oldIP);
						if( value != null && value.trim().length() > 0)
						{
							extfileReader.deleteValue(remextheading, oldIP);
							extfileReader.addValue(remextheading, newName, newIP + "," + newName,true);
							extfileReader.saveFile();
						}
						extfileReader.saveFile();
						updateTestInfoIni(oldIP, newName);
					}	
					
					/* Port changed, with or without the IP */
					if(((!newName.equalsIgnoreCase(oldIP)) && (!newPort.equalsIgnoreCase(oldPort))) || (!newPort.equalsIgnoreCase(oldPort)))
					{
						if(!newPort.equalsIgnoreCase(oldPort))
						{
							/* Modifying eG_Manager batch file with newIP and newPort */							
							updateStartManagerBatchFile(startManagerFile,oldIP, newName, true);
							updateSetupClusterBatchFile(true);
						}
					}
					else if(!newName.equalsIgnoreCase(oldIP))/* Only IP changed */
					{
						/* Modifying eG_Manager batch file with newIP */
						updateStartManagerBatchFile(startManagerFile,oldIP, newName, false);
						updateSetupClusterBatchFile(false);									
						cleanUp();
					}				
					
					System.out.print("Is the Database Server in the same machine (Yes/No) ? ");
					
					String response;
					response=br1.readLine();
					if(response.equalsIgnoreCase("Yes") || response.equalsIgnoreCase("Y")){
						newURLString = replace(dbIniFile.getValue(dbheader, dbvar), oldIP, newName);
						dbIniFile.addValue(dbheader, dbvar, newURLString, true);
						dbIniFile.saveFile();
					}
						br1.close();
					/* Finally write a temporary batch file to reconfigure the IP */
					
					if(!newPort.equalsIgnoreCase(oldPort))
					{
						writeChangeIPFile();
					}	
					/*Modify services.ini with the new manager url */
					servicesIni();						
					changeManagersIni();
					System.out.println("Changes have been done successfully....");
					System.out.println("Please start the eG Manager and run the discovery process...");
				}
				else
				{					
					System.out.println("Exiting ...");					
				}
			}
	
		}
		else
		{
			System.out.println("Exiting ...");			
		}
	}
	
	public void updateStartManagerBatchFile(	String fileChangeMgr,
											String var,
											String refPtr,
											boolean changePort)
	{
		BufferedReader inf = null;
		BufferedWriter outf = null;
        String data="Data";
		int i=0;
		try
		{
			inf = new BufferedReader(new FileReader(
					  fileCopy));
			outf = new BufferedWriter(new FileWriter(fileChangeMgr));
			
		}
		catch(FileNotFoundException e)
			{
				System.out.println("ERROR: " + fileCopy +"File Not Found");
			}
		catch(IOException e)
			{
				System.out.println(fileChangeMgr +" File cannot created");
			}

		do
		{ 				
			try
            {
				data=inf.readLine();
				if(data != null)
				{
					if(data.length() > 0 )
					{
						// Commented lines are copied unchanged even if they mention the old host.
						if(data.indexOf(var)!= -1 && data.charAt(0) != '#')
						{
							data = replace(data, var, refPtr);
							if(changePort)
								data = replace(data, oldPort, newPort);
							outf.write(data);
					
							outf.newLine();
						}
						else
						{
							outf.write(data,0,data.length());
							outf.newLine();
						}
					}
				}
				// readLine returns null at end of file; this break ends the loop, and the while
				// condition repeats the same test.
				if(data==null)
				{
					break;
				}				
            }
            catch(IOException e)
            {
                  System.out.println("ERROR : read Error when Writing files");
            }
  		}  		
  		while(data!=null);
		  try
			  {
			      inf.close();
			      outf.close();
			  }
		  catch(IOException e)
					  {
							  System.out.println("File Close  Error");
					  }
	}
	
	/**
	 * Puts the working copies in place: each original script is deleted, then its edited copy is
	 * renamed to the original name when the copy exists. The start script and the cluster script
	 * are handled in separate try blocks, so a failure on one does not stop the other.
	 */
	void cleanUp()
	{
		File file1 = null;
		File file2 = null;
		try
		{
			file1 = new File(fileCopy);
			file1.delete();			
			
			if((new File(startManagerFile)).exists())
			{
				file2 = new File(startManagerFile);
				EgInstallInfo.fileRename(file2, file1);
			}			
		}
		catch(NullPointerException e)
		{
			System.out.println(fileCopy+"File cannot be deleted ");
			e.printStackTrace();			
		}
		
		try
		{
			file1 = new File(fileCopySetupCluster);
			file1.delete();
			if((new File(setupClusterFile)).exists())
			{
				file2 = new File(setupClusterFile);
				EgInstallInfo.fileRename(file2, file1);
			}			
		}
		catch(NullPointerException e)
		{
			System.out.println(fileCopySetupCluster +" File cannot be deleted");
			e.printStackTrace();
		}
	}
   	
	/**
	 * Replaces every non-overlapping occurrence of repl. The search resumes after the inserted
	 * text, so a replacement that contains repl is not scanned again. Example: ("a:7077/b:7077",
	 * "7077", "8443") gives "a:8443/b:8443".
	 */
	private String replace(String text, String repl, String with)
	{
        int start = 0;
        do
        {
			
			start = text.indexOf(repl, start);
			
			if(start < 0)
				break;
			
            String tempBefore = text.substring(0, start);
            String tempAfter = text.substring(start+repl.length());
            String replaced = tempBefore + with;
            start=replaced.length();
            text = replaced + tempAfter;
		} while (true);
		
		return text;
	}
	
	/**
	 * Reads the manager URL from the first qualifying "EgStartManager" line of the start script
	 * and returns its port; it also sets sslFlag from the URL's scheme. If no line qualifies,
	 * token stays null, the final tokenizer throws, and the catch closes the reader so that
	 * mgrPort is returned, still null on a first call.
	 */
	private String find_eGManagerPort()
	{
		try
		{
			reader = new FileReader(fileCopy);
			br = new BufferedReader(reader);
			String var = "EgStartManager";
			
			while(true)
			{				
				readString = br.readLine();
				
				if(readString==null)
					break;
				
				int idx = readString.indexOf(var);
				
				// A match at index 0 is skipped as well as no match, so the keyword must follow
				// something on the line.
				if(idx <= 0)
					continue;
				
				readString = readString.substring(idx+var.length()+1);
				if(readString == null || readString.length() <= 0)
				{	
					System.out.println("can not find the required input from start_manager.bat");
					break;
				}
				
				tokenizer = new StringTokenizer(readString,":");
				
				try
				{
					if(tokenizer.countTokens() <= 2)
						continue;
					
					token = tokenizer.nextToken();
					token = token.toLowerCase();
					if(token.startsWith("https"))
					{
						sslFlag = true;
					}else
					{
						sslFlag = false;
					}
					// The second call lands on the token that holds the port and path.
					token = tokenizer.nextToken();					
					token = tokenizer.nextToken();					
				}
				catch(Exception e)
				{
					System.out.println("can not find the eG Manager port");
					try{br.close();reader.close();continue;}
					catch(Exception e2){return null;}
				}
				break;
			}
			// Cutting at the first '/' leaves the port, e.g. "7077/final" gives "7077".
			tokenizer = new StringTokenizer(token,"/");
			mgrPort = tokenizer.nextToken();			
			br.close();
		}
		catch(Exception e)
		{
			try{br.close();reader.close();}
			catch(Exception e2){return null;}
			
		}
		return mgrPort;
	}
	
	public static boolean isIpAddress(String ipaddr)
	{
		
        StringTokenizer tokenizer = new StringTokenizer(ipaddr, ".");
        
        if (tokenizer.countTokens() != 4)
        {
			return false;
        }
        else
        {
            for (int i = 0, val = 0, total = tokenizer.countTokens(); i < total; i++)
            {
                try
                {
                    val = Integer.parseInt(tokenizer.nextToken());

                    if (val > 255 || val < 0)
                    return false;
                }
                catch (Exception e)
                {
                    return false;
                }
            }
        }
        return true;
	}
	
	/**
	 * Rebinds the web server to newPort. When an IIS site number is recorded, it writes an
	 * adsutil.vbs command into reconfigureIP.bat, which is left for the user to run. Otherwise it
	 * edits Tomcat's server.xml directly through execute, and the batch file is left empty because
	 * it was opened in truncate mode.
	 */
	private void writeChangeIPFile()
	{
		String learn = cfg.optEgurkha+"/lib/reconfigureIP.bat";
		try
		{
			PrintWriter f1 = new PrintWriter(new FileOutputStream(learn,false));
			int newIISPort = getEgurkhaSiteNumber();	// First find the IIS Site number
			
			if(newIISPort >= 0)			// If found then write the specific IIS command
			{
				if(sslFlag)
				{
					// SSL installs change the site's SecureBindings and plain ones its
					// ServerBindings, each set to ":newPort:".
					f1.write("CScript.exe "+cfg.optEgurkha+"/lib/adsutil.vbs SET W3SVC/"+newIISPort+"/SecureBindings \"\":"+newPort+":\"\"\"");
				}
				else
				{
					f1.write("CScript.exe "+cfg.optEgurkha+"/lib/adsutil.vbs SET W3SVC/"+newIISPort+"/ServerBindings \"\":"+newPort+":\"\"\"");
				}
				cleanUp();
			}
			else						// Otherwise update the Tomcat configuration
			{				
				execute("yes",newPort);
			}
			try{ f1.close(); }catch(Exception k){}
		}
		catch(Exception e)
		{
			System.out.println("Exception "+e);
		}
	}
	
	/**
	 * The first line of intermediate.txt holds the IIS site number. A missing file, an empty file
	 * or a non-numeric line all give -1, which makes the caller treat the install as Tomcat.
	 */
	private int getEgurkhaSiteNumber()
	{
		String iniFile = cfg.optEgurkha+"/lib/intermediate.txt";
		FileReader reader=null;
		BufferedReader br=null;
		
		try
		{
			reader = new FileReader(iniFile);
			br = new BufferedReader(reader);
			int site = Integer.parseInt(br.readLine());
			br.close();
			return site;
		}
		catch (Exception e)
		{
			try{ reader.close(); }catch(Exception k){}
			return -1;
		}
	}
	
    /**
     * Backs up server.xml, rewrites it from the backup when ans is "yes", and records the result
     * under UPDATE TOMCAT/updated as TRUE or FALSE. For any other ans the recorded value is "" and
     * server.xml is left alone. cleanUp always runs at the end.
     */
    public void execute(String ans,String egPort)
    {
		String sslStatus = "";		
		
		configFile = new IniFile(egSetupIniFile,true);
		createCopy(fileServerXml);		
		if(ans.equalsIgnoreCase("yes"))
		{
			if(updateServerXml(true,egPort))
				sslStatus = "TRUE";
			else
				sslStatus = "FALSE";
		}
		
		try
		{	
			configFile.setValue("UPDATE TOMCAT", "updated", sslStatus);
			configFile.saveFile();
		}
		catch(Exception e)
		{
			System.out.println("Exception "+e);
		}
		cleanUp();		
	}

	/**
	 * Copies oldFile into eg_NNNN.conf in the install dir, where NNNN is the millisecond clock
	 * modulo 10000; a clock value ending in 123456 gives "eg_3456.conf". fileCopying is left set
	 * even when opening fails, and updateServerXml then cannot open it and returns false.
	 */
	public void createCopy(String oldFile)
	{
		long timeStamp = new Date().getTime();
		timeStamp = timeStamp%10000;
		fileCopying = optEgurkha + fileSeparator + "eg_" + timeStamp + ".conf";

		try
		{
			readFile = new FileInputStream(oldFile);
			writeFile = new FileOutputStream(fileCopying);
			// The buffer is sized by available() and filled with a single read call.
			total = readFile.available();
		}
		catch(IOException e)
		{
			System.out.println("TomcatConfig:"+oldFile+" File Reading errror");
			try{ if(readFile != null) readFile.close(); }catch(Exception k){}
			return;
		}

		byte [] buffer = new byte[total];
		boolean copied = false;

		try
		{
			readFile.read(buffer);
			writeFile.write(buffer);
			copied = true;
		}
		catch(IOException e)
		{
			System.out.println("TomcatConfig Error In File Reading ");
		}

		try
		{
			readFile.close();
			writeFile.close();
		}
		catch(IOException e)
		{
			System.out.println("TomcatConfig File Close  Error");
		}
		// An incomplete copy is removed, so that updateServerXml does not rewrite server.xml from it.
		if(!copied)
			new File(fileCopying).delete();
	}
	
	/**
	 * Rewrites server.xml from the backup named by fileCopying. The order of the two opens
	 * matters: the backup is opened before server.xml is truncated, so a missing backup leaves
	 * server.xml untouched. The method expects a fixed layout after each connector's marker
	 * comment: a line that may open a comment, the tag line, the port line, three attribute lines,
	 * then a line that may close the comment. Whichever connector sslFlag selects is uncommented,
	 * the other is commented out, and both get the port line for egPort.
	 */
	public boolean updateServerXml(boolean bool, String egPort)
	{
		BufferedReader br = null;
		PrintWriter pw = null;

		String oldLine = "<!-- Define a non-SSL Coyote HTTP/1.1 Connector on port 8081 -->";
		String sslLine = "<!-- Define a SSL Coyote HTTP/1.1";
		String endCmnt = "-->";
		String stCmnt = "<!--";
		// Replacement port line, e.g. egPort "8443" gives a tab-indented port="8443".
		String portLine = "\t\t\t   port=\""+egPort+"\"";
		
		try
		{
			br = new BufferedReader(new FileReader(fileCopying));
			pw = new PrintWriter(new FileWriter(fileServerXml));

			String str = null;

			while((str = br.readLine()) != null)
			{
				if(str.indexOf(oldLine) >= 0)
				{
					pw.println(str);
					str = br.readLine();
					// Enabling the non-SSL connector turns a "<!--" line into a bare tab;
					// disabling it keeps an existing "<!--" or puts "\t<!--" in place of the line.
					if(!sslFlag)
					{
						if(str.indexOf(stCmnt) >= 0)
							pw.println("\t");
						else
							pw.println(str);
					}
					else
					{
						if(str.indexOf(stCmnt) >= 0)
							pw.println(str);
						else
							pw.println("\t"+stCmnt);
					}

					str = br.readLine();
					pw.println(str);
					// The original port line is read and discarded; portLine is written in its
					// place.
					str = br.readLine();
					pw.println(portLine);
					str = br.readLine();
					pw.println(str);
					str = br.readLine();
					pw.println(str);
					str = br.readLine();
					pw.println(str);
					str = br.readLine();
					// The closing line mirrors the opening: "-->" is blanked when this connector
					// is enabled, and supplied when it is disabled.
					if(!sslFlag)
					{
						if(str.indexOf(endCmnt) >= 0)
							pw.println("\t");
						else
							pw.println(str);
					}
					else
					{
						if(str.indexOf(endCmnt) >= 0)
							pw.println(str);
						else
							pw.println("\t"+endCmnt);
					}
				}
				else if(str.indexOf(sslLine) >= 0)
				{
					pw.println(str);
					str = br.readLine();
					// Mirror of the non-SSL case: without SSL this connector is commented out, and
					// with SSL it is uncommented.
					if(!sslFlag)
					{
						if(str.indexOf(stCmnt) >= 0)
							pw.println(str);
						else
							pw.println("\t"+stCmnt);
					}
					else
					{
						if(str.indexOf(stCmnt) >= 0)
							pw.println("\t");
						else
							pw.println(str);
					}
					
					pw.println(br.readLine());
					str = br.readLine();
					pw.println(portLine);
					pw.println(br.readLine());
					pw.println(br.readLine());
					pw.println(br.readLine());
					pw.println(br.readLine());
					str = br.readLine();
					if(!sslFlag)
					{
						if(str.indexOf(endCmnt) >= 0)
							pw.println(str);	
						else
							pw.println("\t"+endCmnt);
					}
					else
					{
						if(str.indexOf(endCmnt) >= 0)
							pw.println("\t");
						else
							pw.println(str);
					}
				}
				else
				{
					pw.println(str);
				}
			}
			pw.flush();
			pw.close();
			br.close();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				if(pw != null)
					pw.close();
				if(br != null)
					br.close();
				return false;
			}
			catch(Exception e1)
			{
				return false;
			}
		}
	}
	
	public void servicesIni()
	{
		String servicesFile = cfg.getServicesFile("manager");
		IniFile servicesIniFile  = new IniFile(servicesFile, true);

		String MailHomeUrlString = "MISC_ARGS";
		String homeUrlParam = "MailHomeUrl";
		String strUrl = servicesIniFile.getValue(MailHomeUrlString, homeUrlParam);
		int port = 0;
		String strPort = "", hostName = "";
		boolean bssl = false;
		if(strUrl.startsWith("https"))
			bssl = true;
		int index = strUrl.indexOf("/");
		if(index > 0)
		{
			// index points at the first '/' of "//", so skipping two characters starts at the
			// host.
			hostName = strUrl.substring(index+2);
		}

		int i = hostName.indexOf(":");
		
		if(i >= 0)
		{
			strPort = hostName.substring(i+1);		
			hostName = hostName.substring(0, i);	
		}
		else
		{
			if(bssl)
				strPort = "443";
			else
				strPort = "80";
		}

		if(newPort != null && !newPort.equals(strPort))
			strPort = newPort;
		if(oldIP.equals(hostName))
		{
			if(!newName.equalsIgnoreCase(oldIP))
				hostName = newName;
			if(bssl)
				strUrl = "https://" + hostName + ":" +strPort;
			else
				strUrl = "http://" + hostName + ":" +strPort;
			servicesIniFile.addValue(MailHomeUrlString, homeUrlParam, strUrl , true);
			servicesIniFile.saveFile();
		}
	}

	/**
	 * True only when eg_managers.ini exists on disk, is non-empty, and the loaded copy has a
	 * PRIMARY or SECONDARY section. Any exception is printed and gives false.
	 */
	public boolean checkFileExists()
	{
		boolean result = false;
		try
		{
			File file = new File(mgrfile);
			boolean exists = file.exists();			
			if(exists== false)
				return result;
			else
			{
				if(file.length() <= 0)
					return result;
			}

			String[] keys = managersFile.getSubjects();
			ArrayList list = new ArrayList();
			
			for(int i = 0; i< keys.length; i++)
				list.add(keys[i]);
			
			if(list.contains("PRIMARY") || list.contains("SECONDARY"))
				result = true;

		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		return result;
	}

	public void changeManagersIni()
	{
		int i = 0;
		String url, ip = "", portString = "", strPort = "";

		boolean fileExists = checkFileExists();
		if(fileExists)
		{
			String key = oldIP;
			String urlParam = "url";

			String values = managersFile.getValue(key, urlParam);

			boolean bssl = false;
			if(values.startsWith("https"))
				bssl = true;
			else
				bssl = false;

			int index = values.indexOf("/");
			if(index > 0)
			{
				ip = values.substring(index+2);
			}
			int colon = ip.indexOf(":");
			if(colon > 0)
			{
				portString = ip.substring(colon+1);
				ip = ip.substring(0, colon);
				int indexSlash = portString.indexOf("/");
				if(indexSlash > 0)
				{
					strPort = portString.substring(0, indexSlash);
					url = portString.substring(indexSlash + 1);
					if(newPort != null && !newPort.equals(strPort))
						strPort = newPort;
					if(oldIP.equals(ip))
					{
						if(!newName.equalsIgnoreCase(oldIP))
							ip = newName;
						if(bssl)
							values = "https://" + ip + ":" + strPort + "/" + url;
						else
							values = "http://" + ip + ":" + strPort + "/" + url;
						managersFile.addValue(key, urlParam, values , true);
						managersFile.saveFile();
					}
				}
			}
			
			if(!oldIP.equalsIgnoreCase(newName))
			{
				// The section is renamed first, so chgAllEntryWithNewIP works on the file as it
				// stands after the rename.
				chgSecionWithNewIP();
				chgAllEntryWithNewIP();
			}
		}
	}

	/**
	 * Moves every variable of the section named oldIP into a section named newName, then deletes
	 * the old section, saving after each step. The loop walks the section list read before any
	 * change.
	 */
	public void chgSecionWithNewIP()
	{
		String ip;
		String[] subject = managersFile.getSubjects();
		for(int i = 0; i<subject.length; i++)
		{
			ip = subject[i];
			if(ip.equals(oldIP))
			{
				//Substituting the new ip address for the old one as it is 
				Vector variables = managersFile.getVariables(ip, true);
				Vector values = managersFile.getAllValues(ip);
				managersFile.setValues(newName, variables, values, true);
				managersFile.saveFile();
				//Deleting the subject after setting the values to the new one
				managersFile.deleteSubject(oldIP);
				managersFile.saveFile();
			
			}
		}
	}

	/**
	 * For each section whose variable names or values include an entry exactly equal to oldIP,
	 * both lists are rebuilt with those entries passed through IniFile.replace with newName. The
	 * section is then deleted and written back under the same name. Entries are kept in position,
	 * so each variable stays paired with its value. Values that only contain the old host, such as
	 * a URL, are not matched.
	 */
	public void chgAllEntryWithNewIP()
	{
		Vector variables1 = new Vector();
		Vector values1 = new Vector();
		String[] keys = managersFile.getSubjects();
		for(int i = 0; i<keys.length; i++)
		{
			String ip = keys[i];
			Vector variables = managersFile.getVariables(ip, true);
			Vector values = managersFile.getAllValues(ip, true);
			if((variables.contains(oldIP)) || (values.contains(oldIP)))
			{
				// Both lists are rebuilt whole for each matching section.
				variables1 = new Vector();
				values1 = new Vector();
				for(int j = 0; j < variables.size(); j++)
				{
					String word = (String)variables.get(j);
					if(!word.equals(oldIP))
						variables1.add(word);
					else if(word.equals(oldIP))
					{
						word = IniFile.replace(word, oldIP, newName);
						variables1.add(word);
					}			
				}
				for(int n = 0; n < values.size(); n++)
				{
					String word = (String)values.get(n);
					if(!word.equals(oldIP))
						values1.add(word);
					else if(word.equals(oldIP))
					{
						word = IniFile.replace(word, oldIP, newName);
						values1.add(word);
					}			
				}
				managersFile.deleteSubject(ip);			
				managersFile.saveFile();
				managersFile.setValues(ip ,variables1, values1, true);
				managersFile.saveFile();
			}
		}
	}

	/**
	 * Sleeps for milli ms in total despite interrupts by recomputing the time left from the wall
	 * clock after each wake-up. For 500 ms interrupted at 200 ms it sleeps about 300 ms more; an
	 * interrupt that arrives past the deadline ends the wait.
	 */
	public void threadSleep(long milli)
	{
		long tot = System.currentTimeMillis()+milli;
		long rem = milli;
		while(rem > 0)
		{
			try
			{
				Thread.sleep(rem);
			}catch(InterruptedException e)
			{
				if(tot-System.currentTimeMillis()<0)
					break;
			}
			rem=tot-System.currentTimeMillis();
		}
	}
	
	/**
	 * Same section-move pattern as eg_agents.ini in changeIP, applied to eg_testinfo.ini; nothing
	 * is saved when the old section has no variables.
	 */
	public void updateTestInfoIni(String oldValue, String newValue)
 	{
		String eginfoFilePath = EgInstallInfo.getInstallDir()+"/manager/config/" + "eg_testinfo.ini";
		IniFile infFileReader = new IniFile(eginfoFilePath, true);
		String[] infVariables = infFileReader.getVariables(oldValue);
		if(infVariables!=null && infVariables.length > 0)
		{
			for (int i = 0; i < infVariables.length; i++)
			{
			    String value = infFileReader.getValue(oldValue, infVariables[i]);
			    infFileReader.setValue(newValue, infVariables[i], value);
			}
			infFileReader.deleteSubject(oldValue);
			infFileReader.saveFile();
		}
		
	}
	
	
	public void updateSetupClusterBatchFile(boolean changePort)
	{
		BufferedReader inFile = null;
		BufferedWriter outFile = null;
        String data="";
		String searchVariable="thisIP=";
		String portVar="thisPort=";
		try
		{
			inFile = new BufferedReader(new FileReader(fileCopySetupCluster));
			outFile = new BufferedWriter(new FileWriter(setupClusterFile));
		}
		catch(FileNotFoundException e)
			{
				System.out.println("ERROR: " + fileCopySetupCluster +" File Not Found");
				return;
			}
		catch(IOException e)
			{
				System.out.println(setupClusterFile +" File cannot be created");
				try{ inFile.close(); }catch(Exception k){}
				return;
			}

		do
		{ 				
			try
            {
				data=inFile.readLine();
				if(data != null)
				{
					if(data.length() > 0 )
					{
						if(data.indexOf(searchVariable)!= -1)
						{
							data = replace(data, searchVariable+oldIP, searchVariable+newName);
						}
						if(data.indexOf(portVar)!= -1 && changePort)
						{
							data = replace(data, portVar+oldPort, portVar+newPort);
						}
						outFile.write(data);
						outFile.newLine();
					}
				}
				if(data==null)
				{
					break;
				}				
            }
            catch(IOException e)
            {
                  System.out.println("ERROR : read Error when Writing files");
            }
  		}  		
  		while(data!=null);
		  try
			  {
			      inFile.close();
			      outFile.close();
			  }
		  catch(IOException e)
					  {
							  System.out.println("File Close Error");
					  }
	}	
	/**
	 * Entry point: builds the instance, which loads the specs, db and managers files, and runs the
	 * interactive change.
	 */
	public static void main(String[] args) throws IOException
	{
		EgChangeManagerIP obj = new EgChangeManagerIP();
		obj.changeIP();
	}

}
