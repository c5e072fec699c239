/*
 * Discovers the nodes of a RabbitMQ cluster by calling the management API's /api/overview endpoint
 * with Basic authentication, then maps each node's host part to a resolved IP address. The
 * constructor builds the URL and the auth token once. executeAPIRequest fetches the body through
 * getJSONDataFromURL, which runs the HTTP exchange on a daemon RabbitMQConnectionThread while
 * checkForTimeout polls that thread's done flag. Any text that comes back goes to
 * getRabbitMQClusterOverview. The caller reads the worker's code and responseString only after it
 * has seen done set to true.
 */
package com.eg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RabbitMQNodeDiscovery
{
	private String user;
	private String password;
	private String host;
	private String port;
	/**
	 * Must be non-null, because the constructor calls equalsIgnoreCase on it.
	 */
	private String ssl=null;
	
	private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
	private static final int DEFAULT_READ_TIMEOUT = 60000;
	private static final String METHOD_GET = "GET";
	private static final String AUTHORIZATION_KEY = "Authorization";
	private static final String CONTENT_TYPE_KEY = "Content-Type";
	private static final String CONTENT_TYPE_VALUE = "application/json";
	private static final String CACHE_CONTROL_KEY = "Cache-Control";
    private static final String CACHE_CONTROL_VALUE = "no-cache";
    
	private String token=null;
	private boolean isSSL=false;
	private String urlStr=null;
	private String logMessage="";
		
	public RabbitMQNodeDiscovery(String host, String port,String user,String password,String ssl) 
	{		
		this.host=host;
		this.port=port;
		this.user=user;
		this.password=password;
		this.ssl=ssl;

		// Only "false" or "no", in any case, select plain http; any other value, such as "true",
		// "yes" or an empty string, selects https.
		if(ssl.equalsIgnoreCase("false") || ssl.equalsIgnoreCase("no"))
		{
			isSSL=false;
			urlStr= "http://"+host+":"+port+"/api/overview";
		}
		else
		{
			isSSL=true;
			urlStr= "https://"+host+":"+port+"/api/overview";
		}
		System.out.println("URL "+urlStr);
		// The token is computed once here, so later changes to user or password would not reach
		// the request header.
		token=createBasicAuthToken(user,password);
	}
	
	private String createBasicAuthToken(String user, String password) 
	{
		// Encodes "user:password" with the platform default charset; for example "admin:pw"
		// becomes "Basic YWRtaW46cHc=".
		String creds = user + ":" + password;
		byte[] basicAuthBytes = Base64.encodeBase64(creds.getBytes());
		String basicAuthToken = new String(basicAuthBytes);
		return ("Basic " + basicAuthToken);
	}
			
	/**
	 * Returns null when no body was obtained. A non-200 reply still returns its error body, and
	 * parsing that body gives an empty or partial table rather than null.
	 */
	public Hashtable executeAPIRequest()
	{ 
		Hashtable hashtable=null;
		String responseString=getJSONDataFromURL(urlStr,host,port);

		if(responseString != null)
		{
			System.out.println("responseString "+responseString);
			hashtable=getRabbitMQClusterOverview(responseString);
			System.out.println("getMeasureDataList "+hashtable);			
			return hashtable;			
		}
	
		return null;
	}

	public String getJSONDataFromURL(String urlString, String host, String port)
	{
		URL url;
		
		HttpURLConnection conn=null;
		RabbitMQConnectionThread tc;
		boolean finished;
		String message=null;
		int code=0;

		String methodName = "[getJSONDataFromURL] :";

		// The default SSL socket factory has to be installed before openConnection, because an
		// HttpsURLConnection takes its factory from that default when it is created.
		enableSSLForRabbitMQRESTAPI();
		
		url=null;
		try {
			url = new URL(null,urlString);
			System.out.println(methodName+" Endpoint URL  :"+url);
		} catch (MalformedURLException e1) {
			System.out.println(methodName+" MalformedURLException "+e1);
			e1.printStackTrace();
			return null;
		}
		
		try 
		{
		    conn =(HttpURLConnection)url.openConnection();
		} 
		catch (IOException e2) 
		{
			System.out.println("HttpURLConnection  error "+e2);
			e2.printStackTrace();
			return null;
		}
		
		try 
		{
			conn.setRequestMethod(METHOD_GET);
		} 
		catch (ProtocolException e) 
		{
			System.out.println("Your HTTP connection does not support  setRequestMethod "+e);
			e.printStackTrace();
			return null;
		}
		
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
		conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
		conn.addRequestProperty(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
		conn.setRequestProperty(AUTHORIZATION_KEY,token);
		conn.setRequestProperty(CACHE_CONTROL_KEY, CACHE_CONTROL_VALUE);
		
		// The constructor starts the thread at once, so every request property must already be set
		// by this point.
		tc=new RabbitMQConnectionThread(conn,methodName);
		// Blocks until the worker sets done or the timeout passes. A worker that exits early
		// through an exception never sets done, so a connect failure also waits out the full
		// timeout and then yields null.
		finished=checkForTimeout(tc);
		
		if(finished==true)
		{
			code=tc.code;
			if(code!=HttpURLConnection.HTTP_OK)
			{
				System.out.println("Invalid response code: "+code);
			}
			message=tc.responseString;
		}
		// On timeout, message stays null. On a non-200 code it holds the error-stream text, or ""
		// when there was no error stream.
		if(finished==false || code!=HttpURLConnection.HTTP_OK)
		{
			System.out.println("Timing out or invalid response code:"+code);
		}
		
		conn.disconnect();
		System.out.println(methodName+" Final Response for the given URL  :"+message);
		return message;
	}

	/**
	 * Only acts when https is in use. It builds an "SSL" context whose null key and trust manager
	 * arrays make JSSE use its defaults, then installs it as the process-wide default factory for
	 * every later HttpsURLConnection. If the context cannot be created or initialised, the
	 * previous default stays in place.
	 */
	void enableSSLForRabbitMQRESTAPI() 
	{
		if(isSSL) 
		{
			EgSSL.getInstance();
			EgSSL.enableSSL();
			SSLSocketFactory defaultsocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			KeyManager[] keyManagers = null;
			TrustManager[] trustManagers = null;
			
			SSLContext sslcontext = null;
			try 
			{
				sslcontext = SSLContext.getInstance("SSL");
			} 
			catch (NoSuchAlgorithmException e) 
			{
			    logMessage="[enableSSLForRabbitMQRESTAPI]";
				e.printStackTrace();
				return;
			}
			try 
			{
				sslcontext.init(keyManagers, trustManagers, new java.security.SecureRandom());
			} 
			catch (KeyManagementException e) 
			{
			    logMessage="[enableSSLForRabbitMQRESTAPI]";
				e.printStackTrace();
				return;
			}
			
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
		}
	}
	
	/**
	 * Runs as a daemon so a request that hangs cannot keep the JVM alive. Because code and
	 * responseString are written before the volatile done, they are visible to any thread that has
	 * read done as true.
	 */
	class RabbitMQConnectionThread extends Thread
	{
		private HttpURLConnection connection;
		private String methodName = "[run]:";
		public String responseString=null;
		public volatile boolean done=false;
		public int code=0;
		public RabbitMQConnectionThread(HttpURLConnection c,String mname)
		{
			connection=c;
			methodName+=mname;
			setDaemon(true);
			start();
		}
	
		/**
		 * Steps run in a fixed order: connect, response code, choice of stream, decode, close,
		 * then done. Any IOException returns before done is set.
		 */
		public void run()
		{
			InputStream thread_is;
		
			try
			{
				connection.connect();
			}
			catch(IOException e)
			{
				logMessage= methodName+" Error : URL connect and returned ";
				logMessage= "";
				e.printStackTrace();
				return;
			}
			
			try
			{
				logMessage= methodName+" and its Response code :"+connection.getResponseCode();
				logMessage= "";
				thread_is = null; 
			}
			catch(IOException e)
			{
				logMessage= methodName+" Error ";
				logMessage= "";
				e.printStackTrace();
				return;
			}
			
			try
			{
				 code=connection.getResponseCode();
				// A non-200 reply reads the error stream, which may be null; decodeResponse turns
				// null into "".
				if(code==HttpURLConnection.HTTP_OK)
				{
					 thread_is = connection.getInputStream();
				}
				else
				{
					 thread_is = connection.getErrorStream();
				}
			}
			catch(IOException e)
			{
				logMessage= methodName+" response  exception ";
				logMessage= "";
				e.printStackTrace();
				return;
			}
			
			try
			{
			 	responseString=decodeResponse(thread_is);
			}
			catch(IOException e)
			{
				logMessage= methodName+" response after decode , Error ";
				logMessage= "";
				e.printStackTrace();
				return;
			}
			finally 
			{
				// A failure while closing the stream also returns before done, so the decoded body
				// is discarded.
				if (null != thread_is) 
				{
					try 
					{
						thread_is.close();
					} 
					catch (IOException e) 
					{
						logMessage= methodName+"  response close error ";
						logMessage= "";
						e.printStackTrace();
						return;
					}
				}
			}
			
			done=true;
		}
	}
	
	/**
	 * The "\A" delimiter makes the whole stream a single token. An empty or null stream yields "". The
	 * caller closes the stream.
	 */
	protected String decodeResponse(InputStream inputStream) throws IOException
    {        
        if(inputStream == null) return "";
        Scanner s = new Scanner(inputStream);
        s.useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
	
	/**
	 * Polls every 250 ms, with 120 ms as the floor, until the worker is done or the total reaches
	 * two times EgConfigInfo.msecPerMin. The last sleep shrinks to the time remaining, but the
	 * floor can overshoot it: with a 1100 ms timeout, polls come at 250, 500, 750 and 1000 ms,
	 * then the remaining 100 is raised to 120, giving 1120 and a timeout.
	 */
	private boolean checkForTimeout(RabbitMQConnectionThread tc) 
	{
		long sleepTime=250;
		long timeout=EgConfigInfo.msecPerMin * 2;
		long totalTime=0;
		for(;;)
		{
			if(sleepTime < 120)
			{
				sleepTime=120;
			}
			suspendForPeriod(sleepTime);
			if(tc.done==true)
			{
				return true;
			}
			totalTime+=sleepTime;
			if(totalTime >= timeout)
			{
				logMessage= "Timed out and hence going to kill the thread :"+System.currentTimeMillis();
				logMessage="";
				tc.interrupt();
				Thread ct=Thread.currentThread();
				ct.yield(); 
					
				logMessage= " Timed out and killed the thread :"+System.currentTimeMillis();
				logMessage= "";				
				tc.stop(); 
				return false;
			}
			
			long remainingTime=timeout-totalTime;
			sleepTime=sleepTime<remainingTime?sleepTime:remainingTime;
			if(sleepTime <=0 )
			{
				logMessage= " sleepTime less than zero in checkForTimeout :"+System.currentTimeMillis();
				logMessage= "";				
				tc.interrupt();
				Thread ct=Thread.currentThread();
				ct.yield(); 
				tc.stop(); 
				return false;
			}
		}
	}
	
	/**
	 * Measures against an absolute deadline and sleeps again after any early wake or interrupt, so
	 * the whole period always passes. Exceptions are printed and otherwise ignored.
	 */
	private void suspendForPeriod(long timeOut)
	{	
		long absoluteTimeOut = System.currentTimeMillis() + timeOut;
		while( timeOut > 0)
		{
			try 
			{
				Thread.sleep(timeOut);
			} 
			catch(Exception e)
			{
				System.out.println(e);
			}
			timeOut = absoluteTimeOut - System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns null for a null or blank string. Otherwise it reads the "contexts" array and turns
	 * each element's "node" value into host-to-IP entries. Any parse or cast error, or a missing
	 * "contexts" array, is caught, and the table built so far is returned, possibly empty.
	 */
	public Hashtable getRabbitMQClusterOverview(String json)
	{
		if(json==null || json.trim().length()==0)
		{
			return null;
		}
		ArrayList measureList=new ArrayList();
		Hashtable metaHeaderTable=new Hashtable();
		String methodName = "[getRabbitMQClusterOverview] :";
		
		JSONObject rootJSONObject=null;
		Hashtable apiIPsHashtable = new Hashtable();
		try
		{
			JSONParser parser=new JSONParser(); 
			rootJSONObject=(JSONObject)parser.parse(json);
			JSONArray contextsJSONArray=(JSONArray)rootJSONObject.get("contexts");
			
			String value=null;
			for(int i=0; i<contextsJSONArray.size();i++)
			{
				JSONObject contextsJSONObject=(JSONObject) contextsJSONArray.get(i);
				// get Node Names
				value=getValueFromJSONObject(contextsJSONObject,"node");
				// Keeps the text after the first '@', so "rabbit@mq1" gives "mq1". Without an '@',
				// indexOf returns -1 and the whole value is kept; a missing node gives "-".
				String nodeAPIHost = value.substring(value.indexOf("@")+1);
				if(!apiIPsHashtable.contains(nodeAPIHost)){
					String ip = getIP(nodeAPIHost);
					// When the name cannot be resolved, the host name is stored as its own value.
					if(ip == null){
						apiIPsHashtable.put(nodeAPIHost,nodeAPIHost);
					}
					else {
						apiIPsHashtable.put(nodeAPIHost,ip);
					}
				}
			}
		}
	 	catch(Exception e)	
		{
		    logMessage="";
			e.printStackTrace();
	 	}
		return apiIPsHashtable;
	}

	/**
	 * The value is stringified by concatenation, so a missing key or a JSON null becomes "null"
	 * and maps to "-", as do "none" and blanks. Numbers become their text form, and any other
	 * value is trimmed, so " rabbit@a " gives "rabbit@a".
	 */
	protected String getValueFromJSONObject(JSONObject rootJSONObject, String objectName)
	{
		if(rootJSONObject==null)
		{
			return "-";
		}
		String methodName = "[getValueFromJSONObject] :";
		String value="";
		
		try
		{
			value=rootJSONObject.get(objectName)+"";

			if(value==null || value.trim().length()==0 || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none"))
			{
				value="-";
			}
			else
			{
				value=value.trim();
			}
		}
		catch(Exception e)
		{
			value="-";
			logMessage= methodName+" [Error] Object "+objectName+" not found assing default values";
			logMessage= "";
		}
		return value;
	}

	/**
	 * Returns null for a null object, a missing key, or a value that is not a JSONObject, because
	 * the ClassCastException is caught.
	 */
	protected JSONObject getJSONObject(JSONObject objJSONObject,String objName)
	{
		if(objJSONObject==null)
		{
			return null;
		}
		
		String methodName = "[getJSONObject] :";
		JSONObject resultJSONObject=null;
		try
		{
			resultJSONObject=(JSONObject)objJSONObject.get(objName);
		}
		catch(Exception e)
		{
			logMessage= methodName+" [Error] Object "+objName+" not found return null value JSONObject";
			logMessage= "";
		}
		return resultJSONObject;
	}
	
	
	/**
	 * InetAddress.getByName accepts either a host name or an IP literal and returns its textual
	 * address; any failure gives null.
	 */
	private String getIP(String hostname) {
		
		try {
			InetAddress address = InetAddress.getByName(hostname);
	        System.out.println(address.getHostAddress());
	        return address.getHostAddress();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void main(String[] args) {
		// Five arguments, when given, replace host, port, user, password and ssl.
		if(args.length < 5)
			args = new String[] {"192.168.9.165","15672","admin","password","false"};
		RabbitMQNodeDiscovery obj = new  RabbitMQNodeDiscovery(args[0],args[1],args[2],args[3],args[4]);
		// The resulting table is only printed inside executeAPIRequest and is not used here.
		obj.executeAPIRequest();
	}
}
