/*
 * Turns timestamp strings of the form yyyy-MM-dd HH:mm:ss followed by a numeric zone such as
 * +0000, or Date objects, into display text: a clock time with date, a MM/dd/yyyy date, a short
 * month-day label, or a compact age such as 5m or 3d. Some methods also accept the string without
 * the zone. Each method builds its own SimpleDateFormat, so no formatter state is shared between
 * calls or threads. Parse failures are swallowed and give an empty string, except in
 * isGreaterThanNow, which treats them as true.
 */
package com.beltavia.leap2.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String getTimeString(String input)
	{
		if (input == null)
		{
			return "";
		}
		if (input.length() < 1)
		{
			return "";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		if (input == "")
		{
			return "";
		}
		
		Date myDate = null;
		try
		{
			// Only the zoned form is accepted here; a string without the zone throws, leaves
			// myDate null and the method returns an empty string.
			myDate = format.parse(input);
		}
		catch (Exception e)
		{
			
		}
		
		if (myDate != null)
		{
			// Formats in the device's default zone and locale, e.g. a time of 17:05 prints as 5:05
			// PM followed by the day, the month abbreviation and a two-digit year.
			SimpleDateFormat date_format = new SimpleDateFormat("h:mm a - dd MMM yy");
			return date_format.format(myDate);
		}
		
		return "";
		
	}
	
	public static String getTimeDeltaString(String input)
	{
		if (input == null)
		{
			return "";
		}
		if (input.length() < 1)
		{
			return "";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		if (input == "")
		{
			return "";
		}
		
		Date myDate = null;
		try
		{
			myDate = format.parse(input);
		}
		catch (Exception e)
		{
			
		}
		
		Date nowDate = new Date();
		
		if (myDate != null && nowDate != null)
		{
			// Whole seconds since the timestamp; a future timestamp gives a negative delta, which
			// falls through every test to the seconds branch, e.g. -30s.
			long diff = nowDate.getTime() - myDate.getTime();
			long delta = diff / 1000;

			// 604799 is one second short of seven days, so anything a week old or more shows as a
			// month-day label instead of an age. Example: 90000 s fails this test but exceeds
			// 86399, giving 90000 / 86400 = 1, so 1d.
			if (delta > 604799)
			{
				// Reparses the original string, and that method also accepts the zoneless form.
				return getShortDateString(input);
			}
			else if (delta > 86399)
			{
				int retvalue = (int) delta / 86400;
				return "" + retvalue + "d";
			}
			else if (delta > 3599)
			{
				int retvalue = (int) delta / 3600;
				return "" + retvalue + "h";
			}
			else if (delta > 59)
			{
				int retvalue = (int) delta / 60;
				return "" + retvalue + "m";
			}
			else
			{
				return "" + delta + "s";
			}
		}

		return "";		
	}
	
	/**
	 * Same thresholds and output as the string overload, but starts from an already parsed Date;
	 * null gives an empty string.
	 */
	public static String getTimeDeltaString(Date myDate)
	{		
		Date nowDate = new Date();
		
		if (myDate != null && nowDate != null)
		{
			long diff = nowDate.getTime() - myDate.getTime();
			long delta = diff / 1000;

			if (delta > 604799)
			{
				return getShortDateString(myDate);
			}
			else if (delta > 86399)
			{
				int retvalue = (int) delta / 86400;
				return "" + retvalue + "d";
			}
			else if (delta > 3599)
			{
				int retvalue = (int) delta / 3600;
				return "" + retvalue + "h";
			}
			else if (delta > 59)
			{
				int retvalue = (int) delta / 60;
				return "" + retvalue + "m";
			}
			else
			{
				return "" + delta + "s";
			}
		}

		return "";		
	}
	
	public static String getDateString(String input)
	{
		if (input == null)
		{
			return "";
		}
		if (input.length() < 1)
		{
			return "";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		if (input == "")
		{
			return "";
		}
		
		Date myDate = null;
		try
		{
			myDate = format.parse(input);
		}
		catch (Exception e)
		{
			
		}
		
		// Falls back to the zoneless pattern, which is read in the device's default time zone.
		if (myDate == null)
		{
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				myDate = format.parse(input);
			}
			catch (Exception e)
			{
				
			}
		}
		
		if (myDate != null)
		{
			SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
			return date_format.format(myDate);
		}
		
		return "";
				
	}
	
	public static String getShortDateString(String input)
	{
		if (input == null)
		{
			return "";
		}
		if (input.length() < 1)
		{
			return "";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		if (input == "")
		{
			return "";
		}
		
		Date myDate = null;
		try
		{
			myDate = format.parse(input);
		}
		catch (Exception e)
		{
			
		}
		
		if (myDate == null)
		{
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				myDate = format.parse(input);
			}
			catch (Exception e)
			{
				
			}
		}
		
		if (myDate != null)
		{
			// Month abbreviation then two-digit day, e.g. Mar 04, in the default locale.
			SimpleDateFormat date_format = new SimpleDateFormat("MMM dd");
			return date_format.format(myDate);
		}
		
		return "";
				
	}
	
	public static String getShortDateString(Date myDate)
	{
		
		if (myDate != null)
		{
			SimpleDateFormat date_format = new SimpleDateFormat("MMM dd");
			return date_format.format(myDate);
		}
		
		return "";
				
	}
	
	/**
	 * Returns true when the current time is after the parsed timestamp and also when the input
	 * cannot be parsed; only null or empty input, or a timestamp at or after now, returns false.
	 */
	public static boolean isGreaterThanNow(String input)
	{
		if (input == null)
		{
			return false;
		}
		if (input.length() < 1)
		{
			return false;
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		if (input == "")
		{
			return true;
		}
		
		Date myDate = null;
		try
		{
			myDate = format.parse(input);
		}
		catch (Exception e)
		{
			
		}
		
		if (myDate == null)
		{
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				myDate = format.parse(input);
			}
			catch (Exception e)
			{
				
			}
		}
		
		if (myDate != null)
		{
			Date nowDate = null;
			try
			{
				nowDate = new Date(System.currentTimeMillis());
			}
			catch (Exception e)
			{
				
			}
			
			if (nowDate == null)
			{
				return true;
			}

			if (nowDate.after(myDate) == true)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		return true;
	}
	
}
