package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EgUtilities
{
	public static EgUtilities createInstance()
	{
		return new EgUtilities();
	}

	/** Runs the command and returns the lines that it printed; null when it can't be run. */
	public ArrayList getCommandOutputLines(String command)
	{
		ArrayList lines = new ArrayList();
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
			in.close();
			p.waitFor();
		} catch (Exception e) {
			return null;
		}
		return lines;
	}
}
