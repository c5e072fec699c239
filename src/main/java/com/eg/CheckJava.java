package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class CheckJava {

	public static void main(String[] args) {

		EgConfigInfo configInfo = new EgConfigInfo("manager");
		BufferedReader readerList[] = executeCommand("cmd.exe /c java -version");
		String str;

		try
		{

			// java -version prints its banner on the error stream, which is element 2 of the
			// reader array.
			while ((str = readerList[2].readLine()) != null){
				if (str.startsWith("java version") == true) {
					String tokStr = "";
					System.out.println("YYY "+str);
					// With the delimiters quote and dot, java version "1.3.1_02" joins the tokens
					// after the first into "131_02". This is compared as a string against "131",
					// so "1.8.0" gives "180" and counts as correct. A version that does not start with
					// "1." (Java 9 and later, such as "11.0.2") is newer than any 1.x.
					StringTokenizer st = new StringTokenizer(str,"\".");
					int i = st.countTokens();
					st.nextToken();	
					for (int j = 1; j < i; j++) {
						tokStr = tokStr + st.nextToken();
					}
			
					System.out.println("Str "+tokStr);
					IniFile iniFile = new IniFile (configInfo.getSetupFile(),true);
					String result;
					if (!str.contains("\"1.") || (tokStr.compareTo("131")) >= 0){
						System.out.println("correct version of java");
						result = "correct_version";
					} else {
						result = "wrong_version";
					}
					try {
						iniFile.setValue("CHECK JAVA VERSION", "version", result);
						iniFile.saveFile();
					}
					catch (Exception e) {    
						System.out.println("Exception "+e);
					}
					
				}
				
			}
			readerList[2].close();
		} catch(Exception e) {
			System.out.println("Exception "+e);
		}
		
	}

		
	/**
	 * Element 0 is left unused, element 1 reads stdout and element 2 reads stderr; if the command
	 * cannot start, null is returned.
	 */
	public static BufferedReader[] executeCommand (String commandLine) {

		Runtime runtime;
		Process process;
		BufferedReader[] reader = new BufferedReader[3];
		
		runtime = Runtime.getRuntime();
		try {
			process = runtime.exec(commandLine);
			reader[1] = new BufferedReader(new InputStreamReader(process.getInputStream()));
			reader[2] = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return reader;

	}
}
