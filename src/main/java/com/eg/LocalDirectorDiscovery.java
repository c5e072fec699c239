/*
 * Probes a host over SNMP for one fixed OID and, if any configured community answers with data,
 * returns a discovery entry for the server. startTest parses a fixed-order option string into
 * fields, splits the community list and tries each community in turn through the inherited
 * runSnmpCmdForOid, reading the inherited rhs results. main runs two such probes and prints each
 * array returned.
 */
package com.eg;

import java.util.StringTokenizer;

public class LocalDirectorDiscovery extends  EgSnmpDiscovery {
	String serverType,commName, hostName, hostIp;
	String ciscoLocalDirectorOid = ".1.3.6.1.4.1.9.99.1.2.2.1.1";
	String whoami =  "manager";
	String snmpCommunityStrings;
	String communityStrings[];
	private int timeOut;

	public static void main(String args[]){
		LocalDirectorDiscovery snmpObj = new LocalDirectorDiscovery();
		String lNode[] = null;
		// Arguments, when given, name the addresses: the first and the second.
		String first = args.length > 0 ? args[0] : "203.0.113.10", second = args.length > 1 ? args[1] : args.length > 0 ? args[0] : "203.0.113.11";
		String temp = "-timeout 100 -server Local_director -hostIp " + first + " -hostName " + first + " -port NULL -snmpCommunity public:private:example";		
		lNode = snmpObj.startTest( temp );
		if(lNode != null){
			for( int i=0; i<lNode.length; i++ )
				System.out.println( lNode[i] );
		}
		temp = "-timeout 100 -server Local_director -hostIp " + second + " -hostName " + second + " -port NULL -snmpCommunity public:private:example";
		lNode = snmpObj.startTest( temp );
		if(lNode != null){
			for( int i=0; i<lNode.length; i++ )
				System.out.println( lNode[i] );
		}
	}

	public String[] startTest( String lInfo ){
		String arr[] = new String[2];
		StringTokenizer lSt = new StringTokenizer( lInfo, " " );		
		// Twelve tokens are the six flag/value pairs; with fewer, null is returned before any
		// parsing.
		if( lSt.countTokens() < 12 ) return null;
		String temp = lSt.nextToken();

		// A missing -timeout only prints usage and parsing goes on, so the next token must then be
		// -server or the call returns null.
		if(temp.equals( "-timeout" ))timeOut = Integer.parseInt( lSt.nextToken() );
		else { 
			System.out.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
		}
		temp = lSt.nextToken();

		if(temp.equals( "-server" )) {
			serverType = lSt.nextToken();
		}else { 
			System.out.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if(lSt.nextToken().equals( "-hostIp" )) {
			hostIp = lSt.nextToken();
		}else { 
			System.out.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		if(lSt.nextToken().equals( "-hostName" )) {
			hostName = lSt.nextToken();
		}else { 
			System.out.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}

		// The -port flag and its value are consumed but not checked or stored.
		lSt.nextToken();
		lSt.nextToken();
		if(lSt.nextToken().equals( "-snmpCommunity" )) {
			snmpCommunityStrings = lSt.nextToken();
		}else { 
			System.out.println("Usage:CiscoRouterDiscovery -timeout <timeout> -server <serverType> -hostIp <hostIp> -hostName <hostName> -port <port> -snmpCommunity <snmpCommunity>");
			return null;
		}
		// arr[1] stays null unless a probe succeeds; an empty community string or none returns
		// just the format line.
		arr[0]= "Format:name=serverType,hostIp,hostName,portNo";
		arr[1] = null;
		if(snmpCommunityStrings == null || snmpCommunityStrings.equals("") || snmpCommunityStrings.equals("none")  )
			return arr;
		// Colons separate communities, so public:private:example gives three entries, each
		// trimmed.
		if( snmpCommunityStrings.indexOf( ":") < 0 ) {
			communityStrings = new String[1];
			communityStrings[0] = snmpCommunityStrings.trim();
		}
		else{
			StringTokenizer lSt1 = new StringTokenizer( snmpCommunityStrings, ":" );
			communityStrings = new String[lSt1.countTokens()];
			for(int i=0 ;i<communityStrings.length;i++ )
				communityStrings[i] = lSt1.nextToken().trim();
		}
		boolean found = false;
		for( int i=0; i<communityStrings.length; i++ ){
			found = runSnmpCmdForOid( ciscoLocalDirectorOid, hostIp, timeOut, communityStrings[i] );
			if( found && rhs.length>0 ){
				arr[1] = serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+",NULL";
				break;
			}
		}
		return arr;
	}
}
