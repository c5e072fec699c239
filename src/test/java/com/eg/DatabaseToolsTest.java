/*
 * Runs the database setup tools against a local database reached through the driver class
 * standin.SqlServerDriver, which each test registers in eg_db.ini. Each tool's result code is then
 * read back from eg_setup.ini. One temporary directory and one Tools are shared by the whole
 * class, so databases and registrations from one test remain for the next. The last test also
 * opens a connection through EgDBConnectUI directly.
 */
package com.eg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import egurkha.EgDBConnectUI;

/** The database tools, on the SQL Server stand-in of stubs/. */
class DatabaseToolsTest
{
	@TempDir static Path tmp;
	static Tools t;

	@BeforeAll
	static void setUp() throws Exception
	{
		t = new Tools(tmp);
	}

	/**
	 * Writes a SQL Server URL for database db into eg_db.ini. The driver class given here decides
	 * whether later tools can connect.
	 */
	static void register(String driver, String db, String user, String password) throws Exception
	{
		t.run("EgRegisterDb", "-dbType", "Sql", "-driver", driver, "-url", "jdbc:jtds:sqlserver://localhost:1433/" + db + ";charset=utf8",
			"-user", user, "-password", password);
	}

	/**
	 * Joins the fixed DBA arguments with any extra options, runs the tool, and returns the CREATED
	 * code it left under DATABASE CREATION.
	 */
	static String create(String cls, String db, String password, String... more) throws Exception
	{
		String[] args = {"-host", "localhost", "-port", "1433", "-dbauser", "sa", "-dbapassword", password, "-database", db, "-instance", "none"};
		String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		t.run(cls, all);
		return t.ini("eg_setup.ini", "DATABASE CREATION", "CREATED");
	}

	/**
	 * The flag argument lets a caller try other user option names. Slots 10 and 11, '-dir' and its
	 * value, can be overwritten.
	 */
	String[] login(String flag, String user, String password, String last)
	{
		return new String[] {"-host", "localhost", "-port", "1433", "-sid", "NULL", flag, user, "-password", password, "-dir", last};
	}

	@Test
	void databaseCreationRecordsMadeExistsAndNoConnection() throws Exception
	{
		register("standin.SqlServerDriver", "made", "sa", "pw");
		// Code 0 means the database was made, 2 that it already exists, and 3 that no connection
		// was possible, whether from a wrong password or an unusable driver.
		assertEquals("0", create("EgDatabaseCreation", "made", "pw", "-ntlmv2", "false"));
		assertTrue(Files.exists(tmp.resolve("sqlserver/made.mv.db")));
		assertEquals("2", create("EgDatabaseCreation", "made", "pw", "-ntlmv2", "false"));
		assertEquals("3", create("EgDatabaseCreation", "other", "wrong", "-ntlmv2", "false"));
		assertEquals("0", create("com.eg.EgDatabaseCreation", "made2", "pw", "-ssl", ";ssl=request", "-ntlmv2", "false"));
		assertEquals("2", create("com.eg.EgDatabaseCreation", "made2", "pw", "-ssl", "NO", "-ntlmv2", "false"));
		register("net.sourceforge.jtds.jdbc.Driver", "made", "sa", "pw");
		assertEquals("3", create("EgDatabaseCreation", "real", "pw", "-ntlmv2", "false"));
	}

	@Test
	void userCreationRunsTheFileWithTheDbaLogin() throws Exception
	{
		register("standin.SqlServerDriver", "users", "sa", "pw");
		create("EgDatabaseCreation", "users", "pw", "-ntlmv2", "false");
		Path sql = tmp.resolve("create_user.sql");
		// The second statement spans two lines before its ';'.
		Files.writeString(sql, "CREATE USER eguser PASSWORD 'egpw';\nCREATE TABLE probe\n (a INT);\n");
		String[] args = {"-host", "localhost", "-port", "1433", "-sid", "NULL", "-dbauser", "sa", "-dbapassword", "pw", "-filepath", sql.toString()};
		t.run("EgUserCreation", args);
		assertEquals("0", t.ini("eg_setup.ini", "USER CREATION", "CREATED"));
		t.run("EgUserCreation", args);
		// Running the same file a second time records 1 instead of 0.
		assertEquals("1", t.ini("eg_setup.ini", "USER CREATION", "CREATED"));

		// Slot 11 holds the -filepath value and slot 9 the DBA password.
		args[11] = tmp.resolve("missing.sql").toString();
		assertTrue(t.run("EgUserCreation", args).contains("is Not Found"));
		args[11] = sql.toString();
		args[9] = "wrong";
		t.run("com.eg.EgUserCreation", args);
		// With twelve arguments and a wrong password, the tool asks for 14 arguments in error_log.
		// Once -ntlmv2 false is appended, it runs and records 3.
		assertTrue(t.read("manager/logs/error_log").contains("Please pass 14 arguments"));
		args = java.util.Arrays.copyOf(args, 14);
		args[12] = "-ntlmv2";
		args[13] = "false";
		t.run("com.eg.EgUserCreation", args);
		assertEquals("3", t.ini("eg_setup.ini", "USER CREATION", "CREATED"));
	}

