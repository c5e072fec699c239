/*
 * Runs the com.eg command-line configuration tools end to end inside a fresh temporary install
 * tree for each test. Each test writes input files through Tools, runs a tool by its short or
 * fully qualified class name, and then checks the rewritten files, the INI values and the printed
 * output. Several tests also check that a failed step leaves the files as they were. The last two
 * tests call IniFile and EgCrypt directly instead of going through a tool.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigToolsTest
{
	/**
	 * JUnit injects a new directory for each test because the field is per instance, so files
	 * written by one test are never seen by another.
	 */
	@TempDir Path tmp;
	Tools t;

	/**
	 * The connector block sits inside an XML comment. The trailing empty string makes String.join
	 * end the text with a newline. The last TomcatConfig case cuts this text at its first bare '
	 * <!--' line.
	 */
	static final String SERVER_XML = String.join("\n",
		"<Server port=\"8005\" shutdown=\"SHUTDOWN\" debug=\"0\">",
		"    <!-- Define a non-SSL Coyote HTTP/1.1 Connector on port 8081 -->",
		"    <!--",
		"    <Connector className=\"org.apache.coyote.tomcat4.CoyoteConnector\"",
		"               port=\"8081\"",
		"               minProcessors=\"5\"",
		"               proxyPort=\"80\"",
		"               enableLookups=\"true\"/>",
		"    -->",
		"</Server>", "");

	@BeforeEach
	void setUp() throws Exception
	{
		// A new Tools for each test binds it to that test's temporary directory.
		t = new Tools(tmp);
	}

	@Test
	void apacheConfigRewritesTheDirectivesFromBothStarts() throws Exception
	{
		// Holds one line for each directive the tool rewrites, plus a commented '# Port 1' line
		// that must come through unchanged.
		t.write("manager/apache/conf/httpd.conf", "ServerRoot \"/x\"\nServerName old\nUser nobody\nGroup nogroup\nPort 80\n# Port 1\n");
		t.run("ApacheConfig", "mgr", "eg", "eggrp", "8080");
		// ServerName, User, Group and Port take the four arguments in order. Port is written with
		// two spaces, the commented line is kept and one extra newline ends the file.
		assertEquals("ServerRoot \"/x\"\nServerName mgr\nUser eg\nGroup eggrp\nPort  8080\n# Port 1\n\n", t.read("manager/apache/conf/httpd.conf"));
		// The second run rewrites a file the tool already rewrote, so the tool must also match its
		// own output, such as 'Port  8080'.
		t.run("com.eg.ApacheConfig", "mgr2", "eg", "eggrp", "81");
		assertTrue(t.read("manager/apache/conf/httpd.conf").contains("ServerName mgr2\nUser eg\nGroup eggrp\nPort  81\n# Port 1\n"));
		// The install tree's tmp folder is empty afterwards, so any working copy placed there has
		// been removed.
		assertEquals(0, t.dir.resolve("tmp").toFile().list().length);

		// no folder for the copy: httpd.conf stays as it was
		Files.delete(t.dir.resolve("tmp"));
		// This snapshot is taken after tmp is gone. The next run must still exit 0 and leave
		// httpd.conf exactly equal to it.
		String conf = t.read("manager/apache/conf/httpd.conf");
		t.run("ApacheConfig", "mgr3", "eg", "eggrp", "82");
		assertEquals(0, t.exit, t.output);
		assertEquals(conf, t.read("manager/apache/conf/httpd.conf"));
	}

	@Test
	void registerDbThenChangeDbPwdAndShowPass() throws Exception
	{
		// A Sql registration stores the adapter name, the driver and an encoded password in the
		// DB_PROPERTIES section of eg_db.ini.
		t.run("EgRegisterDb", "-dbType", "Sql", "-driver", "d.Driver", "-url", "jdbc:x", "-user", "sa", "-password", "old");
		assertEquals("EgMsSqlAdapter", t.ini("eg_db.ini", "DB_PROPERTIES", "DB_Server_Type"));
		assertEquals("d.Driver", t.ini("eg_db.ini", "DB_PROPERTIES", "drivers"));
		String stored = t.ini("eg_db.ini", "DB_PROPERTIES", "sql.password");
		assertNotEquals("old", stored);
		// ShowPass turns the stored value back into 'old', which shows that both tools use the
		// same encoding.
		assertEquals("old", t.run("ShowPass", stored).trim());

		// A wrong old password is reported, and the stored value stays exactly as it was.
		assertTrue(t.run("ChangeDbPwd", "wrong", "new").contains("old password is incorrect"));
		assertEquals(stored, t.ini("eg_db.ini", "DB_PROPERTIES", "sql.password"));
		// The call passes 'OLD' and ' new ' and succeeds, and ShowPass then prints 'new'. So the
		// old-password check ignores case and the new password is trimmed before it is stored.
		assertTrue(t.run("ChangeDbPwd", "OLD", " new ").contains("changed successfully"));
		assertEquals("new", t.run("ShowPass", t.ini("eg_db.ini", "DB_PROPERTIES", "sql.password")).trim());

		// With '-crypt no' the password is stored as given, and the Oracle type maps to
		// EgOracleAdapter.
		t.run("com.eg.EgRegisterDb", "-dbType", "Oracle", "-driver", "o", "-url", "u", "-user", "s", "-password", "plain", "-crypt", "no");
		assertEquals("EgOracleAdapter", t.ini("eg_db.ini", "DB_PROPERTIES", "DB_Server_Type"));
		assertEquals("plain", t.ini("eg_db.ini", "DB_PROPERTIES", "sql.password"));

		// An incomplete argument list must print the usage text, throw nothing and leave eg_db.ini
		// byte for byte as before.
		String before = t.read("manager/config/eg_db.ini");
		assertTrue(t.run("com.eg.EgRegisterDb", "-dbType", "Sql", "-driver", "d").startsWith("Usage : java EgRegisterDb"), t.output);
		assertFalse(t.output.contains("Exception"), t.output);
		assertEquals(before, t.read("manager/config/eg_db.ini"));
	}

	@Test
	void changeDbPwdWithNoStoredPasswordChangesNothing() throws Exception
	{
		// With no eg_db.ini at all, the tool reports that no old password exists and creates no
		// file.
		assertTrue(t.run("ChangeDbPwd", "a", "b").contains("Old password has not been set"));
		assertFalse(Files.exists(t.config.resolve("eg_db.ini")));
	}

	@Test
	void changePassChecksTheOldPasswordAndTheRetype() throws Exception
	{
		// The stored password is written already encrypted, so the tool has something to compare
		// the old password against.
		t.write("manager/config/eg_supermanager.ini", "[USER_LOGIN]\nSMPASS=" + EgCrypt.encrypt("sm1") + "\n");
		// 'SM1' is rejected against 'sm1', so this check is case sensitive, unlike the one in
		// ChangeDbPwd.
		assertTrue(t.run("ChangePass", "SM1", "n", "n").contains("Enter Correct OldPassword"));
		assertTrue(t.run("ChangePass", "sm1", "n1", "n2").contains("Enter Correct Retype Password"));
		// Neither failed attempt changes the stored value.
		assertEquals("sm1", EgCrypt.decrypt(t.ini("eg_supermanager.ini", "USER_LOGIN", "SMPASS")));
		t.run("ChangePass", "sm1", "n1", "n1");
		assertEquals("n1", EgCrypt.decrypt(t.ini("eg_supermanager.ini", "USER_LOGIN", "SMPASS")));
	}

	@Test
	void encryptSslPasswordAsksTwice() throws Exception
	{
		// The first argument of this overload is fed to standard input and the second carries
		// environment entries. The two lines answer the password prompt and its retype.
		String out = t.run("pw1\npw1\n", new String[0], "EncryptSSLPassword");
		// The printed value must equal a separate AESencrypt call on the same input, so this
		// encryption gives the same output for the same input.
		assertTrue(out.contains("Encrypted password is " + EgCrypt.AESencrypt("pw1")), out);
		assertTrue(t.run("pw1\npw2\n", new String[0], "EncryptSSLPassword").contains("Password did not match"));
		// An empty first answer brings a retry message instead of an encrypted value.
		assertTrue(t.run("\n", new String[0], "EncryptSSLPassword").contains("Please try again!"));
	}

	@Test
	void configureExternalRegistersTheAgent() throws Exception
	{
		t.run("ConfigureExternal", "10.1.2.3");
		t.run("ConfigureExternal", "localhost");
		assertEquals("10.1.2.3,10.1.2.3", t.ini("eg_external.ini", "Eg_External_Agents", "10.1.2.3"));
		assertEquals("127.0.0.1,localhost", t.ini("eg_external.ini", "Eg_External_Agents", "localhost"));

		// Registering an IPv6 address removes the IPv4 entry from Eg_External_Agents. The address
		// goes into Eg_Remote_Agents under a generated key that is itself not an IPv6 address.
		t.run("com.eg.ConfigureExternal", "fe80::1");
		assertNull(t.ini("eg_external.ini", "Eg_External_Agents", "10.1.2.3"));
		String name = new IniFile(t.config.resolve("eg_external.ini").toString()).getVariables("Eg_Remote_Agents")[0];
		assertEquals("fe80::1," + name, t.ini("eg_external.ini", "Eg_Remote_Agents", name));
		assertFalse(IPV6Helper.validateIPV6(name));
		// Each run logs its end to the manager's error_log.
		assertTrue(t.read("manager/logs/error_log").contains("ConfigureExternal ends"));
	}

	@Test
	void loadIniFilesHasAStart() throws Exception
	{
		String out = t.run("LoadIniFiles");
		// Exactly seven lines are expected, starting with the agents loading message and including
		// the final done message.
		assertEquals(7, out.split("\n").length, out);
		assertTrue(out.startsWith("Loading agents file ...") && out.contains("Done loading configurations ..."));
	}

	@Test
	void egRestartTogglesTheUploadFlag() throws Exception
	{
		// On a '/'-separated file system the backslashes stay part of the name. So this path names
		// a single file in the parent of t.dir, not a file in a lib folder.
		Path bat = Path.of(t.dir + "\\lib\\start_manager.bat");
		// The last token of the java line is the upload flag. Each EgRestart run flips it between
		// 0 and 1 and leaves every other line as it is.
		Files.writeString(bat, "set A=1\njava EgStartManager http://h:7077/final/servlet/upload 0\n");
		t.run("com.eg.EgRestart");
		assertEquals("set A=1\njava EgStartManager http://h:7077/final/servlet/upload 1\n", Files.readString(bat));
		t.run("com.eg.EgRestart");
		assertTrue(Files.readString(bat).endsWith("upload 0\n"));

		// the backup cannot be written (a full disk): the script stays whole; a small heap ends the
		// run that would read the endless backup instead
		Path backup = Files.createSymbolicLink(Path.of(t.dir + "\\lib\\start_manager1.bat"), Path.of("/dev/full"));
		String script = Files.readString(bat);
		t.run("", new String[] {"JAVA_TOOL_OPTIONS=-Xmx64m"}, "com.eg.EgRestart");
		assertEquals(script, Files.readString(bat));
		Files.delete(backup);
		Files.delete(bat);
	}

	@Test
	void tomcatConfigUpdatesServerWebAndContextXml() throws Exception
	{
		t.write("manager/tomcat/conf/server.xml", SERVER_XML);
		t.write("manager/tomcat/conf/web.xml", "<web-app><cookie-config><secure>false</secure></cookie-config></web-app>");
		t.write("manager/tomcat/conf/context.xml", "<Context><CookieProcessor sameSiteCookies=\"Lax\"/></Context>");
		// The arguments are the install dir, the java path, the connector port 9090, the Server
		// port 9005, a number and two flags. The second run changes only the last flag, from 'y'
		// to 'n'.
		t.run("com.eg.TomcatConfig", t.dir.toString(), "/usr/bin", "9090", "9005", "512", "yes", "y");
		String xml = t.read("manager/tomcat/conf/server.xml");
		assertTrue(xml.startsWith("<Server port=\"9005\""));
		// With 'y', the bare '    <!--' line after the descriptive comment stays, and the
		// connector port line is rewritten to 9090 with tab indentation.
		assertTrue(xml.contains("port 8081 -->\n    <!--\n") && xml.contains("\t\t\t   port=\"9090\"\n"), xml);
		assertTrue(t.read("manager/tomcat/conf/web.xml").contains("<secure>true</secure>"));
		assertTrue(t.read("manager/tomcat/conf/context.xml").contains("sameSiteCookies=\"None\""));
		// The outcome is recorded as TRUE under UPDATE TOMCAT in eg_setup.ini.
		assertEquals("TRUE", t.ini("eg_setup.ini", "UPDATE TOMCAT", "updated"));

		t.run("com.eg.TomcatConfig", t.dir.toString(), "/usr/bin", "9090", "9005", "512", "yes", "n");
		// With 'n', that '    <!--' line becomes a line holding one tab, and SameSite goes back to
		// Lax.
		assertTrue(t.read("manager/tomcat/conf/server.xml").contains("port 8081 -->\n\t\n"));
		assertTrue(t.read("manager/tomcat/conf/context.xml").contains("sameSiteCookies=\"Lax\""));

		// the connector block ends early: FALSE, and the copy of server.xml is kept in the install dir
		String cut = SERVER_XML.substring(0, SERVER_XML.indexOf("    <!--\n"));
		t.write("manager/tomcat/conf/server.xml", cut);
		t.run("com.eg.TomcatConfig", t.dir.toString(), "/usr/bin", "9090", "9005", "512", "yes", "n");
		assertEquals("FALSE", t.ini("eg_setup.ini", "UPDATE TOMCAT", "updated"));
		try (java.util.stream.Stream<Path> files = Files.list(t.dir)) {
			// The first file in t.dir whose name starts with 'eg_' is taken as the kept copy, and
			// it must equal the cut input exactly.
			Path copy = files.filter(p -> p.getFileName().toString().startsWith("eg_")).findFirst().orElseThrow();
			assertEquals(cut, Files.readString(copy));
		}
	}

	@Test
	void setupConfigAndSetupSmConfigRunAsTheirUsageSays() throws Exception
	{
		t.write("manager/tomcat/conf/server.xml", SERVER_XML);
		t.write("manager/config/eg_setup.ini", "[SETTINGS]\nEG_SERVER=mgr\nEG_PORT=7077\nSSL=true\n[TOMCAT_SETTINGS]\ntomcatPort=7077\nshutDownPort=7005\nramSize=256\n");
		t.run("SetupConfig", "-egurkhaPath", t.dir.toString(), "-javaPath", "/usr/bin");
		assertFalse(t.output.contains("Exception"), t.output);
		assertTrue(t.read("manager/tomcat/conf/server.xml").startsWith("<Server port=\"7077\""));
		// ManagerOS is recorded as LINUX in eg_services.ini when the test runs on such a system.
		assertEquals("LINUX", t.ini("eg_services.ini", "MISC_ARGS", "ManagerOS"));
		assertEquals("https://mgr:7077", t.ini("eg_db.ini", "DB_PROPERTIES", "ManagerUrl"));

		// SetupSmConfig is given only a tomcatPort, and the Server element still ends up on port
		// 6066.
		t.write("manager/config/eg_setup.ini", "[TOMCAT_SETTINGS]\ntomcatPort=6066\n");
		t.run("SetupSmConfig", "-egurkhaPath", t.dir.toString(), "-javaPath", "/usr/bin");
		assertFalse(t.output.contains("Exception"), t.output);
		assertTrue(t.read("manager/tomcat/conf/server.xml").startsWith("<Server port=\"6066\""));
		assertEquals("TRUE", t.ini("eg_setup.ini", "UPDATE TOMCAT", "updated"));
	}

	@Test
	void setupConfigWithoutASetupFileLogsIt() throws Exception
	{
		t.run("com.eg.SetupConfig", "-egurkhaPath", t.dir.toString(), "-javaPath", "/usr/bin", "yes");
		// With no eg_setup.ini in the tree, the run records the missing file in error_log.
		assertTrue(t.read("manager/logs/error_log").contains("eg_setup.ini  Not Found"));
	}

	@Test
	void iniFileKeepsOrderSpacesAndEverythingAfterTheFirstEquals() throws Exception
	{
		Path p = tmp.resolve("x.ini");
		// Key names may hold spaces, and values may hold '=' because only the first '=' splits a
		// line. 'k=' yields an empty string, not null.
		Files.writeString(p, "[B]\nDefault Collector=http://h:1/a=b\nz=1\n\n[A]\nk=\n");
		IniFile ini = new IniFile(p.toString(), true);
		assertEquals("http://h:1/a=b", ini.getValue("B", "Default Collector"));
		assertEquals("", ini.getValue("A", "k"));
		// A missing key yields null, and an unknown section yields an empty array.
		assertNull(ini.getValue("A", "missing"));
		assertEquals(0, ini.getVariables("NONE").length);
		// With false, an existing key is not overwritten, so z stays 1. The new key a is added at
		// the end of section B.
		ini.addValue("B", "z", "2", false);
		ini.addValue("B", "a", "3", false);
		// setValues pairs the two vectors by index and adds section C with x=y.
		ini.setValues("C", new Vector<>(java.util.List.of("x")), new Vector<>(java.util.List.of("y")), true);
		// deleteValue removes the key but keeps the section header, which is now empty.
		ini.deleteValue("A", "k");
		ini.saveFile();
		// Sections are saved in first-seen order, then the added ones, and each section is
		// followed by a blank line.
		assertEquals("[B]\nDefault Collector=http://h:1/a=b\nz=1\na=3\n\n[A]\n\n[C]\nx=y\n\n", Files.readString(p));
		ini.deleteSubject("B");
		assertArrayEquals(new String[] {"A", "C"}, ini.getSubjects());
		// Every match is replaced, scanning left to right: in 'a-a-a', '-a' becomes '-b' twice,
		// giving 'a-b-b'.
		assertEquals("a-b-b", IniFile.replace("a-a-a", "-a", "-b"));
	}

	@Test
	void egCryptRoundTripsAndStoresAsGivenInModeZero()
	{
		// The space, '=' and 'ü' must survive the round trip, and the ciphertext uses only Base64
		// characters.
		String secret = EgCrypt.encrypt("p@ss=word ü");
		assertTrue(secret.matches("[A-Za-z0-9+/=]+"));
		assertEquals("p@ss=word ü", EgCrypt.decrypt(secret));
		// Mode 0 stores values as given. The mode is static, so the test sets mode 1 again to keep
		// it from reaching later tests in the same JVM.
		EgCrypt.setCryptMode(0);
		assertEquals("plain", EgCrypt.encrypt("plain"));
		EgCrypt.setCryptMode(1);
		// In mode 1, decrypt also returns 'plain' as given.
		assertEquals("plain", EgCrypt.decrypt("plain"));
	}
}
