package br.com.obnelia.carnauol.blocos.database.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Creates and opens the app's database, which holds the table EVVOU (the "Eu vou" list).
 */
public class DatabaseUtils extends SQLiteOpenHelper {

	private static final String DB_NAME = "carnauol.db";
	private static final int DB_VERSION = 1;

	private static DatabaseUtils instance;
	private static SQLiteDatabase database;

	public DatabaseUtils(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DataBaseOperationSupport reads columns by position, so this order matters
		db.execSQL("CREATE TABLE IF NOT EXISTS EVVOU ("
				+ "_CHILD_ID INTEGER PRIMARY KEY AUTOINCREMENT, DATEREAL TEXT, IDBLOCOSE TEXT, "
				+ "ADDRESS TEXT, DATE TEXT, TIME TEXT, INFO TEXT, NAME TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Makes the database file and its table if they are not there yet.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (RuntimeException e) {
			throw new IOException("cannot create database", e);
		}
	}

	/**
	 * The open writable database (opened again after closedatabase()).
	 */
	public static synchronized SQLiteDatabase openDataBase() {
		if (database == null || !database.isOpen())
			database = instance.getWritableDatabase();
		return database;
	}

	public static synchronized void closedatabase() {
		if (database != null && database.isOpen())
			database.close();
		database = null;
	}
}
