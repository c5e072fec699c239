/*
 * Rewrites conf/server.xml under the given home directory with port and thread values, working
 * from a byte copy taken first. execute copies server.xml with createCopy, then one of two
 * updateServerXml overloads reads that copy line by line and writes a new server.xml. It then
 * records TRUE or FALSE under "UPDATE TOMCAT" in an ini file. The field fileCopy ties the steps
 * together: createCopy must run before updateServerXml or updateConfig, which both read from it.
 * The tomcatOnly path also comments or uncomments the HTTP and SSL connector blocks, then edits
 * cookie settings in web.xml and context.xml through the DOM.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TomcatConfig extends EgConfigInfo{
	/**
	 * Chosen from the inherited optEgurkha: any backslash in it gives "\\" (for example "C:\\eg"),
	 * otherwise "/" (for example "/opt/eg"). Field initializers run after the super constructor
	 * returns.
	 */
	public String   fileSeparator = (this.optEgurkha.indexOf("\\") <= -1)?"/":"\\" ;
	String fileCopy ;
	String fileServerXml ;
	String workersProperties ;
	String  tomcatPath ;
	String  tomcatPort ;
	String javaPath ;
	String egurkhaPath ;
	String shutDownPort ;
	String ramSize ;
	int length ;
		 /**
		  * total holds the size reported by available() in createCopy and sizes the buffer used
		  * for the copy.
		  */
		 int total ;
		 private String isSsl = "n" ;
	IniFile configFile ;
	/**
	 * These streams are opened and closed inside createCopy; they are kept as fields only between
	 * its steps.
	 */
	FileInputStream readFile =null;
	FileOutputStream writeFile=null;
        private String egSetupIniFile =  egMgrConfigDir + egSetupFile ;

    /**
     * tomcatOnly is not used here; execute receives it separately. ssl is kept as given, and may
     * be null.
     */
    public TomcatConfig(String egurkhaDir,String jPath,String tomcatPort,
                        String shutDownPort,String rsize,String tomcatOnly, String ssl)
    {
 	   super("manager") ;
 	   this.isSsl = ssl;
           
        this.egurkhaPath = egurkhaDir ;
        // A trailing backslash is removed, so "C:\\java\\" becomes "C:\\java" before updateConfig
        // writes it after "workers.java_home=".
        if(jPath.endsWith("\\"))
            jPath = jPath.substring(0,jPath.length()-1);
        this.javaPath = jPath;
        tomcatPath = this.egurkhaPath + this.fileSeparator + "manager" + this.fileSeparator+"tomcat";
        this.tomcatPort  = tomcatPort ;
        this.shutDownPort = shutDownPort ;
        ramSize = rsize ;
       fileServerXml  =  egurkhaDir + this.fileSeparator + "manager" +
       this.fileSeparator+"tomcat" + this.fileSeparator+"conf" + this.fileSeparator+"server.xml";
        // A missing server.xml is only reported, and construction continues. The later copy then
        // fails and the update returns false.
        if(!new File(fileServerXml).exists())
         System.out.println( "File : " + fileServerXml + " is not exists");
              
    }

    public void execute(String tomcatOnly){
        String isupdated ="";
   
    	configFile = new IniFile(egSetupIniFile,true);
   
  	    // Must run before either update, because both read fileCopy rather than server.xml.
  	    createCopy(fileServerXml);
	    // "yes" in any case selects the overload that handles the connector blocks and the cookie
	    // files. Any other value uses the AJP overload.
	    if(tomcatOnly.equalsIgnoreCase("yes")){
		    
		if(updateServerXml(true))
	           isupdated = "TRUE";
		else
			 isupdated = "FALSE";
	    }else {
		    
		if(updateServerXml())
		  isupdated = "TRUE";
		else
		  isupdated = "FALSE";
	    }	

	   
	    try {
	      configFile.setValue("UPDATE TOMCAT", "updated",isupdated);
	     configFile.saveFile();
	    }catch (Exception e) {
	     System.out.println( "Exception " + e);
	    }        
	    // This deletes the copy, so updateConfig cannot be called after execute. A failed update
	    // keeps it, as it then holds the only whole server.xml.
	    if(isupdated.equals("TRUE"))
		    cleanUp();


   }

    public static void main(String[] args){
    	// At least six arguments are required. A seventh, if present, is the SSL flag; without it
    	// null is passed, which counts as SSL off.
    	if(args.length<6){
    		System.out.println( "Usage:  java  TomcatConfig <egurkha_home>  <java_path> <tomcatPort>" +
    			" <shutDownPort> <ramSize>  <tomcatonly>" );
    		  return ;
    	}

        TomcatConfig obj = new TomcatConfig(args[0],args[1],args[2],args[3],
                                            args[4],args[5],args.length > 6 ? args[6] : null);
    	obj.execute(args[5].trim());
    }

	 /*************************************************************************
	 This method creates the copy of the file 
	 @param	fileName 
	 @return	None
	 *************************************************************************/
    
