/*
 * Tries the manager start-up code. EgStartManager runs as a tool until its licence check stops it,
 * and the code behind that check is called directly. A loopback HTTP server records each requested
 * path and answers 200, except for paths ending in broken.jsp, which get 500, and paths ending in
 * StartSM, which get smCode. One temporary directory is shared by the class, so each test deletes
 * the licence file it writes.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** EgStartManager stops at the licence check; what lies behind it is tried directly. */
class StartManagerTest
{
	@TempDir static Path tmp;
	static Tools t;
	static HttpServer manager;
	static String base;
	/**
	 * The set is filled on the HTTP server's side and read by the test thread, which is why it is
	 * a concurrent set.
	 */
	static Set<String> requested = ConcurrentHashMap.newKeySet();
	/**
	 * Switched by the EgCheckSm test to make the StartSM path look up (200) or down (503).
	 */
	static int smCode = 200;

	@BeforeAll
	static void start() throws Exception
	{
		t = new Tools(tmp);
		manager = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		manager.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			requested.add(path);
			int code = path.endsWith("/broken.jsp") ? 500 : path.endsWith("StartSM") ? smCode : 200;
			// Every reply has the fixed two-byte body 'ok'.
			x.sendResponseHeaders(code, 2);
			try (OutputStream out = x.getResponseBody()) {
				out.write("ok".getBytes());
			}
		});
		manager.start();
		base = "http://127.0.0.1:" + manager.getAddress().getPort();
	}

	@AfterAll
	static void stop()
	{
		manager.stop(0);
	}

	@Test
	void startManagerEndsWithoutALicenceFromBothStarts() throws Exception
	{
		assertTrue(t.run("EgStartManager", base + "/final/servlet/upload").contains("The license file was not present"));
		// Exit code 255 is expected for both a missing and an unreadable licence, and SSL is never
		// written to eg_services.ini.
		assertEquals(255, t.exit);
		t.write("bin/license", "not a licence\n");
		assertTrue(t.run("com.eg.EgStartManager", base + "/final/servlet/upload").contains("ERROR the license file"), t.output);
		assertEquals(255, t.exit);
		assertNull(t.ini("eg_services.ini", "START MANAGER", "SSL"));
		Files.delete(tmp.resolve("bin/license"));
	}

	@Test
	void anUnreadableLicenceIsNotValid() throws Exception
	{
		EgMemCheck none = new EgMemCheck();
		none.getMemory();
		assertFalse(none.memValid);
		// memoryError holds the reason behind memValid being false.
		assertTrue(none.memoryError.contains("missing or unreadable"));
		// A licence that decrypts but holds only a version is still not valid, and setInfo then
		// leaves agents at 0.
		t.write("bin/license", EgCrypt.encrypt("version=7.0") + "\n");
		EgMemCheck noExpiry = new EgMemCheck();
		noExpiry.getMemory();
		assertFalse(noExpiry.memValid);
		EgMemInfo.setInfo(noExpiry);
		assertEquals(0, EgMemInfo.agents);
		Files.delete(tmp.resolve("bin/license"));
	}

	@Test
	void getUrlAnswersWhetherTheUrlGives200()
	{
		// Only a 200 counts. The 500 from broken.jsp and a refused connection to port 9 both give
		// false.
		assertTrue(EgStartManager.getUrl(base + "/final/servlet/upload"));
		assertFalse(EgStartManager.getUrl(base + "/final/admin/broken.jsp"));
		assertFalse(EgStartManager.getUrl("http://127.0.0.1:9/final/servlet/upload"));
	}

	@Test
	void firstStartFlagSslAndTemporaryFiles() throws Exception
	{
		t.write("manager/config/eg_services.ini", "[START MANAGER]\nflag=FALSE\n");
		EgStartManager sm = new EgStartManager();
		assertTrue(sm.isFirstTime());
		// setSSL is reached through reflection, and it writes the value under START MANAGER.
		Method setSSL = EgStartManager.class.getDeclaredMethod("setSSL", String.class);
		setSSL.setAccessible(true);
		setSSL.invoke(sm, "true");
		assertEquals("true", t.ini("eg_services.ini", "START MANAGER", "SSL"));
		t.write("manager/config/eg_services.ini", "[START MANAGER]\nflag=TRUE\n");
		// The flag is read again on each call, so rewriting the file changes the answer on the
		// same object.
		assertFalse(sm.isFirstTime());

		t.write("tmp/a.ini", "");
		t.write("tmp/b.txt", "");
		// Only names ending in '.ini' are deleted, so b.txt stays.
		sm.deleteFiles(tmp + "/tmp/", ".ini");
		assertFalse(Files.exists(tmp.resolve("tmp/a.ini")));
		assertTrue(Files.exists(tmp.resolve("tmp/b.txt")));
		Files.createDirectories(tmp.resolve("tmp/eg_debug"));
		// With an empty suffix, the named directory itself is removed.
		sm.deleteFiles(tmp + "/tmp/eg_debug", "");
		assertFalse(Files.exists(tmp.resolve("tmp/eg_debug")));
	}

	@Test
	void jspCompilerRequestsEveryJspOfTheWebApps() throws Exception
	{
		t.write("manager/tomcat/webapps/final/admin/a.jsp", "");
		t.write("manager/tomcat/webapps/final/admin/notes.txt", "");
		t.write("manager/tomcat/webapps/final/monitor/livegraph/g.jsp", "");
		t.write("manager/tomcat/webapps/final/config/broken.jsp", "");
		EgJspCompiler compiler = new EgJspCompiler(base, true, false, 0);
		// The compiler runs in the background. The loop polls at most 100 times at 100 ms, ten
		// seconds in all.
		for (int i = 0; i < 100 && !compiler.isTerminated(); i++)
			Thread.sleep(100);
		assertTrue(compiler.isTerminated());
		assertTrue(requested.containsAll(Set.of("/final/admin/a.jsp", "/final/monitor/livegraph/g.jsp", "/final/config/broken.jsp")));
		// Only .jsp files are requested, and each result is logged as compiled or failed.
		assertFalse(requested.contains("/final/admin/notes.txt"));
		String log = t.read("manager/logs/error_log");
		assertTrue(log.contains("/final/admin/a.jsp compiled") && log.contains("/final/config/broken.jsp failed"), log);
	}

	@Test
	void dbThreadRecordsTheSqlServerVersionAndEdition() throws Exception
	{
		t.write("manager/config/eg_db.ini", "[DB_PROPERTIES]\nDB_Server_Type=EgMsSqlAdapter\nsql.driver=standin.SqlServerDriver\n"
			+ "sql.url=jdbc:jtds:sqlserver://localhost:1433/master\nsql.user=sa\nsql.password=" + EgCrypt.encrypt("pw") + "\n");
		EgStartDbThread db = new EgStartDbThread();
		// The test never calls start, so the constructor must start the thread. The test waits for
		// it for up to 60 seconds.
		db.join(60000);
		assertTrue(db.done);
		// The version and edition reported by the server are stored in eg_db.ini, and a Developer
		// edition is not counted as Enterprise.
		assertEquals("Microsoft SQL Server 2019 (RTM) - 1", t.ini("eg_db.ini", "DB_PROPERTIES", "MsSqlDatabaseVersion"));
		assertEquals("Developer Edition (64-bit)", t.ini("eg_db.ini", "DB_PROPERTIES", "MsSqlDatabaseEdition"));
		assertFalse(new EgDbInfo("manager").isMsSqlEnterpriseEdition());
	}

	@Test
	void checkSmRestartsTheSuperManagerOnlyWhenItIsDown() throws Exception
	{
		String port = String.valueOf(manager.getAddress().getPort());
		t.write("manager/config/eg_setup.ini", "[SETTINGS]\nEG_SERVER=127.0.0.1\nEG_PORT=" + port + "\nSSL=false\n");
		// The backslashes stay part of one file name directly in tmp. When run, the script writes
		// a marker file.
		Path bat = Path.of(tmp + "/\\lib\\start_sm.bat");
		Files.writeString(bat, "#!/bin/sh\necho started > " + tmp.resolve("sm_started") + "\n");
		bat.toFile().setExecutable(true);
		smCode = 200;
		t.run("com.eg.EgCheckSm");
		// While StartSM answers 200, the script is not run. After smCode becomes 503, it is run
		// and the restart is logged.
		assertFalse(Files.exists(tmp.resolve("sm_started")));
		smCode = 503;
		t.run("com.eg.EgCheckSm");
		assertTrue(Files.exists(tmp.resolve("sm_started")));
		assertTrue(t.read("manager/logs/error_log").contains("So restarted the eG SuperManager."));

		Files.delete(bat);
		// With the script gone, the failed restart is logged. With SSL=true against this plain
		// HTTP server, the manager details cannot be read.
		t.run("com.eg.EgCheckSm");
		assertTrue(t.read("manager/logs/error_log").contains("Could not restart the eG SuperManager."));
		t.write("manager/config/eg_setup.ini", "[SETTINGS]\nEG_SERVER=127.0.0.1\nEG_PORT=" + port + "\nSSL=true\n");
		assertTrue(t.run("com.eg.EgCheckSm").contains("Could not collect the manager details"));
	}

	@Test
	void licenseUsageReportShowsTheLimitsAndTheMonitorsInUse() throws Exception
	{
		t.write("manager/config/eg_agents.ini", "[host1]\nos=Linux\n[host2]\nos=Linux\n");
		t.write("manager/config/eg_external.ini", "[Eg_External_Agents]\next1=192.0.2.7,ext1\n");
		String out = t.run("LicenseUsageReport");
		assertTrue(out.contains("User Based License:NO"), out);
		// The first column is 0 and the last holds usage: two eg_agents.ini sections count as 2 OS
		// agents, the one external entry as 1 application agent, and the total is 3.
		assertTrue(out.contains("Total Monitors    :\t0\t \t3\n") && out.contains("OS Agent          :\t0\t \t2\n")
			&& out.contains("Application Agent :\t0\t \t1\n"), out);
	}
}
