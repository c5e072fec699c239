package egurkha;

import com.eg.EgDbConnection;

import java.sql.Connection;

/** The manager's database connection, made from eg_db.ini by com.eg.EgDbConnection. */
public class EgDBConnectUI
{
	private Connection conn;

	public Connection getConnection()
	{
		conn = new EgDbConnection().conn;
		return conn;
	}

	public void releaseConnection()
	{
		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
		}
		conn = null;
	}
}
