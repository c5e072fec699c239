/*
 * Opens a JDBC connection to the manager's "sql" database as soon as it is constructed, using the
 * driver, URL, user, password and NTLMv2 settings from EgDbInfo. conn stays null if the driver
 * name is empty, the driver cannot be loaded, or the connection throws an SQLException.
 */
package com.eg;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class EgDbConnection  {
	public Connection conn;
	Statement stmt;
	ResultSet rset;
	private String url;
	private String user;
	private String passwd;
	private String ntlmV2;	
	EgDbInfo dbInfo = new EgDbInfo("manager");
	String dbType = "sql";	

	public EgDbConnection(){
	System.setProperty("jsse.enableCBCProtection", "false");
		String driver = dbInfo.getDriverForDb(dbType);
		if (driver.equals(""))return;
		if (!loadDriver(driver)) return;
		user   = dbInfo.getUserForDb(dbType);
		passwd = dbInfo.getPasswdForDb(dbType);
		url    = dbInfo.getUrlForDb(dbType);
		ntlmV2 = dbInfo.getNtlmV2ForDb(dbType);	
		getConnection();
	}

	private boolean loadDriver(String driver) {
		try {
			DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
			return true;
		} catch (Exception e) { return false; }
	}

	private void getConnection() {
		try {
			// Unlike EgDatabaseCreation, a separator at position 0 still takes the domain branch,
			// e.g. "\bob" gives an empty domain and user "bob".
			int pos = user.indexOf("\\");
        	if(pos < 0)
        		pos = user.indexOf("/");
        	if(pos < 0)
				conn = DriverManager.getConnection(url, user, passwd);
			else{
				String domain = user.substring(0,pos);
				String userName = user.substring(pos+1);
				Properties props = new Properties();
				props.put("user", userName);
				props.put("password", passwd);
				props.put("domain", domain);
				// useNTLMv2 is added only for the exact lowercase string "true".
				if(ntlmV2 != null && ntlmV2.equals("true"))
					props.put("useNTLMv2", ntlmV2);
				conn = DriverManager.getConnection(url, props);
			}
		} catch (SQLException e) {
			System.out.println("EgDbConnection: " + e);
		}
	}
}
