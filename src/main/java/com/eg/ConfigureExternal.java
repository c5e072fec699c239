package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is responsible for maintaining the eg agent information
 * 
 *
 */
public class ConfigureExternal   
{
	/**
	 * This method is responsible for entering the eg agent information
	 * in to the external agents ini file
	 */ 
	public static void main(String args[])
	{
		EgConfigInfo configInfo = new EgConfigInfo();
		PrintStream	out = null;
		try	{
			// From here on, both stdout and stderr are appended to the manager error file.
			out = new java.io.PrintStream(new FileOutputStream(EgConfigInfo.egMgrErrorFile,true));
			System.setOut(out);
			System.setErr(out);
			System.out.println("==============ConfigureExternal starts==============");
			if (args==null || args.length <1) {
				return;
			}
		    String ip, hostName;
			if (isIpAddress (args[0]))  
			{	 
				 ip = args[0]; 
				 hostName = args[0];
			}
			else if(IPV6Helper.validateIPV6(args[0]))
			{
				    // getting the hostname for the IPv6 address
				ip = args[0]; 
				// If the reverse lookup only returns the IPv6 literal again, the first line of the
				// local hostname command is used as the name.
				hostName = getHostName(args[0]);
				if(IPV6Helper.validateIPV6(hostName))
				{	
					ArrayList arrHostName = new ArrayList();	
					EgUtilities util = EgUtilities.createInstance();
					
					//Use getCommandOutputLines to execute the hostname command
					if(util != null)
					arrHostName = util.getCommandOutputLines("hostname");	
					if(arrHostName != null && arrHostName.size()>0)
					
					hostName=(String)arrHostName.get(0);	
					
					
				}
			
			}	 
			else {
                hostName = args[0]; 
                 //  getting the ip for the host name
                ip = getIpAddress (args[0]);
                  
            }
			
			String iniFile = configInfo.getExtFile();
			IniFile iniObject = new IniFile(iniFile, true);
            // Names of 32 characters or more are cut to their first 31 characters, so a
            // 40-character name keeps 31.
            if(hostName != null && hostName.length() >=32) {hostName = hostName.substring(0,31);}
			/***************** Eg_External_Agents ******************/
            
			iniObject.deleteSubject("Eg_External_Agents");
			iniObject.setValue("Eg_External_Agents",hostName,ip+","+hostName);
            
			/***************** Remote Agent *******************/
			iniObject.deleteSubject("Eg_Remote_Agents");
			iniObject.setValue("Eg_Remote_Agents",hostName,ip+","+hostName);
			/***********************************************************/
			iniObject.saveFile();
			iniObject = null;
			return;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				System.out.println("==============ConfigureExternal ends==============");
				out.close();
			}
		}
	} 

    /** This method indicates whether the given address is a valid IpAddress or not 
	 * @param pAddress -string represents the IpAddress
	 * @returns true if the given string is a valid IpAddress , false otherwise
	 */
	public static boolean isIpAddress(String pAddress )
	{
		StringTokenizer st =new StringTokenizer(pAddress,".");
		// Exactly four dot-separated parts, each 0 to 255, are required. StringTokenizer skips
		// empty parts, so "1..2.3.4" still counts as four.
		if ((st.countTokens())!=4) return false;
		for (int i=0,l=st.countTokens(); i<l; i++)
		{ 
			try { 
				int number = Integer.parseInt(st.nextToken()); 
				if (number > 255 || number < 0 ) return false;   
			} 
			catch (Exception e) { return false; } 
		}         
		return true;
	}
	
	 /** This method returns the HostName for the given ip address . 
     * @param pIpAddress given HostId for which hostname is returned
     * @return hostName
     */
	private static String getHostName(String pIpAddress)
	{
		return EgInstallInfo.getHostName(pIpAddress);
	}
	
	/** This method take the hostname and returns the ip address . 
     * @param pHostName given hostName 
     * @return ipaddress
     */
	private static String getIpAddress(String pHostName)
	{
		try{
		return java.net.InetAddress.getByName(pHostName).getHostAddress();
		}
		catch(Exception e)
		{
			return pHostName;
		}
	}
}
