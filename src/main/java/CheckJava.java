/*
 * Runs java -version through the Windows command interpreter and records in the manager setup
 * file, under CHECK JAVA VERSION, whether that version is acceptable. executeCommand starts the
 * process and returns its readers. main reads only the error stream, where java -version prints,
 * and writes correct_version or wrong_version for each line starting with java version.
 */
import com.eg.EgConfigInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class CheckJava {
    public static void main(String args[]){
        EgConfigInfo config = new EgConfigInfo("manager");
		BufferedReader[] reader = executeCommand("cmd.exe /c java -version");
        try{
            String rtmp;			
			while ( (rtmp = reader[2].readLine()) != null) {
                if(rtmp.startsWith("java version")){
                    String str = "";
                    System.out.println("YYY "+rtmp);
                    // The string is split on quotes and dots, and the first token is skipped. For
                    // example, java version "1.4.2" gives str "142", which compares
                    // lexicographically at or above "131". A version that does not start with "1."
                    // (Java 9 and later, such as "11.0.2") is newer than any 1.x.
                    StringTokenizer tz = new StringTokenizer(rtmp, "\".");
                    int count = tz.countTokens();
                    String ver = tz.nextToken();
                    for(int i=1; i<count;i++){
                        str += tz.nextToken();
                    }
                    System.out.println("Str "+str);
                    IniFile dbProps = new IniFile(config.getSetupFile(),true);
                    if(!rtmp.contains("\"1.") || str.compareTo("131")>=0){
                        System.out.println("correct version of java");
                        str = "correct_version";
                    }else{
                        str = "wrong_version";
                    }
                    try{			
                        dbProps.setValue("CHECK JAVA VERSION", "version", str);
                        dbProps.saveFile();
                    }catch(Exception e){
                        System.out.println("Exception "+e);
                    }
                    
                }
            }
            reader[2].close();
        }catch(Exception e){System.out.println("Exception "+e);}
    }
    /**
     * Returns a three-slot array where slot 1 wraps standard output, slot 2 wraps standard error
     * and slot 0 stays null. If the process cannot start the whole result is null, so the caller's
     * read throws and lands in its catch.
     */
    public static BufferedReader[] executeCommand(String cmd) {
		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		BufferedReader reader[] = new BufferedReader[3];
		
		try {
			proc = rt.exec(cmd);
			reader[1] = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			reader[2] = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			
			return reader;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