public void createCopy(String fileName)
  {
	 // Current milliseconds modulo 10000, so 0 to 9999. For example, a time ending in ...5678
	 // gives eg_5678.conf in the optEgurkha directory.
	 long t1 = (new java.util.Date().getTime())%10000;
	fileCopy = this.optEgurkha + this.fileSeparator + "eg_"+t1+".conf" ;
	try {
	 readFile = new FileInputStream(fileName);
	 writeFile= new FileOutputStream(fileCopy);
	 // available() is taken as the full file length, and the whole file is read with a single read
	 // call into a buffer of that size.
	 total = readFile.available();
	 }catch (IOException ex) {
	 System.out.println("TomcatConfig:" + fileName + " File Reading errror");
	 try { if (readFile != null) readFile.close(); } catch (IOException ce) {}
	 // fileCopy already names the intended copy, so a later update fails when it tries to open
	 // that path.
	 return;
	}
	byte arr[]= new byte[total] ;
	boolean copied = false;
	try {
		readFile.read(arr);
		writeFile.write(arr);
		copied = true;
	}catch (IOException ex){
		 System.out.println("TomcatConfig Error In File Reading ");
	}
	try {
		readFile.close();
		writeFile.close();
	}catch (IOException ex) {
	System.out.println( "TomcatConfig File Close  Error");
	}
	// An incomplete copy is removed, so that no update rewrites server.xml from it.
	if (!copied)
		new File(fileCopy).delete();
   }



/**
 * Every line starting "<Server" is replaced with one that carries tomcatPort. The line after the
 * first line containing the Ajp13Connector class name is replaced by connectorClass, with
 * shutDownPort as port and ramSize as maxThreads.
 */
