/*
 * Runs a command-line tool that connects to a database with administrator credentials, runs the
 * statements from a SQL script and records the result as a numeric code in the setup ini file.
 * main checks fourteen flag/value arguments, the constructor stores them in fields and opens the
 * two ini files, and createUser connects, probes the server, then filters and runs each script
 * statement. The driver and connection URL come from the database ini file, and host and port play
 * no part in connect. Standard output and errors go to an appended log file for the whole run.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class EgUserCreation extends EgConfigInfo{

	public static String entity = "setup_manager";

	private EgConfigInfo configInfo = new EgConfigInfo( "manager" );
	public File file; 

	public Connection conn = null;
	public Statement stmt = null;
	public static String host ;
	public static String port ;
	public static String sid ;
	String url, user, password, pathDir , dbName, ntlmV2; 
	public String fileName;
	public String errorMsg = " ";
	public static IniFile iniFile ;
	public static IniFile iniDBFile ;
	public String dbDriver;
	public String dbUrl;

	public static void main(String[] args){
		PrintStream ps = null;
		try{
			System.setProperty("jsse.enableCBCProtection", "false");
			ps = new PrintStream(new FileOutputStream(egMgrErrorFile,true));

			System.setOut(ps);
			System.setErr(ps);

			System.out.println("==============EgUserCreation starts==============");

			String userValue = "";
			// Arguments must be exactly seven flag/value pairs in fixed order; flags are checked
			// at even positions and values are taken from the odd ones.
			if( args.length!=14){
				System.out.println("Please pass 14 arguments to execute ...");
				return ;
			}


			if (!args[0].equals("-host")|| !args[2].equals("-port")||!args[4].equals("-sid")||
					!args[6].equals("-dbauser") || !args[8].equals("-dbapassword") ||!args[10].equals("-filepath")||!args[12].equals("-ntlmv2") ){
				System.out.println("Usage:- java EgUserCreation -host <hostname>  -port <portNo> -sid<Database Instance Name> -dbauser <DbUser>  -dbapassword <UserPasswd> -filepath <source path of SQL Files> -ntlmv2 <true / false>");
				return ;
			}
			sid = args[5];
			// args[11] must name an existing regular file; a directory or a missing path ends the
			// run before any connection is made.
			File fl = new File(args[11]);
			if (!fl.isFile()){
				System.out.println("File  "+args[11] +" is Not Found ");
				return ;
			}

			EgUserCreation us = new EgUserCreation(args);

			// Codes are 0 for success, 1 for any other failure, 2 for a failure whose message
			// contains "already exists.,", 3 for a failed connect and 4 for an unreadable script;
			// the chain below copies the code as text and maps any other value to 0.
			int res = us.createUser(); 
			String temp = "0";
			if (res==1)
				temp = "1";
			else if (res==2)
				temp = "2";
			else if (res==3)
				temp = "3";
			else if (res==4)
				temp = "4";
			System.out.println(temp);

			// The code is stored under section USER CREATION, key CREATED, so a caller can read
			// the result after this process exits.
			iniFile.setValue("USER CREATION", "CREATED", temp );
			iniFile.saveFile();
			return ;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(ps!=null){
				System.out.println("==============EgUserCreation ends==============");
				ps.close();
			}
		}
	}

	public EgUserCreation(String[] args){
		this.host = args[1];
		this.port = args[3];
		this.sid = args[5];
		this.user = args[7];
		this.password =  args[9];
		this.fileName = args[11];
		// main always passes fourteen arguments, so the null fallback applies only to other
		// callers.
		this.ntlmV2 = args.length > 13 ? args[13] : null;
		createSetupFile();
	}

	public void createSetupFile(){
		// Both ini files are held in static fields: main writes the result through iniFile, and
		// getInfo reads the driver settings through iniDBFile.
		iniFile = new IniFile( getSetupFile(), true);
		iniDBFile = new IniFile( configInfo.getDbFile(), true);
	}

	public boolean getDatabaseInfo(Connection conn ){
		try{
			// The loop stops at the first database name with the fixed prefix and leaves it in
			// dbName; otherwise dbName keeps the last name read, and any exception yields false.
			CallableStatement cstmt = conn.prepareCall("sp_databases");
			cstmt.executeQuery();
			ResultSet rs = cstmt.executeQuery();
			boolean isDbPresent=false;
			while (rs.next()) {
				dbName = rs.getString("DATABASE_NAME");
				if(dbName.startsWith("eGurkha")){
					isDbPresent=true;
					break;
				}
			}
			rs.close();
			cstmt.close();
			return isDbPresent;
		}catch(Exception e){
			return false;
		}
	}

	public int createUser(){		
		if (!connect()){
			return 3;
		}
		String oracleVersionQry = "select version from v$instance";
		String isCDBQry = "select CDB from v$database";
		boolean ignore = false;
		boolean isCDB = false;
		try{		
			stmt = conn.createStatement();
			// A sid of the literal NULL selects the stored-procedure probe and turns off all
			// filtering below; any other sid runs the version and CDB queries that set ignore and
			// isCDB.
			if(sid.equals("NULL")){
				getDatabaseInfo( conn );
			}else{
				ResultSet rs = stmt.executeQuery(oracleVersionQry);
				String version = null;
				while (rs.next()) {
					version = rs.getString(1);
				}
				rs.close();

				if(version!= null && version.trim().length()!=0 ){
					ignore = true;
				}else{
					ignore = false;
				}

				// This test settles ignore: it is true only for versions starting with 12., so
				// 12.2.0.1.0 gives true while 11.2.0.4.0 or 19.0.0.0.0 gives false.
				if(version.toUpperCase().startsWith("12."))
					ignore = true;
				else
					ignore = false;

				if(ignore){
					// isCDB becomes true if any returned row reads yes, in any letter case.
					rs = stmt.executeQuery(isCDBQry);
					while (rs.next()) {
						String cdb = rs.getString(1);						
						if(cdb.equalsIgnoreCase("yes")){
							isCDB = true;
						}
					}
					rs.close();
				}	
			}

			System.out.println("inside try");
			// Only a path ending in .sql is read and run; any other name goes straight to the
			// close and returns 0.
			if(fileName.endsWith(".sql")){
				Vector vData = getData( fileName );
				if(vData == null){
					closeConnection();
					return 4;
				}
				int size = vData.size();                  
				for(int i=0; i<size;i++){
					String qry = (String) vData.get(i);
					String newQry = qry.toLowerCase().trim();
					if(!sid.equals("NULL")){
						// When sid is not NULL, alter statements are dropped unless the version is
						// 12.x, and on a 12.x non-CDB the ones that name container= are dropped as
						// well.
						if(newQry.startsWith("alter") && ( !ignore || (!isCDB && newQry.indexOf("container=") != -1) ) ){
							continue;
						}
						if(newQry.startsWith("create")){
							int val = newQry.indexOf("container=");
							// strip the trailing "container=..." clause unless running on a 12.x CDB
							String trimmedQry = qry;
							// The cut starts at "container=" in the trimmed statement, so that word
							// and everything after it go.
							if(val != -1){
								trimmedQry = trimmedQry.trim().substring(0,val);
							}
							// The cut statement is used everywhere except on a 12.x CDB, where the
							// container clause is kept as written.
							if(!ignore){
								qry = trimmedQry;
							}else{
								if(!isCDB)
									qry = trimmedQry;
							}
						}
					}
					// Statements run in file order, and the first failure jumps to the catch, so
					// the rest are not attempted.
					stmt.execute(qry);
				}
			}			
		}catch(Exception e){
			System.out.println("ERROR"+e);
			closeConnection();
			if(e.getMessage() != null && e.getMessage().indexOf("already exists.,")>=0)
				return 2;
			return 1;
		}
		closeConnection();
		return 0;
	}

	/**
	 * Errors while closing are recorded in errorMsg and not thrown, so createUser still returns
	 * its own code.
	 */
	void closeConnection(){
		try{
			if(stmt != null){
				stmt.close();
			}
			if( conn != null ){
				conn.close();
			}
		}catch( Exception e ){
			errorMsg = "Error when close the database connection ..";
		}
	}

	public void getInfo(){
		try{  			  
			// If this lookup fails the fields stay as they were, and connect fails when no driver
			// was ever set.
			dbDriver = iniDBFile.getValue( "DB_PROPERTIES", "sql.driver" );
			dbUrl = iniDBFile.getValue( "DB_PROPERTIES", "sql.url" );
		} catch(Exception e){
			System.out.println("Exception " + e);
		}
	} 

	boolean connect()
	{
		String temp = "";
		int index;
		try{
			getInfo();		
			Class.forName(dbDriver).newInstance();
			// Each of these four spellings stands for an empty password.
			if ( password.equals("NULL") || password.equals("null") || password.equals("none") || password.equals("NONE") ) {
				password ="";
			}
			System.out.println(dbUrl + " " + user+" "+"******");
			// A backslash, or else a slash, splits a domain from the user name: DOM\admin gives
			// domain DOM and user admin, and these are sent as connection properties; the user
			// field keeps the short name afterwards.
			index = user.indexOf( "\\" );
			if( index < 0 )
				index = user.indexOf( "/" );
			if( index < 0 )
				conn = DriverManager.getConnection( dbUrl, user, password );
			else{
				String domain = user.substring( 0, index );
				user = user.substring( index + 1 );
				Properties info = new Properties();
				info.put( "user", user);
				info.put( "password", password);
				info.put( "domain", domain);
				// useNTLMv2 is added only for the exact string true.
				if(ntlmV2 != null && ntlmV2.equals("true"))
					info.put( "useNTLMv2", ntlmV2);
				conn = DriverManager.getConnection( dbUrl, info );
			}
			return true;
		}catch(Exception e){
			System.out.println("Exceptione "+e);
			e.printStackTrace();
			errorMsg="Database connection failed ...";
			return false;
		}
	}


	// get SQL statements from text file, split on ';'
	public Vector getData(String path){
		BufferedReader br   = null;
		String line     = null;
		int nFileSize = 1;
		String sql = " Null";
		String strBuff = "";
		int count = 0;
		Vector vTemp = new Vector();
		try{
			br = new BufferedReader(new FileReader(path));
		}catch(FileNotFoundException e){
			errorMsg = "/opt/egurkha/bin/create_user.sql file not Found ..";
			return null;
		}

		// Read errors are swallowed, and the statements gathered so far are returned.
		try{
			while ((line = br.readLine()) != null) {   
				if(line.length()>0 ){
					// Non-empty lines are joined with a leading space until the buffer holds a
					// semicolon; the buffer then becomes one statement with every semicolon turned
					// into a space, so the lines create user a and identified by b; give " create
					// user a identified by b ". Text after the last semicolon is never added.
					strBuff = strBuff + " " + line;
					if(strBuff.indexOf(";") !=-1){
						vTemp.addElement(strBuff.replace(';',' '));
						strBuff = "";
					}
				}
			}
			br.close();
		}catch(Exception e){
		}
		return vTemp;
	}

}