	@Test
	void checkDbUserTellsWhetherTheLoginWorks() throws Exception
	{
		register("standin.SqlServerDriver", "master", "sa", "pw");
		String[] args = login("-username", "sa", "pw", "");
		args[10] = "-ntlmv2";
		args[11] = "false";
		// The first ten slots form the short call. The full array puts '-ntlmv2 false' where
		// '-dir' was.
		t.run("EgCheckDBUser", java.util.Arrays.copyOf(args, 10));
		assertEquals("0", t.ini("eg_setup.ini", "CHECK DB RESULT", "DBUser"));
		args[9] = "bad";
		t.run("EgCheckDBUser", java.util.Arrays.copyOf(args, 10));
		// DBUser is 0 when the login works and 1 when the password is bad.
		assertEquals("1", t.ini("eg_setup.ini", "CHECK DB RESULT", "DBUser"));
		args[9] = "pw";
		t.run("com.eg.EgCheckDBUser", args);
		assertEquals("0", t.ini("eg_setup.ini", "CHECK DB RESULT", "DBUser"));

		args[6] = "-user";
		// With '-user' in place of '-username', the ten-argument call prints usage, while the
		// twelve-argument call asks for 10 arguments.
		assertTrue(t.run("EgCheckDBUser", java.util.Arrays.copyOf(args, 10)).contains("Usage java UserCreate"));
		assertTrue(t.run("EgCheckDBUser", args).contains("Please pass 10 arguments"));
	}

	@Test
	void tablesAndTriggersReachTheDatabase() throws Exception
	{
		register("standin.SqlServerDriver", "tables", "sa", "pw");
		create("EgDatabaseCreation", "tables", "pw", "-ntlmv2", "false");
		// The SQL scripts are found as test resources, and their folder is passed as the -dir
		// value.
		String dir = Path.of(getClass().getResource("/sql/01_tables.sql").toURI()).getParent().toString();
		t.run("EgTableCreation", login("-user", "sa", "pw", dir));
		assertEquals("TRUE", t.ini("eg_setup.ini", "CHECK TABLE CREATE", "Creation"));
		t.run("EgCreateTrigger", login("-user", "sa", "pw", dir));
		assertEquals("TRUE", t.ini("eg_setup.ini", "TRIGGER CREATE", "Creation"));

		// A user name with a backslash domain prefix still gets a connection.
		register("standin.SqlServerDriver", "tables", "CORP\\sa", "pw");
		EgDBConnectUI ui = new EgDBConnectUI();
		Connection c = ui.getConnection();
		// The row inserted into agents must show up in audit, which relies on the trigger created
		// above.
		c.createStatement().executeUpdate("INSERT INTO agents VALUES ('a1', '192.0.2.1')");
		ResultSet rs = c.createStatement().executeQuery("SELECT name FROM audit");
		assertTrue(rs.next());
		assertEquals("a1", rs.getString(1));
		ui.releaseConnection();
		// releaseConnection closes the connection that getConnection handed out.
		assertTrue(c.isClosed());
		// a wrong password: no connection, and the driver's error is told
		register("standin.SqlServerDriver", "tables", "sa", "wrong");
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// System.out is swapped so that what EgDBConnectUI prints can be captured. The finally
		// block restores it so later output still reaches the console.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			assertNull(new EgDBConnectUI().getConnection());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("EgDbConnection: "), printed.toString());

		// A wrong password makes table creation FALSE. Trigger creation then also records FALSE,
		// even with the right password on its command line.
		t.run("EgTableCreation", login("-user", "sa", "wrong", dir));
		assertEquals("FALSE", t.ini("eg_setup.ini", "CHECK TABLE CREATE", "Creation"));
		t.run("EgCreateTrigger", login("-user", "sa", "pw", dir));
		assertEquals("FALSE", t.ini("eg_setup.ini", "TRIGGER CREATE", "Creation"));
		// '-usr' is not a known flag, so the tool prints its usage text.
		assertTrue(t.run("EgTableCreation", login("-usr", "sa", "pw", dir)).contains("Usage java EgTableCreation"));
	}
}
