/*
 * Decrypts the licence file line by line into name=value properties. getMemory then turns expiry
 * into a deadline and reads the version, and the other methods each read a single property.
 * memValid, correctMemory and memoryError carry the outcome. The constructor must find an expiry,
 * or getMemory does nothing.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

/**
 * The licence: EgConfigInfo.licenseFile, each line an EgCrypt-encrypted name=value pair (expiry,
 * in seconds since 1970; version; cluster: none, active-active or active-passive; cm; sm; and the
 * limits that EgMemInfo takes).
 */
public class EgMemCheck
{
	public boolean memValid = false;
	public boolean correctMemory = false;
	public String memoryError = "";
	public String dragon = null;
	public String dragonError = "";
	public long ed1 = 0;
	Properties licence = new Properties();

	public EgMemCheck()
	{
		String file = new EgConfigInfo("manager").licenseFile;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				String pair = EgCrypt.decrypt(line.trim());
				// EgCrypt.decrypt hands back its input when it fails, so an unchanged line was not
				// encrypted. A pair with no name before '=' is refused too, and either refusal
				// rejects the whole file.
				if (pair.equals(line.trim()) || pair.indexOf('=') <= 0)
					throw new IllegalArgumentException("the license file " + file + " is not readable");
				licence.setProperty(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
			}
			memValid = licence.getProperty("expiry") != null;
			memoryError = memValid ? "" : "the license file " + file + " has no expiry";
		} catch (Exception e) {
			// Any failure drops the lines already read, so every limit then reads as 0.
			licence.clear();
			memoryError = e instanceof IllegalArgumentException ? e.getMessage() : "the license file " + file + " is missing or unreadable";
		}
	}

	/** Reads the licence's expiry and version. */
	public void getMemory()
	{
		if (!memValid)
			return;
		try {
			ed1 = Long.parseLong(licence.getProperty("expiry"));
		} catch (NumberFormatException e) {
			memValid = false;
			memoryError = "the license's expiry is not readable";
			return;
		}
		// Expiry is in seconds: 1,700,000,000 becomes 1,700,000,000,000 ms before the comparison
		// with the clock.
		correctMemory = ed1 * 1000L > System.currentTimeMillis();
		if (!correctMemory)
			memoryError = "the license expired on " + new java.util.Date(ed1 * 1000L);
		dragon = licence.getProperty("version");
		// This is set on every call that gets this far, whatever dragon holds.
		dragonError = "the license does not cover version " + EgInstallInfo.version;
	}

	/** 0: no cluster, 1: active-active, 2: active-passive. */
	public int getClusterType()
	{
		String type = licence.getProperty("cluster", "none");
		return type.equalsIgnoreCase("active-active") ? 1 : type.equalsIgnoreCase("active-passive") ? 2 : 0;
	}

	/** Is configuration management licensed? */
	public boolean isCMEnabled()
	{
		return "true".equalsIgnoreCase(licence.getProperty("cm"));
	}

	/** Is this a SuperManager's licence? */
	public boolean isSM()
	{
		return "true".equalsIgnoreCase(licence.getProperty("sm"));
	}

	int limit(String name)
	{
		try {
			// A missing name reads as "0", and text that is not a number also gives 0.
			return Integer.parseInt(licence.getProperty(name, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
