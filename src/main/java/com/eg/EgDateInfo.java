package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EgDateInfo
{
	/** The current date and time; with millis set, to the millisecond. */
	public String egetDate(boolean millis)
	{
		return new SimpleDateFormat(millis ? "dd/MM/yyyy HH:mm:ss.SSS" : "dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
