/*
 * Static helpers that turn date and time strings into display text; on failure each prints the
 * stack trace.
 */
package br.com.obnelia.carnauol.webservices;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UtilDate {
	// Returns the Portuguese weekday name followed by the long-form date.
	public static String getConvertedDate(String dt){
		String dt1 = "";
		try {
			// Dashes become slashes for the deprecated Date(String) parser, so 2014-03-04 is read
			// as 2014/03/04; a failure returns "".
			dt=dt.replaceAll("-", "/");
			Date date=new Date(dt);
			
			Locale portiguse = new Locale("pt","PT");
			
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, portiguse);
			String dateOutput = df.format(date);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime( date );
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of getWeekdays().
			int i = cal.get(Calendar.DAY_OF_WEEK);
			System.out.println("--"+new DateFormatSymbols(portiguse).getWeekdays()[i]);
			dt1 = new DateFormatSymbols(portiguse).getWeekdays()[i]+", "+dateOutput;
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return dt1;
	}

	public static String formatTime (String time)
	{
		String oldTime = time;
		try
		{
			// SS means milliseconds here: 14:30:00 parses, becomes 14:30, then 14h30.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:SS");
			Date d = formatter.parse(time);
			formatter = new SimpleDateFormat("HH:mm");
			oldTime = formatter.format(d);

			if (time.contains(":")) {
				oldTime = oldTime.replace(":", "h");
			}
		} 
		
		catch(Exception e)
		{
			e.printStackTrace();
			// An input that won't parse, such as 14:30, comes back with each colon replaced:
			// 14h30.
			if (time.contains(":")) {
				oldTime = oldTime.replace(":", "h");
			}
		}
		return oldTime;
	}
}
