/*
 * Rewrites the Apache httpd.conf under optEgurkha in place, setting its ServerName, User, Group
 * and Port directives to given values. createCopy first copies the file byte for byte to a
 * temporary file and sets original. updateConfig then reads that copy line by line, writes the
 * edited lines back over httpd.conf and deletes the copy. The two calls must run in that order, as
 * main and execute do, because updateConfig reads fileCopy and does nothing unless original is
 * set.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/*
  Class which update the httpd.conf file for supporting the unix
  intallation of Eg
*/

public class ApacheConfig extends EgConfigInfo 
{
    /**
     * Streams are held as fields so that createCopy's separate try blocks can share and close
     * them.
     */
    FileInputStream readFile=null;
    FileOutputStream writeFile=null;
    int total, length;
    String httpdFile, fileCopy;
    /**
     * Each holds a complete replacement line, already prefixed with its directive keyword by the
     * four-argument constructor.
     */
    String serverName, user, group, serverPort;    
    // Set once createCopy has copied all of httpd.conf; updateConfig rewrites it only then.
    boolean original = false;

    public static void main(String[] args)
	{
        if(args.length < 4) {
            System.out.println("InAdequate Parameters ");
            System.out.println("Usage: java ApacheConfig <ServerName> <User> <Group> <ServerPort>");
            return;
        }
        ApacheConfig ac = new ApacheConfig(args[0], args[1], args[2], args[3]);
        ac.createCopy();
        ac.updateConfig();
    }

    public void execute(){
        createCopy();
        updateConfig();
    }

    /**
     * Sets only httpdFile; with this constructor serverName, user, group and serverPort stay null.
     */
    public ApacheConfig(String dummy) { 
        httpdFile = optEgurkha + "/manager/apache/conf/httpd.conf";
    } 

    public ApacheConfig(String srv, String usr, String grp, String port) {
        httpdFile = optEgurkha + "/manager/apache/conf/httpd.conf";
        serverName = "ServerName " + srv;
        user = "User " + usr;
        group = "Group " + grp;
        // Two spaces follow Port, so an argument of 80 yields the line "Port  80".
        serverPort = "Port  " + port;
        length = 0;
        total = 0;     
    }

    public void createCopy() {
        // Uses the clock in milliseconds modulo 10000, so a time ending in 1234567 gives
        // eg_4567.conf, appended to tmpDir with no separator added.
        long now = (new Date()).getTime() % 10000;
        fileCopy = tmpDir + "eg_" + now  + ".conf";
        try {
           readFile = new FileInputStream(httpdFile);            
           writeFile = new FileOutputStream(fileCopy);  
           // available() sizes the buffer, and the file is then copied with a single read and a
           // single write.
           total = readFile.available();
        }catch (IOException e) {
            System.out.println(" Error In File Reading ");
            try { if (readFile != null) readFile.close(); if (writeFile != null) writeFile.close(); } catch (IOException ce) {}
            return;
        }
        byte [] data = new byte[total];
        try {
           readFile.read(data);
           writeFile.write(data);
           // Set only after the write succeeds, so a failed copy leaves updateConfig a no-op and
           // httpd.conf untouched.
           original = true;
        } catch(IOException ie) {
           System.out.println(" Error In File Reading ");
        }
        try {
           readFile.close();
           writeFile.close();
        }catch(IOException ile) {
           System.out.println("File Close  Error");
        }        
    }

    public void updateConfig() 
    {
        String data = "Data";
        int i = 0;
        BufferedReader br = null;
        BufferedWriter bw = null;
        // Without a complete copy, opening the FileWriter below would empty httpd.conf with
        // nothing to rebuild it from.
        if (!original)
            return;
        try {
            br = new BufferedReader(new FileReader(fileCopy));
            // Opening this writer truncates httpd.conf at once, so its new content comes only from
            // the copy read through br.
            bw = new BufferedWriter(new FileWriter(optEgurkha + "/manager/apache/conf/httpd.conf"));
        }catch (FileNotFoundException t) {
            System.out.println(fileCopy + " File Not Found");
            return;
        } catch (IOException e) {
            System.out.println("httpd.conf File cannot  created for Apache Config Updation ");
            return;
        } 
        do {
            ++i;
            try {
                data = br.readLine();
                // Matching is by prefix at column zero, so an indented directive is copied
                // unchanged, while any line starting with one of the four keywords is replaced
                // whole.
                if ((data != null) && (data.length() > 0)) {
                    if (data.startsWith("ServerName")) {
                        bw.write(serverName, 0, serverName.length());
                        bw.newLine();
                        continue;
                    }
                    if (data.startsWith("User")) {
                        bw.write(user, 0, user.length());
                        bw.newLine();
                        continue;
                    }
                    if (data.startsWith("Group")) {
                        bw.write(group, 0, group.length());
                        bw.newLine();
                        continue;
                    }
                    if (data.startsWith("Port")) {
                        bw.write(serverPort, 0, serverPort.length());
                        bw.newLine();
                        continue;
                    }
                    bw.write(data, 0, data.length());
                    bw.newLine();
                } else {
                    bw.newLine();
                }

           } catch (IOException io) {
                System.out.println("httpd.conf write Error");
           }
        } while(data != null);
        try {
            br.close();
            bw.close();
        } catch(IOException ile) {
            System.out.println("File Close  Error");
        }
        bw = null;
        File tmp = null;
        // The temporary copy is removed only after httpd.conf has been rewritten and both files
        // closed.
        try {
            tmp = new File(fileCopy);
            tmp.delete();
        }catch(NullPointerException e){}
    }

}
