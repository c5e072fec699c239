/*
 * Runs CheckJava and DiscoverDns in child JVMs through Tools and checks what they record in
 * eg_setup.ini and, for DiscoverDns, the resolv.conf it writes under SystemRoot. Each test gets a
 * fresh install tree inside a JUnit temp dir. For CheckJava, a shell script named java is put
 * first on PATH and prints a chosen version banner. For DiscoverDns, RESOLV_CONF names a file the
 * test writes and SystemRoot points into the temp dir.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CheckJava and DiscoverDns, on the cmd.exe and ipconfig stand-ins of stubs/. */
class WindowsHostTest
{
	@TempDir Path tmp;
	Tools t;

	@BeforeEach
	void setUp() throws Exception
	{
		// The tree goes under eg/, so it stays apart from the bin and Windows folders the tests
		// also create in tmp.
		t = new Tools(tmp.resolve("eg"));
	}

	/** PATH with a java that prints the banner first, then stubs/. */
	String[] javaPrinting(String banner) throws Exception
	{
		Path bin = Files.createDirectories(tmp.resolve("bin"));
		Path java = bin.resolve("java");
		// The script ignores its arguments and writes only to stderr, where java -version prints
		// its banner. Single quotes keep the banner's double quotes literal, so a banner must not
		// contain a single quote.
		Files.writeString(java, "#!/bin/sh\necho '" + banner + "' >&2\n");
		java.toFile().setExecutable(true);
		// This PATH pair replaces the one Tools builds, so stubs/ is repeated after bin here. The
		// child JVM itself is still started from java.home's absolute path, not from this script.
		return new String[] {"PATH=" + bin + File.pathSeparator + new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH")};
	}

	@Test
	void checkJavaRecordsTheVersionFromBothStarts() throws Exception
	{
		// CheckJava is run both by its simple name and as com.eg.CheckJava, and each run's
		// asserted result depends on that name loading.
		t.run("", javaPrinting("java version \"1.8.0_292\""), "CheckJava");
		assertEquals("correct_version", t.ini("eg_setup.ini", "CHECK JAVA VERSION", "version"));
		// The 1.x cases bracket the accepted range: 1.2.2 is recorded as wrong_version, while
		// 1.3.1_02 and 1.8.0_292 pass.
		t.run("", javaPrinting("java version \"1.2.2\""), "com.eg.CheckJava");
		assertEquals("wrong_version", t.ini("eg_setup.ini", "CHECK JAVA VERSION", "version"));
		assertTrue(t.run("", javaPrinting("java version \"1.3.1_02\""), "com.eg.CheckJava").contains("correct version of java"));
		// a major version of 10 and on is newer, though its digits sort below 131
		assertTrue(t.run("", javaPrinting("java version \"11.0.2\" 2019-01-15 LTS"), "CheckJava").contains("correct version of java"));
		assertTrue(t.run("", javaPrinting("java version \"10.0.2\""), "com.eg.CheckJava").contains("correct version of java"));
	}

	@Test
	void checkJavaRecordsNothingForAnotherBanner() throws Exception
	{
		// A banner beginning with openjdk rather than java version leaves eg_setup.ini uncreated,
		// without even a wrong_version entry.
		t.run("", javaPrinting("openjdk version \"17.0.15\" 2025-04-15"), "CheckJava");
		assertFalse(Files.exists(t.config.resolve("eg_setup.ini")));
	}

	@Test
	void discoverDnsWritesResolvConfFromIpconfig() throws Exception
	{
		Path root = Files.createDirectories(tmp.resolve("Windows/system32/drivers/etc"));
		Path conf = tmp.resolve("resolv.conf");
		Files.writeString(conf, "# here\nsearch corp.example other.example\nnameserver 192.0.2.53\nnameserver 192.0.2.54\n");
		t.run("", new String[] {"RESOLV_CONF=" + conf, "SystemRoot=" + tmp.resolve("Windows")}, "DiscoverDns");
		// Only the first search suffix and the first nameserver survive, written as a domain line
		// and a nameserver line with no trailing newline. The comment line is dropped.
		assertEquals("domain corp.example\nnameserver 192.0.2.53", Files.readString(root.resolve("resolv.conf")));
		assertEquals("TRUE", t.ini("eg_setup.ini", "FIND DNS SERVER", "FOUND"));

		// no suffix: the suffix line is there all the same, empty
		Files.writeString(conf, "nameserver 192.0.2.11\nnameserver 198.51.100.22\n");
		t.run("", new String[] {"RESOLV_CONF=" + conf, "SystemRoot=" + tmp.resolve("Windows")}, "DiscoverDns");
		assertEquals("domain \nnameserver 192.0.2.11", Files.readString(root.resolve("resolv.conf")));
		assertEquals("TRUE", t.ini("eg_setup.ini", "FIND DNS SERVER", "FOUND"));
	}

	@Test
	void discoverDnsRecordsAFailure() throws Exception
	{
		Path conf = tmp.resolve("resolv.conf");
		Files.writeString(conf, "search corp.example\n");
		Files.createDirectories(tmp.resolve("Windows/system32/drivers/etc"));
		t.run("", new String[] {"RESOLV_CONF=" + conf, "SystemRoot=" + tmp.resolve("Windows")}, "DiscoverDns");
		// With no nameserver, FOUND is FALSE, and the run must not print the DiscoverDns Error
		// text, so this outcome is not reported as an error.
		assertEquals("FALSE", t.ini("eg_setup.ini", "FIND DNS SERVER", "FOUND"));
		assertFalse(t.output.contains("DiscoverDns Error"), t.output);

		Files.writeString(conf, "domain corp.example\nnameserver 192.0.2.53\n");
		// A SystemRoot folder that does not exist also gives FALSE, even though this input has a
		// nameserver. Its domain line is the resolv.conf keyword rather than search.
		t.run("", new String[] {"RESOLV_CONF=" + conf, "SystemRoot=" + tmp.resolve("NoSuchFolder")}, "DiscoverDns");
		assertEquals("FALSE", t.ini("eg_setup.ini", "FIND DNS SERVER", "FOUND"));
	}
}
