import com.eg.EgInstallInfo;
import com.eg.IniFile;

/** The SuperManager's settings, in manager/config/eg_supermanager.ini. */
public class EgSmInfo {
	/** The stored (encrypted) SuperManager password. */
	public String getSMPass() {
		return new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_supermanager.ini").getValue("USER_LOGIN", "SMPASS");
	}
}
