/*
 * Runs EgChangeManagerIP.main against manager files that name the host oldhost on port 7077,
 * feeding its prompts from a queue of answers and capturing what it prints. Each test then checks
 * the printed text and which files took the new name, address or port. The answers follow the
 * order of the prompts: a confirmation, the hostname (asked only when the current server is a
 * name), the address, the port, a second confirmation, and one more yes or no.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EgChangeManagerIP through its own prompts, answered a line at a time as at a terminal. */
class ChangeManagerIPTest
{
	/**
	 * The folder is static, so all tests share it, and files a test leaves behind stay for the
	 * next test unless setUp rewrites them.
	 */
	@TempDir static Path tmp;
	static Tools t;

	@BeforeAll
	static void setUpDir() throws Exception
	{
		t = new Tools(tmp);
	}

	@BeforeEach
	void setUp() throws Exception
	{
		// These files are written again before every test, since each run changes them in place.
		t.write("manager/config/eg_specs.ini", "[SETTINGS]\nEG_SERVER=oldhost\n");
		t.write("manager/config/eg_agents.ini", "[oldhost]\nOS=Linux\n[other]\nOS=Win\n");
		t.write("manager/config/eg_discover.ini", "");
		// DiskTest's list holds oldhost beside oldhost2 and an empty entry; only the whole name is
		// expected to be swapped, and the empty entry to vanish.
		t.write("manager/config/eg_external.ini", "[Eg_External_Agents]\noldhost=192.0.2.1,oldhost\n[Eg_Remote_Agents]\noldhost=192.0.2.1,oldhost\n"
			+ "[Test_Mapping_Section]\nDiskTest=a,oldhost,,b,oldhost2\n[Remote_Agent_Mapping_Section]\nPing=oldhost\n[Internal_Agent_Mapping]\nnet=oldhost\n");
		t.write("manager/config/eg_testinfo.ini", "[oldhost]\nDiskTest=1\n");
		t.write("manager/config/eg_db.ini", "[DB_PROPERTIES]\nsql.url=jdbc:jtds:sqlserver://oldhost:1433/eg\n");
		t.write("manager/config/eg_services.ini", "[MISC_ARGS]\nMailHomeUrl=http://oldhost:7077\n");
		t.write("manager/config/eg_managers.ini", "[PRIMARY]\noldhost=Primary\n[SECONDARY]\nsecond=oldhost\n[oldhost]\nurl=http://oldhost:7077/final/servlet/upload\n");
		t.write("lib/start_manager.bat", "set x=1\njava EgStartManager http://oldhost:7077/final/servlet/upload\n");
		t.write("lib/setup_cluster.bat", "set thisIP=oldhost\nset thisPort=7077\n");
		t.write("manager/tomcat/conf/server.xml", ConfigToolsTest.SERVER_XML);
	}

