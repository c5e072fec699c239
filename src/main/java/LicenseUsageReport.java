/*
 * Prints a license usage report: the expiry date, then allowed against used counts for monitors,
 * OS agents and application agents, plus named or concurrent users under a user-based licence.
 * Allowed counts come from the static EgMemInfo fields filled from an EgMemCheck, and monitor
 * usage comes from MyUserBean. User usage is read from the latest Total row of a report table in
 * the database described by eg_db.ini.
 */
import com.eg.EgDbInfo;
import com.eg.EgMemCheck;
import com.eg.EgMemInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
   This class displays the license usage of our eg installation
   */
class LicenseUsageReport
{
	public static void main(String args[])
	{
		Date date = new Date();
		EgMemCheck mem = new EgMemCheck();
		EgMemInfo info = new EgMemInfo();
		// This must run before the EgMemInfo static fields are read below.
		EgMemInfo.setInfo(mem); //set installation information

		MyUserBean mbean = new MyUserBean();

	        //parsing for database information

        EgDbInfo dbs = new EgDbInfo("eg_db.ini");
        String dbdriver = dbs.getDbDrivers();
        String dburl = dbs.getUrlForDb("sql");
        String user = dbs.getUserForDb("sql");
        String passwd = dbs.getPasswdForDb("sql");

		System.out.println(date.toString());
		//expiry date of our installation
		System.out.println("--------------------------------------------------");
		// Multiplies by 1000 in long arithmetic to give the milliseconds Date expects, so a large
		// value cannot overflow int.
		System.out.println("Expiry Date : \t" + new Date(mem.ed1*1000L));
		// The report shows -1 when a user count is not queried or its query fails.
		int namedUsersUsed = -1;
		int concurUsersUsed = -1;
		int agentsAllowed = EgMemInfo.agents;
		int basicAgentsAllowed = EgMemInfo.basicAgents;
		int externalAgentsAllowed = EgMemInfo.externalAgents;
		int basicMonitorsUsed = mbean.getBasicMonitorsCount();
		int premiumMonitorsUsed = mbean.getPremiumMonitorsCount();
		int monitorsUsed = basicMonitorsUsed + premiumMonitorsUsed;
		int namedUsersAllowed = EgMemInfo.namedUsers;
		int concurUsersAllowed = EgMemInfo.concurUsers;
		// The licence is user based when either user limit is positive; a named-user limit takes
		// precedence over a concurrent one in both the query and the printout.
		boolean userbasedlicense = namedUsersAllowed > 0 || concurUsersAllowed > 0;
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		String query = null;
		if(userbasedlicense) {
			System.out.println("User Based License:YES");
			try {
				Class.forName(dbdriver); //load driver
				conn = DriverManager.getConnection(dburl, user, passwd); //connect to the database
				if (conn != null) 
				{
					if(namedUsersAllowed > 0)
					{
						// The subquery picks the newest measurement time, so only the latest Total
						// row is read. If there is no such row, next returns false, getInt fails
						// and the count stays -1.
						query = "select USERCOUNT from UserLicenseReport where component_type='Total' and msmt_time=(select max(msmt_time) from userlicensereport)";
						st = conn.createStatement();
						rs = st.executeQuery(query);
						try {
							rs.next();
							namedUsersUsed = rs.getInt("USERCOUNT");
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						// Concurrent users are read the same way, from the Total row of the latest
						// daily concurrent-user report.
						query = "select CONCUSERSCOUNT from ConcurrentUsersDailyReport where users='Total' and msmt_time=(select max(msmt_time) from ConcurrentUsersDailyReport)";
						st = conn.createStatement();
						rs = st.executeQuery(query);
						try {
							rs.next();
							concurUsersUsed = rs.getInt("CONCUSERSCOUNT");
						} catch(Exception e1) {
							e1.printStackTrace();
						}
					}
				}	
				conn.close();
			}catch (SQLException ee) {
				ee.printStackTrace();
			} catch (ClassNotFoundException ee) {
				ee.printStackTrace();
			}
		}
		else
		{
			System.out.println("User Based License:NO");
		}
		System.out.println("--------------------------------------------------");		
		System.out.println("License Usage");
		System.out.println("--------------------------------------------------");
		System.out.println("\t \t \t Allowed \t Used");
		System.out.println("Total Monitors    :\t" + agentsAllowed + "\t \t" + monitorsUsed);
		System.out.println("OS Agent          :\t" + basicAgentsAllowed + "\t \t" + basicMonitorsUsed);
		System.out.println("Application Agent :\t" + externalAgentsAllowed + "\t \t" + premiumMonitorsUsed);
		if(userbasedlicense) {
			if(namedUsersAllowed > 0)
			{
				System.out.println("Named User \t  :\t" + namedUsersAllowed + "\t \t" + namedUsersUsed);
			}
			else
			{
				System.out.println("Concurrent User   :\t" + concurUsersAllowed + "\t \t" + concurUsersUsed);
			}
		}
		System.out.println("--------------------------------------------------");
		System.out.println("--------------------------------------------------");

	}
}
