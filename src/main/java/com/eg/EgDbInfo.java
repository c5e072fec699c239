package com.eg;

import java.sql.Connection;
import java.sql.Statement;

/** The database settings of eg_db.ini's [DB_PROPERTIES], as EgRegisterDb writes them. */
public class EgDbInfo
{
	public static boolean isSqlAdapter = false;
	private IniFile ini;

	/** who: "manager", or the ini's file name. */
	public EgDbInfo(String who)
	{
		ini = new IniFile(new EgConfigInfo(who).getDbFile());
	}

	/** Reads DB_Server_Type of eg_db.ini: is the database SQL Server? */
	public static void checkDBType()
	{
		isSqlAdapter = "EgMsSqlAdapter".equalsIgnoreCase(new EgDbInfo("manager").get("DB_Server_Type"));
	}

	private String get(String key)
	{
		String value = ini.getValue("DB_PROPERTIES", key);
		return value == null ? "" : value;
	}

	public String getDbDrivers()
	{
		return get("drivers");
	}

	public String getDriverForDb(String type)
	{
		return get(type + ".driver");
	}

	public String getUrlForDb(String type)
	{
		return get(type + ".url");
	}

	public String getUserForDb(String type)
	{
		return get(type + ".user");
	}

	public String getPasswdForDb(String type)
	{
		return EgCrypt.decrypt(get(type + ".password"));
	}

	public String getNtlmV2ForDb(String type)
	{
		return ini.getValue("DB_PROPERTIES", type + ".ntlmv2");
	}

	public boolean isPartitionFlagEnabled()
	{
		return "true".equalsIgnoreCase(get("PartitionFlag"));
	}

	/** From the MsSqlDatabaseEdition that EgStartManager.setMsSqlVersion writes. */
	public boolean isMsSqlEnterpriseEdition()
	{
		return get("MsSqlDatabaseEdition").startsWith("Enterprise");
	}

	/** Puts the test table on the partition scheme of its measurement times. */
	public void createPartitionforTestTableInDb(String table, Connection con)
	{
		try (Statement st = con.createStatement()) {
			st.executeUpdate("CREATE CLUSTERED INDEX " + table + "_PART ON " + table + " (msmt_time) ON eg_partition_scheme(msmt_time)");
		} catch (Exception e) {
			System.out.println("Partition of " + table + " failed: " + e);
		}
	}
}
