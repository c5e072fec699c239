/*
 * Command-line setup step for the manager. It sends stdout and stderr to the manager error file in
 * append mode, then checks that the setup INI exists before doing anything else. execute first
 * calls getData to fill the Tomcat fields, then configures Tomcat from them and runs the database
 * configuration update. getData also records the host OS in the services INI when no value is
 * stored there.
 */
package com.eg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class SetupConfig extends EgConfigInfo 
{
    /**
     * These paths are built from inherited fields; instance initializers run only after
     * super("manager") returns.
     */
    String egConfigFile=egMgrConfigDir+egSetupFile;
    String egServiceFile=egMgrConfigDir+egServicesConfigFile;
    IniFile fileIO;
    String tomcatPort;
    String shutDownPort;
    String ramSize;
    String serverName;
    String userName;
    String groupName;
    String serverPort;
    String isSsl;
    Process p=null;

    public static void main(String arg[])
    {
        PrintStream out=null;
        try
        {
            // The file is opened in append mode, so the usage message and any stack traces land
            // there rather than on the console.
            out=new PrintStream(new FileOutputStream(egMgrErrorFile,true));
            System.setOut(out);
            System.setErr(out);
            System.out.println("==============SetupConfig starts==============");
            
            // Expects the form "-egurkhaPath <path> -javaPath <path> <managerPath>", so execute
            // takes the values at indexes 1, 3 and 4.
            if(arg.length<5)
            {
                System.out.println("Usage : java SetupConfig -egurkhaPath <egurkhaPath>  -javaPath <javaPath> ");
                return;
            }
            
            SetupConfig setupConfig=new SetupConfig();
            if(!setupConfig.isFileExist())
            {
                return;
            }
            
            setupConfig.execute(arg);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(out!=null)
            {
                System.out.println("==============SetupConfig ends==============");
                out.close();
            }
        }
    }
    
    public void execute(String args[])
    {
        getData();
        String egurkhaPath=args[1];
        String javaPath=args[3];
        // main already guarantees five arguments; this check protects direct callers of execute.
        String egMgrPath=args.length > 4 ? args[4].trim() : "";

        //----Setup Tomcat------------------------------------------------------
        TomcatConfig tomcatConfig=new TomcatConfig(egurkhaPath,javaPath,tomcatPort,shutDownPort,ramSize,egMgrPath,isSsl);        
        tomcatConfig.execute(egMgrPath);
        
        UpdateDbConfig updateDbConfig=new UpdateDbConfig();
        updateDbConfig.execute();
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
    
    public SetupConfig()
    {
        super("manager");
    }

    public void getData()
    {
        fileIO=new IniFile(egConfigFile);
        serverName=fileIO.getValue("SETTINGS","EG_SERVER");
        tomcatPort=fileIO.getValue("TOMCAT_SETTINGS","tomcatPort");
        isSsl=fileIO.getValue("TOMCAT_SETTINGS","isSsl");
        shutDownPort=fileIO.getValue("TOMCAT_SETTINGS","shutDownPort");
        ramSize=fileIO.getValue("TOMCAT_SETTINGS","ramSize");
        
        fileIO=new IniFile(egServiceFile,true);
        String hostOs = fileIO.getValue("MISC_ARGS","ManagerOS");

        // The OS is detected only when ManagerOS is empty, and the file is saved only when os.name
        // is non-blank. "win" is tested before "sol", and any other name, for example "mac os x",
        // is recorded as LINUX.
        if(hostOs == null || hostOs.length()==0){
            hostOs = System.getProperty("os.name");
            if(hostOs != null && hostOs.length()>0){
                hostOs = hostOs.toLowerCase();
                if(hostOs.indexOf("win")>-1){
                    fileIO.setValue("MISC_ARGS","ManagerOS","WINDOWS");
                }
                else if(hostOs.indexOf("sol")>-1){
                    fileIO.setValue("MISC_ARGS","ManagerOS","SOLARIS");
                }else{
                	fileIO.setValue("MISC_ARGS","ManagerOS","LINUX");
                }
                fileIO.saveFile();
            }
        }
        fileIO=null;
    }
}
