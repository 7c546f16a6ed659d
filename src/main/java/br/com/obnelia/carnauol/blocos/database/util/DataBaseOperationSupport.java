/*
 * Reads and writes rows of the EVVOU SQLite table through handles obtained from DatabaseUtils. The
 * constructor asks DatabaseUtils to create the database and opens it once. Each method then opens
 * it again, runs its insert, query or delete, and closes it through DatabaseUtils.closedatabase().
 * The cursor, the row count and the handle are fields shared by all the methods, so two calls
 * running at once on one instance overwrite each other's state. The query methods print and
 * swallow exceptions and return the list built so far, while insert and delete let exceptions
 * propagate.
 */
package br.com.obnelia.carnauol.blocos.database.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.obnelia.carnauol.blocos.ItemBlocose;

import java.util.ArrayList;
import java.util.List;

/*
 * Class help for database operations
 */

public class DataBaseOperationSupport {

	Cursor cur = null;
	/**
	 * Holds the row count of the most recent query and is kept between calls.
	 */
	int len = 0;
	DatabaseUtils dbhelper;
	SQLiteDatabase db;

	public DataBaseOperationSupport(Context context) {

		dbhelper = new DatabaseUtils(context);

		try {

			// Exceptions from creating or opening the database are printed and swallowed, so
			// construction always succeeds; the methods open their own handle anyway.
			dbhelper.createDataBase();
			db = DatabaseUtils.openDataBase();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Insert a record in table EVVOU
	public void insertRecordInToEVVOU(String datereal, String idblocoe,
			String address, String date, String time, String info, String name) {

		db = DatabaseUtils.openDataBase();
		ContentValues cv = new ContentValues();
		cv.put("DATEREAL", datereal);
		cv.put("IDBLOCOSE", idblocoe);
		cv.put("ADDRESS", address);
		cv.put("DATE", date);
		cv.put("TIME", time);
		cv.put("INFO", info);
		cv.put("NAME", name);
		// The return value of insert is ignored, so a failed insert is not reported to the caller.
		db.insert("EVVOU", null, cv);
		DatabaseUtils.closedatabase();
	}

	// select all record from table EVVOU, sorted by date
	public List<ItemBlocose> getAllRecordEVVOUData() {

		List<ItemBlocose> arrayOfListItems = new ArrayList<ItemBlocose>();

		try {

			db = DatabaseUtils.openDataBase();
			// DATE(DATEREAL) sorts rows by the date SQLite parses from DATEREAL.
			cur = db.rawQuery("select * from EVVOU  "
					+ "ORDER BY DATE(DATEREAL) ASC", null);
			len = cur.getCount();
			if (len < 1) {
				cur.close();
				DatabaseUtils.closedatabase();
			}

			// fetching data through cursor from database
			cur.moveToNext();

			for (int i = 0; i < len; i++) {

				ItemBlocose item = new ItemBlocose();

				item.setDate(cur.getString(cur.getColumnIndex("DATEREAL")));
				
				item.setLocaleDate(cur.getString(cur.getColumnIndex("DATE")));
				// These positional indexes depend on the table's column order. Index 2 is also
				// read as the id by getAllEVVOUIdFromEVVOUProfiles, so reordering the columns
				// changes both methods.
				item.setId(cur.getString(2));
				item.setAddress(cur.getString(3));
				// This second setDate call, with column 4, replaces the DATEREAL value set above.
				item.setDate(cur.getString(4));
				item.setTime(cur.getString(5));
				item.setDescription(cur.getString(6));
				item.setName(cur.getString(7));

				arrayOfListItems.add(item);
				cur.moveToNext();

			}

			cur.close();
			DatabaseUtils.closedatabase();

			return arrayOfListItems;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");

		}
		return arrayOfListItems;
	}

	// get all the ids from table
	public List<String> getAllEVVOUIdFromEVVOUProfiles() {

		List<String> allChildId = new ArrayList<String>();
		try {

			db = DatabaseUtils.openDataBase();
			cur = db.rawQuery("select * from EVVOU", null);
			len = cur.getCount();
			if (len < 1) {
				cur.close();
				DatabaseUtils.closedatabase();
			}

			// fetching data through cursor from database
			cur.moveToNext();

			for (int i = 0; i < len; i++) {

				// Column 2 is taken as the bloco id for each row.
				allChildId.add(cur.getString(2));
				cur.moveToNext();

			}

			cur.close();
			DatabaseUtils.closedatabase();

			return allChildId;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");

		}
		return allChildId;
	}

	// count the rows in table EVVOU
	public int getRowInEVVOUProfiles() {

		try {

			db = DatabaseUtils.openDataBase();
			cur = db.rawQuery("select * from EVVOU", null);
			len = cur.getCount();
			if (len < 1) {
				cur.close();
				DatabaseUtils.closedatabase();
			}

			cur.close();
			DatabaseUtils.closedatabase();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");

		}
		// Returns the shared len field; if the query throws, the value from an earlier call on
		// this instance is returned instead.
		return len;
	}

	// delete a single row from database
	public void deleteRowFromEVVOUProfile(String id) {

		System.out.println("iNSIDE DLETE ID=" + id);

		db = DatabaseUtils.openDataBase();
		// A null id skips the delete, but the database is still opened and closed.
		if (id != null) {
			db.delete("EVVOU", "IDBLOCOSE=?", new String[] { id });
		}
		DatabaseUtils.closedatabase();
	}

	// select one record on the basis of row id
	public List<String> selectOneEVVOURecordFromChildProfile(int id) {

		List<String> oneChildRecord = new ArrayList<String>();

		try {

			db = DatabaseUtils.openDataBase();
			cur = db.rawQuery("select * from EVVOU where _CHILD_ID="
					+ id, null);
			len = cur.getCount();
			if (len < 1) {
				cur.close();
				DatabaseUtils.closedatabase();
			}
			// fetching data through cursor from database
			cur.moveToNext();

			for (int i = 0; i < len; i++) {

				
				// Collects columns 1 to 5 of each matching row into one flat list, so two matching
				// rows yield ten strings.
				oneChildRecord.add(cur.getString(1));
				oneChildRecord.add(cur.getString(2));
				oneChildRecord.add(cur.getString(3));
				oneChildRecord.add(cur.getString(4));
				oneChildRecord.add(cur.getString(5));
				cur.moveToNext();
			}
			cur.close();
			DatabaseUtils.closedatabase();
			return oneChildRecord;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");
			System.out.println("One child Record=" + oneChildRecord);

		}
		return oneChildRecord;
	}
	
}
