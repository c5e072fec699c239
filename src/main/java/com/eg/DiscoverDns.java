/*
 * Discovers the Windows DNS domain and server and writes them to resolv.conf under the system
 * root, then records the outcome in the setup ini file. All the work happens in the constructor:
 * it runs ipconfig /all and set through execute, and parseReader scans each output for label
 * lines. createConfFile then writes the file from the two values found. If either lookup fails,
 * any existing resolv.conf is deleted instead. The "FIND DNS SERVER" / "FOUND" entry gets TRUE or
 * FALSE from result.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class DiscoverDns {
    private String cmdLine1 = "cmd.exe /c ipconfig /all";
    private String cmdLine2 = "cmd.exe /c set";

    private BufferedReader inputReader;
    private BufferedReader errorReader;
    private Process process;
    private Runtime runtime;
    private String line;
    private StringTokenizer st;
    private Vector domainVector;
    private String setValue;
    private FileWriter writer;
    /**
     * These arrays are static, so every instance overwrites the same label strings in its
     * constructor.
     */
    private static String[] ipconfigLabels = new String[2];
    private static String[] envKeys = new String[1];
    private boolean index = true;
    private EgConfigInfo configInfo = new EgConfigInfo("manager");
    /**
     * Static, and created only by createSetupFile, which the constructor calls just before writing
     * the result.
     */
    static IniFile iniFile;
    /**
     * Holds TRUE or FALSE for the ini entry; in the fallback branch it is set only if a stale file
     * is found or an exception occurs.
     */
    private String result;

    
    public static void main(String args[]) 
    {
    }

    public DiscoverDns() 
    {
        for (int i = 0; i < ipconfigLabels.length; i++)
            ipconfigLabels[i] = new String();
        for (int i = 0; i < envKeys.length; i++)
            envKeys[i] = new String();
        ipconfigLabels[0] = "Primary DNS Suffix ";
        ipconfigLabels[1] = "DNS Servers ";
        envKeys[0] =  "SystemRoot";

        /* execute the cmdLine1 command line. 
           It will be used to get dns domain and 
           dns server ip addresses*/
        inputReader = execute(cmdLine1);

        // Values are collected in the order their lines appear in the ipconfig output, and
        // createConfFile reads element 0 as the domain and element 1 as the name server.
        if (inputReader != null)
            domainVector = (Vector)parseReader(inputReader, ipconfigLabels, true);

        /* execute the cmdLine2 command line. 
           It will be used to get systemroot*/
        inputReader = execute(cmdLine2);

        // In string mode parseReader returns "" when no line matches, not null, so setValue is
        // null only after a read error or a failed command.
        if (inputReader != null)
            setValue = (String)parseReader(inputReader, envKeys, false);

        if ((setValue != null) && (domainVector != null)) {
            // A value such as C:\Windows becomes C:/Windows, giving the path
            // C:/Windows/system32/drivers/etc/resolv.conf.
            setValue = setValue.replace('\\', '/');

            if (createConfFile(setValue + "/system32/drivers/etc/resolv.conf")) {
                result = "TRUE";
                System.out.println("File created");
            }
            else { 
                result = "FALSE";
                System.out.println("File is not Created");
            }
        }
        else {
            // Either lookup failed, so a resolv.conf left from an earlier run is removed rather
            // than kept with old values.
            File dnsFile;
            try {
                dnsFile = new File(setValue + "/system32/drivers/etc/resolv.conf");

                if (dnsFile.exists()) {
                    result = "FALSE";
                    dnsFile.delete();
                }
            }
            catch(Exception e) {
                result = "FALSE";
                e.printStackTrace();
            }
        }
        try {
            // The setup file records the outcome, found or not.
            createSetupFile();
            iniFile.setValue("FIND DNS SERVER", "FOUND", result);
            iniFile.saveFile(); 
        }
        catch(Exception e){
            System.out.println("DiscoverDns Error:- error is created while putting an entry in eg_setup.ini file");
            e.printStackTrace();
        }
    }


    /**
     * Returns a reader on the command's standard output, or null if the process or its stream
     * cannot be obtained. In that case runtime and process are reset to null.
     */
    private BufferedReader execute(String commandLine)
    {
        runtime = Runtime.getRuntime();
        if (runtime == null) {
            System.out.println("DiscoverDns Error: runtime environment is null");
            return null;
        }

        try {
            process = runtime.exec(commandLine);
        }
        catch(Exception e) {
            e.printStackTrace();
            if (process != null) process.destroy();
            runtime = null;
            process = null;
            return null;
        }

        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }
        catch (Exception e) {
            System.out.println("DiscoverDns Error: cann't get the input stream");
            e.printStackTrace();
            process.destroy();
            runtime = null;
            process = null;
            return null;
        }

        try { 
            new BufferedReader(new InputStreamReader(process.getErrorStream()));
        } 
        catch (Exception e) {
            System.out.println("DiscoverDns Error: cann't get the error stream");
            e.printStackTrace();
            closeReader(reader);
            process.destroy();
            runtime = null;
            process = null;
            return null;
        }
        return reader;
    }

    /**
     * Drains any remaining lines before closing, so the child process is not left blocked on a
     * full output pipe.
     */
    private void closeReader(BufferedReader reader)
    {
        if (reader == null) return ;
        try {             
            while (reader.readLine() != null);
        }
        catch (Exception e) { 
            System.out.println("Error from DiscoverDns class");
            e.printStackTrace();
        }
        try { reader.close(); }
        catch (Exception e) {
            System.out.println("Error from DiscoverDns class");
            e.printStackTrace();
        }
    }

    /**
     * With fewer than two values in domainVector, elementAt throws; the catch then deletes the
     * partly written file and returns false.
     */
    private boolean createConfFile(String filename)
    {
        try {
            writer = new FileWriter(filename);
            writer.write("domain "+((String)domainVector.elementAt(0)));
            writer.write("\n");
            writer.write("nameserver "+((String)domainVector.elementAt(1)));
            writer.flush();
            writer.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            // a partial file is not left behind
            try { if (writer != null) writer.close(); } catch (Exception ce) {}
            new File(filename).delete();
            writer = null;
            return false;
        }
        writer = null;
        return true;
    }


    /**
     * In vector mode it returns every value found under the labels. In string mode it returns the
     * value of the last matching NAME=value line. The reader is always drained and closed before
     * returning.
     */
    private Object parseReader(BufferedReader reader, String[] labels, boolean getVector)
    {
        Vector tempVector=null;
        String retString = null;

        if (getVector) tempVector = new Vector();
        else retString = new String();

        if (reader != null) {
            try {  
                while ((line = reader.readLine()) != null) {
                    for (int i = 0; i < labels.length; i++) {
                        if (getVector){ 
                            // A label only matches when it starts at the second character of the
                            // line; the value stored is the second colon-delimited token, trimmed, or
                            // "" when the line ends at its colon.
                            if (line.indexOf(labels[i]) == 1) {
                                st = new StringTokenizer(line, ":");
                                st.nextToken();
                                tempVector.addElement(st.hasMoreTokens() ? st.nextToken().trim() : "");
                            }
                        }
                        else {
                            if (line.startsWith(labels[i])) {
                                st = new StringTokenizer(line, "=");
                                st.nextToken();
                                // For SystemRoot=C:\Windows the token after '=' is C:\Windows; a
                                // later matching line overwrites an earlier one.
                                retString = st.nextToken().trim();
                            }
                        }
                    }
                }
            }
            catch (Exception e) { 
                System.out.println("Error from DiscoverDns class");
                e.printStackTrace(); 
                closeReader(reader);
                reader = null;
                return null;
            }

            closeReader(reader);
            if (getVector)
                return tempVector;
            return retString;
        }
        System.out.println("Error from DiscoverDns class:- input stream is null");
        closeReader(reader);
        reader = null;
        return null;
    }

    public void createSetupFile() {  
        iniFile = new IniFile(configInfo.getSetupFile (), true);
    }

}
