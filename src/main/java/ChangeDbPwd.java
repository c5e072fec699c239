/*
 * Replaces the database password stored under DB_PROPERTIES in the manager's eg_db.ini. The stored
 * value is decrypted with EgCrypt and compared to the first argument, and only on a match is the
 * second argument encrypted, written back and the file saved.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

public class ChangeDbPwd {
	public static void main (String args[]) {
		String sp = System.getProperty("file.separator");
		String dbPropsFile = EgInstallInfo.getInstallDir() + sp + "manager" + sp + 
							"config" + sp + "eg_db.ini";
		IniFile ini = new IniFile(dbPropsFile, true);
		
		if(args.length < 2 || args[0] == null || args[1] == null) {
			System.out.println("Usage: java ChangePwd <OldPassword> <NewPassword>");
			return;
		}
		
		String pwd = ini.getValue("DB_PROPERTIES", "sql.password");
		if(pwd == null || pwd.length() <= 0) {
			System.out.println("Sorry! Old password has not been set...");
			return;
		}
		
		String orgPwd = EgCrypt.decrypt(pwd);
		// The comparison ignores case, and blanks around the typed value, so "Secret " matches a
		// stored "secret".
		if(!orgPwd.equalsIgnoreCase(args[0].trim())) {
			System.out.println("Sorry!  The old password is incorrect...");
			return;
		} 
		
		ini.setValue("DB_PROPERTIES", "sql.password", EgCrypt.encrypt(args[1].trim()));
		ini.saveFile();
		System.out.println("The eG database password has been changed successfully!");
	}
}