public boolean updateServerXml() {
	String line = null;
	int isLine = 0;
	int isDup = 1;
	int value = 0;
	BufferedReader in = null;
	PrintWriter out = null;
	String connectorFactoryClass = "org.apache.ajp.tomcat4.Ajp13Connector";
	String connectorClass = "\t enableLookups=\"false\"  port=\"" +
	shutDownPort +
	"\" minSpareThreads=\"32\" maxThreads=\"" + ramSize + "\"";
	String serverXMLLine = "<Server port=\"" + tomcatPort +
				   "\" shutdown=\"SHUTDOWN\" debug=\"0\">";

	try {
		in = new BufferedReader(new FileReader(fileCopy));
		out = new PrintWriter(new FileWriter(fileServerXml));
		while ( (line = in.readLine()) != null) {
			// isLine set on the previous pass means this line is the one to replace. isDup then
			// drops to 0, so later matches of the class name are ignored.
			if (isLine != 0) {
				out.println(connectorClass);
				isLine = 0;
				isDup = 0;
				continue;
			}
			if (line.indexOf(connectorFactoryClass) >= 0 && isDup != 0)
				{ isLine = 1; }
			if (line.startsWith("<Server"))
			   { out.println(serverXMLLine); }
			else
			   { out.println(line); }
		}
		// Returns true only after the whole copy is read. An exception prints a trace, closes the
		// streams and returns false, and may leave server.xml partly written.
		out.close();
		in.close();
		return true;
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
	try {if (out != null) { out.close(); }
		if (in != null) { in.close(); } }

	catch (Exception ignore) {}
	return false;
}

/**
 * The Server line here carries shutDownPort, and each connector's port line carries tomcatPort.
 * Each connector block has a fixed layout after its marker comment: an opening line, the class
 * line, one line that is dropped and replaced by port, then copied lines, then a closing line. The
 * SSL block has one copied line more than the non-SSL block.
 */
public boolean updateServerXml(boolean tomcatonly) {
	String line = null;
	int isLine = 0;
	int isDup = 1;
	int value = 0;
	BufferedReader in = null;
	PrintWriter out = null;
String sslEnabled = "false";

String nonSSLHttpConnector =
"<!-- Define a non-SSL Coyote HTTP/1.1 Connector on port 8081 -->";
String sslHttpConnector = "<!-- Define a SSL Coyote HTTP/1.1";
String commentStart = "<!--";
String commentEnd = "-->";
String serverXMLLine = "<Server port=\"" + shutDownPort +"\" shutdown=\"SHUTDOWN\" debug=\"0\">";
String port = "\t\t\t   port=\"" + tomcatPort + "\"";
int i = 0;

try {
    
    // Only "y" in any case enables SSL. Null or any other value leaves it false.
    if ( isSsl != null && isSsl.equalsIgnoreCase("y") )
    {
        sslEnabled = "true";
    }
	in = new BufferedReader(new FileReader(fileCopy));
	out = new PrintWriter(new FileWriter(fileServerXml));
	while ( (line = in.readLine()) != null) {
		if (line.startsWith("<Server")) {
			out.println(serverXMLLine);
			continue;
		}
		if (line.indexOf(nonSSLHttpConnector) >= 0) {
			out.println(line);
			// At end of input tmp is null. The indexOf call then throws, which is caught and makes
			// the method return false.
			String tmp = in.readLine();
			if (!sslEnabled.equals("false")) {
				// With SSL on, the non-SSL block is wrapped in a comment. An existing "<!--" line
				// is kept; otherwise "\t<!--" is written in place of the line read.
				if (tmp.indexOf(commentStart) >= 0) {
                                    out.println(tmp);
				}
				else {
				    out.println("\t<!--");
				}
			}
			else {
				// With SSL off, a "<!--" opener becomes a bare tab line, which uncomments the
				// non-SSL block.
				if (tmp.indexOf(commentStart) >= 0) {
		            out.println("\t");
				}
				else {
					out.println(tmp);
				}
			}

			out.println(in.readLine()); //connector class name
			// This source line is discarded; the port line below takes its place.
			line = in.readLine();
			out.println(port);
			out.println(in.readLine()); //minprocessor
			out.println(in.readLine()); //proxyport
			out.println(in.readLine()); //enablelookups
			line = in.readLine();
			if (!sslEnabled.equals("false")) {
				if (line.indexOf(commentEnd) >= 0) {
					out.println(line);
				}
				else {
					out.println("\t-->");
				}
			
			}
			else {
				if (line.indexOf(commentEnd) >= 0)
					out.println("\t");
				else
					out.println(line);
			}
		}
		else if (line.indexOf(sslHttpConnector) >= 0) {
			out.println(line);
			String tmp = in.readLine();
			// The SSL block is handled as a mirror of the non-SSL block: SSL on removes its
			// comment markers, and SSL off adds them.
			if (!sslEnabled.equals("false")) {
				if (tmp.indexOf(commentStart) >= 0) {
					out.println("\t");
				}
				else {
					out.println(tmp);
				}
			}
			else {
				if (tmp.indexOf(commentStart) >= 0) {
					out.println(tmp);
				}
				else {
		            out.println("\t<!--");
				}
			}

			out.println(in.readLine()); //connector class name
			line = in.readLine();
			out.println(port);
			out.println(in.readLine()); //minprocessor
			out.println(in.readLine()); //proxyport
			out.println(in.readLine()); //enablelookups
			out.println(in.readLine()); //connection timeout
			line = in.readLine();
			if (!sslEnabled.equals("false")) {
				if (line.indexOf(commentEnd) >= 0) {
					out.println("\t");
				}
				else {//comment not found.
					out.println(line);
				}
			
			}
			else {
				if (line.indexOf(commentEnd) >= 0)
					out.println(line);
				else
					out.println("\t-->");
			}
		}
		else {
			out.println(line);
		}
	}
	out.close();
	in.close();
	// web.xml and context.xml are changed only after server.xml is complete. Their errors are
	// printed inside and do not change the true result.
	updateTomcatWebAndContextXML(Boolean.parseBoolean(sslEnabled));
	return true;
}
catch (Exception ex) {
	ex.printStackTrace();
}
try {if (out != null) { out.close(); }
	if (in != null) { in.close(); } }

catch (Exception ignore) {}
return false;
}



/**
 * Copies fileCopy to fileName, rewriting three worker keys. For example, "worker.ajp13.port=8009"
 * becomes "worker.ajp13.port=" followed by shutDownPort.
 */
public void updateConfig(String fileName) {
	String line = null;
	BufferedReader in = null;
	PrintWriter out = null;
	try {in = new BufferedReader(new FileReader(fileCopy));
		out = new PrintWriter(new FileWriter(fileName)); }
	catch (FileNotFoundException exe) {
		System.out.println( "Tomcat config: " + fileCopy + "File Not Found");
	}
	catch (IOException e2) {
		System.out.println( fileName + " File cannot created");
	}
	String dataRow = "Data";
	int row = 0;
	try {
	while ( (line = in.readLine()) != null) {
		boolean isHere = false;
		String tmpLine = line.trim();
		// Empty lines are copied unchanged. Whitespace-only lines fail the later checks and are
		// copied as well.
		if (line == null || line.length() <= 0) {
			if (line != null)
				out.println(line);
			continue;
		}
		if(tmpLine.startsWith("#")) {
			out.println(line);
			continue;
		}
		// The match is on the untrimmed line, so indented keys are copied unchanged.
		if ( (line.startsWith("workers.tomcat_home=") ) ) {
			out.println("workers.tomcat_home=" + this.tomcatPath);
			continue;
		}
		if ( (line.startsWith("workers.java_home=") ) ) {
				out.println("workers.java_home=" + this.javaPath);
			continue;
		}
		if ( (line.startsWith("worker.ajp13.port=") ) ) {
				out.println("worker.ajp13.port=" + this.shutDownPort);
			continue;
		}

		out.println(line);
	}
	}catch(Exception e) {
		e.printStackTrace();
	}

	try {
		if (in != null) in.close();
		if (out != null) out.close();
	}
	catch (IOException e) {
		System.out.println( "TomcatConfig : File Close  Error");
	}
	// Deletes the copy afterwards, so only one updateConfig can run per copy.
	this.cleanUp();

}

 /*************************************************************************
 This method cleans the file which is copied 
 @param			None
 @return	None
 *************************************************************************/
void cleanUp()
{	
	File fileObj = null ;
	try {
		// A null fileCopy makes the File constructor throw, which is caught here. The boolean
		// result of delete is ignored.
		fileObj  =  new File(fileCopy) ;  
        fileObj.delete() ;          
       }catch(NullPointerException e)
      {
         System.out.println(fileCopy + "File cannot be deleted ");
         e.printStackTrace();
      } 
        
}
    /**
     * Update SSL values in context.xml and web.xml
     * @param isSSL
     */
	public void updateTomcatWebAndContextXML(boolean isSSL)
    {
        // Each file is handled independently, because exceptions are caught inside, so a failure
        // in web.xml does not stop context.xml.
        updateSSLValuesInXMLDocument(isSSL, "web.xml");
        updateSSLValuesInXMLDocument(isSSL, "context.xml");
    
    }
    
    private void updateSSLValuesInXMLDocument(boolean isSSL, String fileName)
    {
        String xmlPath = egurkhaPath + this.fileSeparator + "manager" + this.fileSeparator+"tomcat" + this.fileSeparator+"conf" + this.fileSeparator + fileName;
        File file = new File(xmlPath);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        
        DocumentBuilder db;
        try {
            // keep external entities and DTDs from being resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            db = dbf.newDocumentBuilder();
            Document xmlDoc = db.parse(file);
            xmlDoc.setXmlStandalone(true);
            xmlDoc.getDocumentElement().normalize();
 
            if(fileName  != null ) 
            {
                // Only the first cookie-config and its first secure element are used. If there is
                // no secure element, the method returns before anything is written.
                if(fileName.startsWith("web"))
                {
                  NodeList cookieConfigList = xmlDoc.getElementsByTagName("cookie-config");
                  boolean isSecureCookie = false;
                  Node n = null;
                  if(cookieConfigList.getLength() > 0)
                  {
                      Element el = (Element) cookieConfigList.item(0);
                      Node secureNode = el.getElementsByTagName("secure").item(0);
                      if(secureNode != null)
                      {
                          isSecureCookie = true;  
                          // n is the text child of secure. An empty secure element leaves n null;
                          // the resulting exception is caught below, and the file is left
                          // unwritten.
                          n = secureNode.getFirstChild();
                      }
                  }
                  if(!isSecureCookie)
                      return;
                  updateElementValue(n, isSSL); 
                }
                else
                {
                    NodeList cookieProcessors = xmlDoc.getElementsByTagName("CookieProcessor");
                    // Without a CookieProcessor, context.xml is left unwritten.
                    if(cookieProcessors.getLength() <= 0)
                        return;
                    Element el = (Element)cookieProcessors.item(0);
                    updateCookieProcessor(el, isSSL);
                }
            }
            xmlDoc.getDocumentElement().normalize();
            //create string based on the xml document after node value modification.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
               
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(xmlDoc);
            transformer.transform(source, result);

            // Only the first comment gets line breaks added, with a newline before its "<!--" and
            // after its "-->".
            String xmlFileContent = sw.toString().replaceFirst("<!--", "\n<!--").replaceFirst("-->", "-->\n");
            // Overwrites the original file as UTF-8. No copy of web.xml or context.xml is taken
            // first.
            FileOutputStream writer = new FileOutputStream(file);        
            writer.write(xmlFileContent.getBytes("UTF-8"));
            writer.close();
            sw.flush();
            sw.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } 
    
    }
    /**
     * Sets the secure cookie node value based on isSSL.
     * @param cookieNode
     * @param isSSL
     */
    private static void updateElementValue(Node cookieNode, boolean isSSL) 
	{    
           // Changes the text of the secure element to "true" or "false".
           if(isSSL)
            {
                cookieNode.setNodeValue("true");
            }
            else
            {
                cookieNode.setNodeValue("false");
            } 

	}   
    /**
     * Updates cookie processor parameter value based on the isSSL.
     * @param cookieProcessor
     * @param isSSL
     */
    private static void updateCookieProcessor(Element cookieProcessor, boolean isSSL)
    {
            // SSL sets sameSiteCookies to "None", otherwise to "Lax". An existing value is
            // replaced.
            if(isSSL)
            {
                cookieProcessor.setAttribute ("sameSiteCookies", "None");
            }
            else
            {
                cookieProcessor.setAttribute ("sameSiteCookies", "Lax");
            }
            
    }
}
