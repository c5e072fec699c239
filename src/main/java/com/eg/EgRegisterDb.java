/*
 * Stores database connection settings from the command line under DB_PROPERTIES in the manager's
 * database ini file. The password is stored only after passing through EgCrypt.encrypt. Values are
 * read from the odd argument positions, and the flag names themselves are never checked.
 */
package com.eg;

public class EgRegisterDb {
	public static void main(String[] args){
	System.setProperty("jsse.enableCBCProtection", "false");
		if(args.length < 10) {
			System.out.println("Usage : java EgRegisterDb -dbType <dbType> -driver <driver> -url<url> -user <user> -password <password>");
			return;
		}
		String section = "DB_PROPERTIES";
		String dbTypeKey = "DB_Server_Type";
		String driverKey = "sql.driver";
		String driversKey = "drivers";
		String urlKey = "sql.url";
		String userKey = "sql.user";
		String passwordKey = "sql.password";
		// "Oracle" and "Sql" in any case map to adapter names; any other type is stored as given.
		if(args[1].equalsIgnoreCase("Oracle"))
			args[1] = "EgOracleAdapter";
		else if(args[1].equalsIgnoreCase("Sql"))
			args[1] = "EgMsSqlAdapter";
		EgConfigInfo info = new EgConfigInfo("manager");
		IniFile file = new IniFile(info.getDbFile(),true);
		file.setValue(section, dbTypeKey, args[1]);
		file.setValue(section, driversKey, args[3]);
		// The driver class is written under both "drivers" and "sql.driver".
		file.setValue(section, driverKey, args[3]);
		file.setValue(section, urlKey, args[5]);
		file.setValue(section, userKey, args[7]);
		boolean plain = false;
		// An optional twelfth argument picks the crypt mode: no, n or false selects 0, and
		// anything else selects 1. Without it, EgCrypt keeps its current mode.
		if(args.length >= 12){
			String value = args[11];
			plain = value.equalsIgnoreCase("no") || value.equalsIgnoreCase("n") || value.equalsIgnoreCase("false");
			if(plain)
				EgCrypt.setCryptMode(0);
			else
				EgCrypt.setCryptMode(1);
		}
			file.setValue(section, passwordKey, EgCrypt.encrypt(args[9]));
		file.saveFile();
	}
}
