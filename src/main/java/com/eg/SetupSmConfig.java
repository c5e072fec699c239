/*
 * Lighter variant of SetupConfig that only configures Tomcat. It does not redirect output, detect
 * the OS, or update the database, and it always passes "n" as the SSL flag. main checks for at
 * least five arguments and the setup INI before execute reads the settings and runs TomcatConfig.
 */
package com.eg;

import java.io.File;

public class SetupSmConfig extends EgConfigInfo 
{
    String egConfigFile=egMgrConfigDir+egSetupFile;
    IniFile fileIO;
    String tomcatPort;
    String shutDownPort;
    String ramSize;
    String serverName;
    String userName;
    String groupName;
    String serverPort;
    Process p=null;

    public static void main(String arg[])
    {
        if(arg.length<5)
        {
            // This usage text goes to the console, because this class does not redirect output.
            System.out.println("Usage : java SetupConfig -egurkhaPath <egurkhaPath>  -javaPath <javaPath> ");
            return;
        }
        
        SetupSmConfig setupConfig=new SetupSmConfig();
        if(!setupConfig.isFileExist())
        {
            return;
        }
        
        setupConfig.execute(arg);
    }
    
    public void execute(String args[])
    {
        getData();
        String egurkhaPath=args[1];
        String javaPath=args[3];
        // The manager path is trimmed; the empty fallback applies only to direct callers with
        // fewer than five arguments.
        String egMgrPath=args.length > 4 ? args[4].trim() : "";

        //----Setup Tomcat------------------------------------------------------
        TomcatConfig tomcatConfig=new TomcatConfig(egurkhaPath,javaPath,tomcatPort,shutDownPort,ramSize,egMgrPath,"n");        
        tomcatConfig.execute(egMgrPath);
    }
    
    
    
    public boolean isFileExist()
    {
        File file=null;
        
        file=new File(egConfigFile); 
        if(!file.exists())
        {
            logToErrorFile("Manager SetUp:",egConfigFile+"  Not Found ");
            return false;
        }
        return true;
    }
    
    public SetupSmConfig()
    {
        super("manager");
    }

    /**
     * isSsl is not read, because execute always passes "n".
     */
    public void getData()
    {
        fileIO=new IniFile(egConfigFile);
        serverName=fileIO.getValue("SETTINGS","EG_SERVER");
        tomcatPort=fileIO.getValue("TOMCAT_SETTINGS","tomcatPort");
        shutDownPort=fileIO.getValue("TOMCAT_SETTINGS","shutDownPort");
        ramSize=fileIO.getValue("TOMCAT_SETTINGS","ramSize");
    }
}
