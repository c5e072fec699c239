/*
 * Stand-in for SQL Server, for the tools' jdbc:jtds:sqlserver://host[:port]/db[;...] URLs on a
 * machine that has no SQL Server. eg_db.ini's sql.driver names this class instead of jTDS's.
 * Each database is an H2 database under the folder that the system property sqlserver.dir names.
 * master is made at the first connection, with that login; any other database only by CREATE
 * DATABASE. Logins are H2's users. ALTER DATABASE ... SET RECOVERY, select @@version and
 * SERVERPROPERTY('Edition') are answered here; all other SQL goes to H2 in MSSQLServer mode.
 */
package standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerDriver implements Driver {
	private static final String PREFIX = "jdbc:jtds:sqlserver://";
	private static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\s+database\\s+(\"(?:[^\"]|\"\")+\"|\\[[^\\]]+\\]|[^\\s;]+).*");
	private static final Pattern RECOVERY = Pattern.compile("(?is)\\s*alter\\s+database\\s+.*\\s+set\\s+recovery\\s+.*");
	private static final Pattern VERSION = Pattern.compile("(?is)\\s*select\\s+@@version\\s*");
	private static final Pattern EDITION = Pattern.compile("(?is)\\s*select\\s+serverproperty\\s*\\(\\s*'edition'\\s*\\)(\\s+as\\s+(\\w+))?\\s*");

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	private static String h2Url(String db) {
		File dir = new File(System.getProperty("sqlserver.dir", "sqlserver"), db);
		return "jdbc:h2:file:" + dir.getAbsolutePath() + ";MODE=MSSQLServer";
	}

	private static boolean exists(String db) {
		return new File(System.getProperty("sqlserver.dir", "sqlserver"), db + ".mv.db").exists();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String rest = url.substring(PREFIX.length()).split(";")[0];
		String db = rest.indexOf('/') < 0 ? "master" : rest.substring(rest.indexOf('/') + 1);
		String user = info.getProperty("user", ""), password = info.getProperty("password", "");
		if (!db.equals("master") && !exists(db))
			throw new SQLException("Cannot open database \"" + db + "\" requested by the login. The login failed.");
		Connection h2 = DriverManager.getConnection(h2Url(db) + (db.equals("master") ? "" : ";IFEXISTS=TRUE"), user, password);
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			Object result = call(h2, method, args);
			if (!method.getName().equals("createStatement"))
				return result;
			Statement st = (Statement) result;
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Statement.class}, (p, m, a) -> {
				String sql = a != null && a.length == 1 && a[0] instanceof String ? (String) a[0] : null;
				if (sql == null || !m.getName().startsWith("execute"))
					return call(st, m, a);
				Matcher create = CREATE.matcher(sql);
				if (create.matches())
					return createDatabase(create.group(1), user, password, m.getName());
				// ALTER DATABASE ... SET RECOVERY is answered here without running anything, so
				// nothing about the database changes, unlike SQL Server, which would switch its
				// recovery model.
				if (RECOVERY.matcher(sql).matches())
					return m.getName().equals("execute") ? (Object) false : (Object) 0;
				Matcher edition = EDITION.matcher(sql);
				// select @@version and SERVERPROPERTY('Edition') become fixed strings, unlike SQL
				// Server, which reports its own build and edition.
				if (VERSION.matcher(sql).matches())
					a = new Object[] {"SELECT 'Microsoft SQL Server 2019 (RTM) - 15.0.2000.5 (X64) (H2 stand-in)'"};
				else if (edition.matches())
					a = new Object[] {"SELECT 'Developer Edition (64-bit)' AS " + (edition.group(2) == null ? "Edition" : edition.group(2))};
				return call(st, m, a);
			});
		});
	}

	private static Object createDatabase(String name, String user, String password, String method) throws SQLException {
		if (name.startsWith("\"") || name.startsWith("["))
			name = name.substring(1, name.length() - 1).replace("\"\"", "\"");
		if (exists(name))
			throw new SQLException("Database '" + name + "' already exists.,Choose a different database name.");
		DriverManager.getConnection(h2Url(name), user, password).close();
		return method.equals("execute") ? (Object) false : (Object) 0;
	}

	private static Object call(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getLogger("standin");
	}
}
