/*
 * Changes the supermanager login password in eg_supermanager.ini from three arguments: old, new
 * and retyped. The old one must equal the decrypted value from EgSmInfo and the two new ones must
 * match each other; only then is SMPASS saved encrypted.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;

class ChangePass
{

	public static void main(String args[]){
		int j=0;
		EgSmInfo smInfo = new EgSmInfo();

		String instDir = EgInstallInfo.getInstallDir();
		String emPropertyFile = instDir+ "/manager/config/";
		String fileName= emPropertyFile+"eg_supermanager.ini";


		File pFile = new File(fileName);

		IniFile ini = new IniFile(fileName, true);
		String oldPass = args[0];
		String newPass = args[1];
		String retypePass = args[2];


		 if (!EgCrypt.decrypt(smInfo.getSMPass()).equals(oldPass)) {
			System.out.println("Enter Correct OldPassword" );
			return ;
		}else if(!newPass.equals(retypePass)){
			System.out.println("Enter Correct Retype Password" );
			return ;
		}else{
			ini.setValue("USER_LOGIN", "SMPASS",
				EgCrypt.encrypt(newPass));
		}

		ini.saveFile();
	}
}
