/*
 * Checks whether a database login works and records the outcome. main parses twelve flag/value
 * arguments, reads the JDBC driver and URL from the DB ini file, and tries to connect. If an
 * Oracle-style URL fails for a reason other than ORA-01017, it retries with the SID turned into a
 * service name and, on success, saves that URL back. The result code 0, 1 or 2 is then written to
 * the setup ini file. Console output is appended to egMgrErrorFile.
 */
package com.eg;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class EgCheckDBUser 
{ 
        String domain = null;
        private EgConfigInfo configInfo = new EgConfigInfo("manager");


    public Connection conn = null;
    public Statement  stmt = null;
    public String host,sid,port,url,user,password,createUserName,ntlmV2;
    public String errorMsg = null;
    public boolean canContinue = false;
    /**
     * Static and opened by createSetupFile from the constructor, which runs only when the
     * arguments pass validation; main returns before using them otherwise.
     */
    public static IniFile iniFile;
    public static IniFile iniDBFile;
    public String  dbDriver,dbUrl,dbsqlUrl;
    String urlWithSvcName;

    public static void main(String args[])
	{
		PrintStream out=null;
	

		try
		{
			// Set first so the property is in place before any driver or connection is created.
			System.setProperty("jsse.enableCBCProtection", "false");
			out = new java.io.PrintStream(new FileOutputStream(EgConfigInfo.egMgrErrorFile,true));
			System.setOut(out);
			System.setErr(out);
			System.out.println("==============EgCheckDBUser starts==============");
			if(args.length != 12) 
			{	System.out.println("Please pass 12 arguments to execute ...");
				return;
			}
			EgCheckDBUser dbConnection = new  EgCheckDBUser(args);
			if (! dbConnection.canContinue) {
				System.out.println(dbConnection.errorMsg);
				return;
			}
			int ret = dbConnection.connect();
			if (ret != 0) {
				String serviceNameUrl = dbConnection.getUrlWithServiceName();
				if (serviceNameUrl.equalsIgnoreCase("SQLSERVER")) {
					System.out.println(dbConnection.errorMsg);
				} else if (dbConnection.errorMsg.indexOf("ORA-01017") >= 0) {
						System.out.println("Oracle User " + dbConnection.user 
										   + " does not exist! or invalid USERNAME/PASSWORD (ORA-01017)");
				} else {
					ret = dbConnection.connect(serviceNameUrl);
					if (ret == 0) {
						iniDBFile.setValue("DB_PROPERTIES","sql.url",serviceNameUrl);
						iniDBFile.saveFile();
					} else if (dbConnection.errorMsg.indexOf("ORA-12514") >= 0) {
						System.out.println("Database connection failed due to invalid SID/SERVICENAME (ORA-12514)");	
					} else if (dbConnection.errorMsg.indexOf("ORA-12505") >= 0) {
						System.out.println("Database connection failed due to invalid SID/SERVICENAME (ORA-12505)");
					} else if (dbConnection.errorMsg.indexOf("ORA-01017") >= 0) {
						System.out.println("User " + dbConnection.user 
                                       + " does not exist! or invalid USERNAME/PASSWORD (ORA-01017)");
					} else 	{
					   System.out.println("ERROR:" + dbConnection.errorMsg);
					}
				}
			}
			String resultStr = null;
			// ret here is from the retry when one was made: 1 means failure, 2 means the
			// default-database message was seen, and 0 means success.
			if (ret == 1) {
			   resultStr = "1";
			} else if (ret == 2) {
			   resultStr = "2";
			} else {
			   resultStr = "0";
			}
			System.out.println("result-------:"+resultStr); 
			iniFile.setValue("CHECK DB RESULT","DBUser",resultStr);
			iniFile.saveFile();
         }
	    catch(Exception e)
		{	
			e.printStackTrace();
		}
	    finally
		{
			if(out != null)
			{
					System.out.println("==============EgCheckDBUser ends==============");
			        out.close();
			}
		}


		
	}  
	public void createSetupFile() {
		iniFile = new IniFile(configInfo.getSetupFile (), true);
        iniDBFile = new IniFile(configInfo.getDbFile (), true);
    }


	public EgCheckDBUser(String inputParameters[])
	{
			// Flags must sit at even positions 0 to 10 with values after them; with fewer than
			// twelve entries the -ntlmv2 check is skipped by the short-circuit.
			if(inputParameters[0].equals("-host") && inputParameters[2].equals("-port") && inputParameters[4].equals("-sid") && inputParameters[6].equals("-username") && inputParameters[8].equals("-password")&& (inputParameters.length < 12 || inputParameters[10].equals("-ntlmv2")))
			{
						canContinue = true;
						host=inputParameters[1];
						port=inputParameters[3];
						sid=inputParameters[5];
						user=inputParameters[7];
	                    // A user such as CORP\alice splits into domain CORP and user alice. A
	                    // slash is tried only when there is no backslash, and a separator at
	                    // position 0 leaves the user as given.
	                    int ndx = user.indexOf("\\");
	                    if(ndx < 0) {ndx = user.indexOf("/");}
	                    if(ndx > 0) {
	                       domain = user.substring(0,ndx);
	                       user = user.substring(ndx + 1);
	                    }
	                    password=inputParameters[9];
	                    // -ntlmv2 and its value are optional.
	                    ntlmV2=inputParameters.length > 11 ? inputParameters[11] : null;
			            createSetupFile();


			}
			else
			{ 
				errorMsg = "Usage java UserCreate -host <DBHostName> -port <portNo> -sid <SID> -username <username>  -password <password> -ntlmv2 <true / false>";
				canContinue = false;
			}            
	 
	}

  /**
   * Closes the statement before the connection; a failure is recorded in errorMsg instead of being
   * thrown.
   */
  void closeConnection() {
     try {
        if (stmt != null) {stmt.close();}
        if (conn != null) {conn.close();}
      } catch (Exception e) {
        errorMsg = "Error When the connection is closed ...!";
     }
    return;
  }

  public void getsqlInfo()
  {
    int charsetIndex = dbUrl.indexOf(";charset");
    int slashIndex = dbUrl.lastIndexOf("/");
    if (charsetIndex > slashIndex)
    {
      dbsqlUrl = dbUrl.substring (0,slashIndex);
      dbsqlUrl = dbsqlUrl + dbUrl.substring(charsetIndex);
    }
    else
      dbsqlUrl = dbUrl;
      System.out.println(dbsqlUrl);
  }

  public void getInfo() {
    try {
      
      dbDriver = iniDBFile.getValue("DB_PROPERTIES","sql.driver");
     dbUrl = iniDBFile.getValue("DB_PROPERTIES","sql.url");
    } catch(Exception e) {System.out.println("Exception "+e); }

  } 

  /**
   * Returns 0 on success. It returns 2 if the error text contains "Cannot open user defaul" and 1
   * for any other failure. String.valueOf turns a null message into "null", so the indexOf checks
   * cannot throw.
   */
  public int connect() {
     try {
        getInfo();
        getsqlInfo();
        Class.forName(dbDriver).newInstance();  
        /** treat NULL/none placeholders as an empty password */
        if (password.equals("NULL") || password.equals("null") || password.equals("none") || password.equals("NONE")) {
        	password = "";
        }
        // A domain other than none sends user, password and domain as connection properties,
        // adding useNTLMv2 only when the flag is exactly true.
        if (domain != null && ! domain.equalsIgnoreCase("none"))
        {
            Properties props = new Properties();
            props.put("user", user);
            props.put("password",password);
            props.put("domain",domain);
            if(ntlmV2 != null && ntlmV2.equals("true")){
            	props.put("useNTLMv2",ntlmV2);
            }
            conn = DriverManager.getConnection(dbUrl, props);
        } else {
        conn = DriverManager.getConnection(dbUrl,user,password);
        }
     }catch (Exception e) { 
    	 errorMsg = String.valueOf(e.getMessage());
    	 if (errorMsg.indexOf("Cannot open user defaul") >= 0) {
    		 return 2;
    	 }
         return 1;
       }
     return 0;
  }
		  
    
  public String getUrlWithServiceName() {
      if (dbUrl.indexOf("sqlserver") == -1) {
        int lastIndex = dbUrl.lastIndexOf(":");
        String sname = dbUrl.substring(lastIndex+1);
        urlWithSvcName = dbUrl.substring(0,lastIndex) + "/" + sname;
      } else {
        urlWithSvcName  = "SQLSERVER";
      }
      return urlWithSvcName ;
  }
  /**
   * Uses only user and password, without domain properties. main calls it after connect(), which
   * has already replaced a NULL or none password with "".
   */
  public int connect(String url) {
    try {
      System.out.println(url + " " + user + " *****");
      Class.forName(dbDriver);
      conn = DriverManager.getConnection(url,user,password);

     }
     catch (Exception e) { 
       errorMsg = String.valueOf(e.getMessage());     
       if (errorMsg.indexOf("Cannot open user defaul") >= 0) {
    	   return 2;
        	}
	   return 1;
     }
	 return 0;
   }


}
