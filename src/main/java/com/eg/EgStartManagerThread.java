/*
 * Reads the reply of an already prepared connection on a daemon thread that starts as soon as it
 * is built; done turns true in finally, after success or failure.
 */
package com.eg;

import java.io.InputStream;
import java.net.HttpURLConnection;

/** Requests a URL on its own thread: the reply's code and body, then done. */
public class EgStartManagerThread extends Thread
{
	private HttpURLConnection connection;
	public boolean done = false;
	public int code = 0;
	public String message = null;

	public EgStartManagerThread(HttpURLConnection connection)
	{
		this.connection = connection;
		setDaemon(true);
		start();
	}

	public void run()
	{
		try {
			code = connection.getResponseCode();
			// Codes from 400 up carry their body in the error stream.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			message = in == null ? "" : new String(in.readAllBytes());
			in.close();
		} catch (Exception e) {
			message = e.toString();
		} finally {
			done = true;
		}
	}
}
