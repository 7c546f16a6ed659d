package br.com.obnelia.carnauol.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads the events of the device calendar.
 */
public class CalendarUtility {

	private static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");

	/**
	 * Id and title of every calendar event; empty when the calendar cannot be read.
	 */
	public static ArrayList<CalendarEvent> readCalendarEvent(Context context) {
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(EVENTS_URI,
					new String[] { CalendarContract.Events._ID, CalendarContract.Events.TITLE },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				events.add(new CalendarEvent(cursor.getString(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			Log.e("CalendarUtility", "cannot read the calendar", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return events;
	}
}
