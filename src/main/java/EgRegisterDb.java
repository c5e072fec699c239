/*
 * Writes database connection settings given on the command line into the manager's database ini
 * file under DB_PROPERTIES, encrypting the password.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.IniFile;

public class EgRegisterDb {

    public static void main(String args[]) {
	String DB_TYPE = "DB_Server_Type";
    	String SQL_DRIVER = "sql.driver";
	String SQL_DRIVERS = "drivers";
	String SQL_URL_STRING = "sql.url";
	String SQL_USER = "sql.user";
    	String SQL_PASSWORD = "sql.password";
	
	String DB_PROPERTIES = "DB_PROPERTIES";

	
	String dbType, driver, url, user, password;

	if(args.length < 10) {
	    System.out.println("Usage : java EgRegisterDb -dbType <dbType> -driver <driver> -url<url> -user <user> -password <password>");
	    return;
	}

	// Only values at odd indexes are read and the flag words are never checked, so the pairs must
	// come in the usage order.
	dbType = args[1];
	driver = args[3];
	url = args[5];
	user = args[7];
	password = args[9];


	// Oracle and Sql, in any letter case, become adapter class names; any other type is stored as
	// given.
	if(dbType.equalsIgnoreCase("Oracle"))
	    dbType = "EgOracleAdapter";
	else if(dbType.equalsIgnoreCase("Sql"))
	    dbType = "EgMsSqlAdapter";
	

	EgConfigInfo config = new EgConfigInfo("manager");
	IniFile ini = new IniFile(config.getDbFile(), true);
	ini.setValue(DB_PROPERTIES, DB_TYPE, dbType);
	ini.setValue(DB_PROPERTIES, SQL_DRIVERS, driver);
	ini.setValue(DB_PROPERTIES, SQL_DRIVER, driver);
	ini.setValue(DB_PROPERTIES, SQL_URL_STRING, url);
	ini.setValue(DB_PROPERTIES, SQL_USER, user);

	IniFile sysProp =  null;
	// An optional twelfth argument sets the crypt mode: no, n or false give mode 0, anything else
	// mode 1. This runs before the password is encrypted below.
	if(args.length >= 12){
	    String crypt = args[11];
	    
	    if (crypt.equalsIgnoreCase ("no") ||
		crypt.equalsIgnoreCase ("n") ||
		crypt.equalsIgnoreCase ("false")) {
		EgCrypt.setCryptMode (0);
	    } else {
		EgCrypt.setCryptMode (1);
	    }
	    
	}

	ini.setValue(DB_PROPERTIES, SQL_PASSWORD, EgCrypt.encrypt(password ));
	ini.saveFile();
    }
}
