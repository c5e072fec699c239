package com.eg;

public class EgRegisterDb {
	public static void main(String[] args){
	System.setProperty("jsse.enableCBCProtection", "false");
		if(args.length < 10) {
			System.out.println("Usage : java EgRegisterDb -dbType <dbType> -driver <driver> -url<url> -user <user> -password <password>");
			return;
		}
		String entity = "DB_PROPERTIES";
		String dbKey = "DB_Server_Type";
		String key   = "sql.driver";
		String key1  = "drivers";
		String key2  = "sql.url";
		String key3  = "sql.user";
		String key4  = "sql.password";
		if(args[1].equalsIgnoreCase("Oracle"))
			args[1] = "EgOracleAdapter";
		else if(args[1].equalsIgnoreCase("Sql"))
			args[1] = "EgMsSqlAdapter";
		EgConfigInfo info = new EgConfigInfo("manager");
		IniFile file = new IniFile(info.getDbFile(),true);
		file.setValue(entity, dbKey, args[1]);
		file.setValue(entity, key1, args[3]);
		file.setValue(entity, key, args[3]);
		file.setValue(entity, key2, args[5]);
		file.setValue(entity, key3, args[7]);
		boolean encrypted = false;
		if(args.length >= 12){
			String value = args[11];
			encrypted = value.equalsIgnoreCase("no") || value.equalsIgnoreCase("n") || value.equalsIgnoreCase("false");
			if(encrypted)
				EgCrypt.setCryptMode(0);
			else
				EgCrypt.setCryptMode(1);
		}
			file.setValue(entity, key4, EgCrypt.encrypt(args[9]));
		file.saveFile();
	}
}
