package com.eg;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Runs the table SQL files of a folder: every .sql file whose name does not hold "trigger", in
 * name order, split into statements at each ';'.
 */
public class EgTableCreation extends EgConfigInfo
{
	public static IniFile iniFile;
	String host, port, sid, user, password, dir;

	/** -host h -port p -sid s -user u -password pw -dir d */
	public EgTableCreation(String[] args)
	{
		host = args[1];
		port = args[3];
		sid = args[5];
		user = args[7];
		password = args[9];
		dir = args[11];
		iniFile = new IniFile(getSetupFile(), true);
	}

	/** The .sql files of dir, the trigger files or the others, in name order. */
	File[] sqlFiles(boolean triggers)
	{
		File[] files = new File(dir).listFiles((d, name) -> name.toLowerCase().endsWith(".sql")
			&& name.toLowerCase().contains("trigger") == triggers);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** Runs the statements, the text between separators, of each file; "TRUE" when all ran. */
	String run(File[] files, String separator)
	{
		IniFile db = new IniFile(getDbFile());
		try {
			Class.forName(db.getValue("DB_PROPERTIES", "sql.driver"));
			try (Connection conn = DriverManager.getConnection(db.getValue("DB_PROPERTIES", "sql.url"), user, password);
				 Statement stmt = conn.createStatement()) {
				for (File file : files)
					for (String sql : new String(Files.readAllBytes(file.toPath())).split(separator))
						if (sql.trim().length() > 0)
							stmt.execute(sql.trim());
			}
			return "TRUE";
		} catch (Exception e) {
			System.out.println("ERROR " + e);
			return "FALSE";
		}
	}

	public String createTables()
	{
		return run(sqlFiles(false), ";");
	}
}