	/** Runs the tool's main with these answers; what it printed. */
	String answer(String... lines) throws Exception
	{
		Deque<byte[]> queue = new ArrayDeque<>();
		Arrays.stream(lines).forEach(l -> queue.add((l + "\n").getBytes(StandardCharsets.UTF_8)));
		// Each bulk read hands over exactly one queued answer, so even a buffering reader sees one
		// line per read, as typed at a terminal. Once the queue is empty it reports end of input.
		// An answer longer than the reader's buffer would not fit.
		InputStream terminal = new InputStream() {
			public int read() { return -1; }
			public int read(byte[] b, int off, int len) {
				byte[] line = queue.poll();
				if (line == null)
					return -1;
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		};
		// The real streams are kept and restored in finally, so a failing run doesn't leave later
		// tests reading the fake terminal or printing into the capture.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(terminal);
		System.setOut(new PrintStream(printed, true));
		try {
			EgChangeManagerIP.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void addressAndPortReachEveryFile() throws Exception
	{
		t.write("manager/config/eg_discover.ini", "[oldhost]\nOracle=1521\n");
		String out = answer("Yes", "newhost", "192.0.2.2", "8088", "Y", "Y");
		assertTrue(out.contains("Your current port is                 : 7077") && out.contains("Changes have been done successfully"), out);
		assertEquals("newhost", t.ini("eg_specs.ini", "SETTINGS", "EG_SERVER"));
		assertEquals("Linux", t.ini("eg_agents.ini", "newhost", "OS"));
		assertNull(t.ini("eg_agents.ini", "oldhost", "OS"));
		assertEquals("1521", t.ini("eg_discover.ini", "newhost", "Oracle"));
		assertEquals("192.0.2.2,newhost", t.ini("eg_external.ini", "Eg_External_Agents", "newhost"));
		assertEquals("192.0.2.2,newhost", t.ini("eg_external.ini", "Eg_Remote_Agents", "newhost"));
		assertEquals("newhost", t.ini("eg_external.ini", "Internal_Agent_Mapping", "net"));
		assertEquals("newhost", t.ini("eg_external.ini", "Remote_Agent_Mapping_Section", "Ping"));
		assertEquals("1", t.ini("eg_testinfo.ini", "newhost", "DiskTest"));
		assertEquals("jdbc:jtds:sqlserver://newhost:1433/eg", t.ini("eg_db.ini", "DB_PROPERTIES", "sql.url"));
		assertEquals("http://newhost:8088", t.ini("eg_services.ini", "MISC_ARGS", "MailHomeUrl"));
		assertEquals("set x=1\njava EgStartManager http://newhost:8088/final/servlet/upload\n", t.read("lib/start_manager.bat"));
		assertEquals("set thisIP=newhost\nset thisPort=8088\n", t.read("lib/setup_cluster.bat"));
		assertTrue(t.read("manager/tomcat/conf/server.xml").contains("\t\t\t   port=\"8088\"\n"));
	}

	@Test
	void addressAloneReachesTheBatchFiles() throws Exception
	{
		t.write("manager/config/eg_specs.ini", "[SETTINGS]\nEG_SERVER=192.0.2.1\n");
		t.write("lib/start_manager.bat", "java EgStartManager http://192.0.2.1:7077/final/servlet/upload\n");
		t.write("lib/setup_cluster.bat", "set thisIP=192.0.2.1\nset thisPort=7077\n");
		t.write("manager/config/eg_managers.ini", "");
		// With the server named by its address, no hostname is asked. The address alone reaches
		// the batch files, and eg_db.ini, which names oldhost, stays as it was.
		String out = answer("y", "192.0.2.9", "7077", "y", "n");
		assertFalse(out.contains("Enter the new hostname"), out);
		assertEquals("java EgStartManager http://192.0.2.9:7077/final/servlet/upload\n", t.read("lib/start_manager.bat"));
		assertEquals("set thisIP=192.0.2.9\nset thisPort=7077\n", t.read("lib/setup_cluster.bat"));
		assertEquals("jdbc:jtds:sqlserver://oldhost:1433/eg", t.ini("eg_db.ini", "DB_PROPERTIES", "sql.url"));
	}

	@Test
	void portOnAnIisSiteReachesTheBatchFiles() throws Exception
	{
		t.write("lib/intermediate.txt", "3\n");
		try {
			// Host and address stay the same and only the port changes. With intermediate.txt
			// present, its 3 reappears in the W3SVC/3 binding expected in reconfigureIP.bat.
			answer("Yes", "oldhost", "192.0.2.1", "8088", "Y", "N");
		} finally {
			// The file is deleted in finally because the folder is shared and its presence changes
			// what later runs write.
			Files.delete(t.dir.resolve("lib/intermediate.txt"));
		}
		assertEquals("set x=1\njava EgStartManager http://oldhost:8088/final/servlet/upload\n", t.read("lib/start_manager.bat"));
		assertEquals("set thisIP=oldhost\nset thisPort=8088\n", t.read("lib/setup_cluster.bat"));
		assertTrue(t.read("lib/reconfigureIP.bat").contains("SET W3SVC/3/ServerBindings \"\":8088:"), t.read("lib/reconfigureIP.bat"));
	}

	@Test
	void anInstallWithoutAClusterScriptStillChanges() throws Exception
	{
		// setUp writes the script again for the next test.
		Files.delete(t.dir.resolve("lib/setup_cluster.bat"));
		String out = answer("Yes", "newhost", "192.0.2.2", "8088", "Y", "N");
		assertTrue(out.contains("Changes have been done successfully"), out);
		assertEquals("set x=1\njava EgStartManager http://newhost:8088/final/servlet/upload\n", t.read("lib/start_manager.bat"));
	}

	@Test
	void noOrTheSameAddressChangesNothing() throws Exception
	{
		assertTrue(answer("No").contains("Exiting ..."));
		// OLDHOST matches oldhost, so the comparison of names ignores case.
		assertTrue(answer("Yes", "OLDHOST", "192.0.2.1", "7077").contains("You have entered the same IP and Port"));
		// A No at the second confirmation exits as well, and after all three runs the files
		// checked below still hold oldhost on 7077.
		assertTrue(answer("Yes", "newhost", "192.0.2.2", "8088", "No").contains("Exiting ..."));
		assertEquals("oldhost", t.ini("eg_specs.ini", "SETTINGS", "EG_SERVER"));
		assertEquals("set x=1\njava EgStartManager http://oldhost:7077/final/servlet/upload\n", t.read("lib/start_manager.bat"));
	}

	@Test
	void listsAndTheManagersFileSwapWholeNamesOnly() throws Exception
	{
		// An https URL makes the tool report the ssl port, while the url in eg_managers.ini is
		// still expected with http, on the new host and port.
		t.write("lib/start_manager.bat", "java EgStartManager https://oldhost:7443/final/servlet/upload\n");
		String out = answer("Yes", "newhost", "192.0.2.2", "7443", "Y", "N");
		assertTrue(out.contains("Your current ssl port is             : 7443"), out);
		assertEquals("a,newhost,b,oldhost2", t.ini("eg_external.ini", "Test_Mapping_Section", "DiskTest"));
		assertEquals("Primary", t.ini("eg_managers.ini", "PRIMARY", "newhost"));
		assertNull(t.ini("eg_managers.ini", "PRIMARY", "oldhost"));
		assertEquals("newhost", t.ini("eg_managers.ini", "SECONDARY", "second"));
		assertEquals("http://newhost:7443/final/servlet/upload", t.ini("eg_managers.ini", "newhost", "url"));
		assertEquals("java EgStartManager https://newhost:7443/final/servlet/upload\n", t.read("lib/start_manager.bat"));
	}
}
