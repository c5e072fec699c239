/*
 * Creates a SQL Server database from command-line settings and records the outcome in the setup
 * ini file. main sends stdout and stderr to the manager error file and checks that each value
 * follows its flag. It then builds an instance, whose constructor parses the arguments and opens
 * the setup and database ini files into static fields. createDatabase calls connect, which calls
 * getInfo to build a jTDS URL to the master database. It then issues CREATE DATABASE and ALTER
 * DATABASE and returns a status code. main writes that code under DATABASE CREATION/CREATED.
 */
package com.eg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class EgDatabaseCreation extends EgConfigInfo
{
	// Default Domain - left blank (no domain for SqlServer).
	//for Native authentication

	String domain = null;

	// INI related variables
	// ----------------------------------------------------------------------
	public static String entity="setup_manager";

	// Database related variables
	//----------------------------------------------------------------------
	private EgConfigInfo configInfo = new EgConfigInfo("manager");	
	public File file;
	public Connection conn = null;
	public Statement stmt = null;
	public static String host;
	public static String sid;
	public static String port;
	public String url;
	public String user;
	public String password;
	public String pathDir;
	public String dbName;
	public String ssl;
	public String ntlmV2;
	public String database;
	public String errorMsg=" ";
	public static  IniFile iniFile;
	public static  IniFile iniDBFile;
	public String dbDriver;
	public String dbUrl;
	public String instance;
	
	
    public static void main(String[] args)
    {
    	PrintStream out = null;
        try{   
        	System.setProperty("jsse.enableCBCProtection", "false");
        	// From here on, every later println, including the usage text and exceptions, goes to
        	// the appended error file rather than the console.
        	out = new PrintStream(new FileOutputStream(egMgrErrorFile, true));
            System.setOut(out);
            System.setErr(out);
        	
            System.out.println("==============EgDatabaseCreation starts==============");
            String returnCode = "";
            // Fifteen arguments pass because the final ntlmv2 value is optional; without it ntlmV2
            // stays null and NTLMv2 is not requested.
            if (args.length < 15) 
            {
            	System.out.println("Usage:- java EgDatabaseCreation -host <hostname>  -port <portNo> -dbauser <DbUser>  -dbapassword <UserPasswd> -database <database name> -instance <instance name> -ssl <ssl> -ntlmv2 <true / false>");
            	return;
            }
            // every value must be preceded by its flag
            if (!args[0].equals("-host") || !args[2].equals("-port") ||
                    !args[4].equals("-dbauser") || !args[6].equals("-dbapassword") ||
                    !args[8].equals("-database") || !args[10].equals("-instance") ||
                    !args[12].equals("-ssl") || !args[14].equals("-ntlmv2"))
            {
            	System.out.println("Usage:- java EgDatabaseCreation -host <hostname>  -port <portNo> -dbauser <DbUser>  -dbapassword <UserPasswd> -database <database name> -instance <instance name> -ssl <ssl> -ntlmv2 <true / false>");
            	return;
            }
            EgDatabaseCreation dbCreate = new EgDatabaseCreation(args);
        	int result = dbCreate.createDatabase();	
        	// Codes are 0 success, 1 other SQL error, 2 database already exists, 3 connection
        	// failed and 4 "near the keyword" syntax error; any other value would be written as
        	// "0".
        	if(result==1)
        		returnCode = "1";
        	else if(result==2)
        		returnCode = "2";
        	else if(result==3)
        		returnCode = "3";
        	else if(result==4)
        		returnCode = "4";
        	else
        		returnCode = "0";
        	System.out.println("result "+returnCode);
    		// iniFile is the static setup file opened in createSetupFile during construction, so
    		// the constructor must have run first.
    		iniFile.setValue("DATABASE CREATION","CREATED",returnCode);
    		iniFile.saveFile();
    		
        }
        catch(Exception e){
            System.out.println("Exception "+e);
        }
        finally{
        	if(out!=null){
        		System.out.println("==============EgDatabaseCreation ends==============");
        	    out.close();
        	}
        }
    }
    

    /**
     * host and port are static, so each new instance overwrites them for every other instance.
     */
    public EgDatabaseCreation(String[] args){
    	host = args[1];
    	port = args[3];
    	user = args[5];
    	
    		// If authentication is Windows
        	int pos = user.indexOf("\\");
        	if(pos < 0)
        		pos = user.indexOf("/");
        	// Splits a Windows login, e.g. "CORP\alice" gives domain "CORP" and user "alice". A
        	// separator at position 0 leaves the user unchanged and domain null.
        	if(pos > 0){
    			domain = user.substring(0,pos);
    			user = user.substring(pos+1);
    		}
    	
    	password = args[7];
    	database = args[9];
    	instance = args[11];
    	ssl = "";
    	// main has already checked that args[12] is "-ssl", so from main this branch always runs.
    	// A value of "NO" in any case clears ssl so nothing is appended to the URL.
    	if(args.length > 13 && args[12].equals("-ssl")){
    		ssl = args[13];
    		if(ssl != null && ssl.equalsIgnoreCase("NO"))
    			ssl = "";
    	}
    	else if(args.length > 13)
    		ntlmV2 = args[13];
    	if(args.length > 15)
    		ntlmV2 = args[15];
		// Must run in the constructor because connect reads iniDBFile and main writes iniFile
		// afterwards.
		createSetupFile();
    }


    public void createSetupFile(){    	
    	System.out.println("getSetupFile() "+getSetupFile());
    	iniFile = new IniFile(getSetupFile(), true);
    	iniDBFile = new IniFile(configInfo.getDbFile(), true);
    }
	
	/**
	 * Returns 3 if no connection could be made. Otherwise it creates the database with a fixed
	 * collation and simple recovery, and returns 0 on success or maps the error message to 2, 4 or
	 * 1.
	 */
	public int createDatabase()
	{
		String dbName="";
		if(!connect())
		 return 3;
		else{
			try{
				stmt = conn.createStatement();
				// double any embedded quote so the name stays one quoted identifier
				String quotedName = database.replace("\"", "\"\"");
				String sql = "create database \""+quotedName+"\" collate SQL_Latin1_General_CP1_CI_AS";
				stmt.executeUpdate(sql);
				String sql1 = "ALTER DATABASE \""+quotedName+"\" SET RECOVERY SIMPLE";
				stmt.executeUpdate(sql1);
			}
			catch(Exception ex)
			{
				System.out.println("ERROR"+ex);
				closeConnection();
				// String.valueOf turns a null message into "null", so the substring checks below
				// cannot throw.
				String s = String.valueOf(ex.getMessage());
				if(s.indexOf("already exists.,") >=0) 
					return 2;
				else if(s.indexOf("near the keyword") >=0) 
					return 4;
				return 1;
			}	
		}
		closeConnection();
		return 0;
	}	


	/**
	 * Closes the statement before the connection. A failure only sets errorMsg, and the fields
	 * keep their references.
	 */
	void closeConnection(){
		try{
			if (stmt != null)
				stmt.close();
			if (conn != null)
				   conn.close();
		}
		catch (Exception e)
		{
			errorMsg="Error when close the database connection ..";
		}
	}	
    
    public void getInfo(){
    	try{
			dbDriver = iniDBFile.getValue("DB_PROPERTIES","sql.driver");
			// "none" or "null" selects host:port; a named instance is addressed by INSTANCE and
			// the port argument is ignored.
			if(instance.equalsIgnoreCase("none") || instance.equalsIgnoreCase("null"))
				dbUrl = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master;charset=utf8";
			else
				dbUrl = "jdbc:jtds:sqlserver://" + host + "/master;INSTANCE="+instance+";charset=utf8";
			// The ssl value is appended verbatim after charset=utf8.
			if(ssl.length() > 0)
				dbUrl += ssl;
    	}
    	catch(Exception e){
    	// A failure here is only printed; connect continues with whatever dbDriver and dbUrl hold
    	// and fails at the next step if they are unusable.
    	System.out.println("Exception "+e);
    	}
    }	
    
// Returns true if connected or false if unable to connect.
	boolean connect(){
		try{
			getInfo();
			Class.forName(dbDriver).newInstance();
			// These four spellings stand for an empty password.
			if(password.equals("NULL") || password.equals("null") || password.equals("none") || password.equals("NONE"))
				password = "";
			if(domain == null || domain.equals("none"))
				conn = DriverManager.getConnection (dbUrl, user, password);
			else{
				Properties props = new Properties();
				props.put("user", user);
				props.put("password", password);
				props.put("domain", domain);
				// useNTLMv2 is set only for the exact lowercase string "true".
				if(ntlmV2 != null && ntlmV2.equals("true"))
					props.put("useNTLMv2", ntlmV2);
				conn = DriverManager.getConnection(dbUrl, props);
			}
			return true;
		}
		catch(Exception e){
        System.out.println("Exceptione "+e);
            e.printStackTrace();
			errorMsg="Database connection failed ...";
			return false;
		}
	}
}
