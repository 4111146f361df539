/*
 * Opens the same CustomApps.db file as BarCodeDbHelper, at the version in
 * DatabaseConfig.databaseVersion, and on creation builds NotesTable, VoiceRecords and
 * BarCodeRecords, so whichever helper opens the file first creates all three tables. On an upgrade
 * only NotesTable is dropped and rebuilt, and the other tables keep their rows.
 */
package obneren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotesDbHelper extends SQLiteOpenHelper {

	private String tag = "NotesDbHelper";

	private static NotesDbHelper instance;

	public NotesDbHelper(Context context) {
		super(context, "CustomApps.db", null,
				DatabaseConfig.databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// NotesTable alone has no IF NOT EXISTS, so this needs the table gone, as on a new file or
		// after onUpgrade drops it; the other two statements accept tables that already exist.
		String strQuery = "CREATE TABLE NotesTable"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "notes_id text ,"
				+ "notes_time text ,"
				+ "notes_title text ,"
				+ "notes_notes text "
				+ ")";
		Log.d(tag, "SQL Create Query : " + strQuery);
		db.execSQL(strQuery);
		strQuery = "CREATE TABLE IF NOT EXISTS VoiceRecords"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "voice_record_id text ,"
				+ "voice_record_name text ,"
				+ "voice_record_path text ,"
				+ "voice_record_time text ,"
				+ "voice_record_duration text "
				+ ")";
		db.execSQL(strQuery);
		strQuery = "CREATE TABLE IF NOT EXISTS BarCodeRecords"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "barcode_record_id text ,"
				+ "barcode_result text ,"
				+ "barcode_time text " + ")";
		db.execSQL(strQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS NotesTable");
		
			onCreate(db);
			
			db.setVersion(newVersion);
			
	    }
		
	}

}
