package com.eg;

/** The database update of the manager's first start: the SQL Server version and edition. */
public class EgStartDbThread extends Thread
{
	public boolean done = false;
	public boolean dontInterrupt = false;

	public EgStartDbThread()
	{
		setDaemon(true);
		start();
	}

	public void run()
	{
		dontInterrupt = true;
		new EgStartManager().setMsSqlVersion();
		dontInterrupt = false;
		done = true;
	}
}
