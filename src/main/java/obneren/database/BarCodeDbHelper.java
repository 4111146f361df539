/*
 * Opens the file CustomApps.db, also used by NotesDbHelper, at the version in DatabaseVersion, and
 * on first creation builds BarCodeRecords, NotesTable and VoiceRecords, so one open creates the
 * whole schema. On an upgrade only BarCodeRecords is dropped and rebuilt; the other two tables
 * keep their rows.
 */
package obneren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BarCodeDbHelper extends SQLiteOpenHelper
{

	private String tag = "BarCodeDbHelper";

	public BarCodeDbHelper(Context context) {
		super(context, "CustomApps.db", null,
				DatabaseVersion.version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Only this statement lacks IF NOT EXISTS, so it needs BarCodeRecords absent, as on a new
		// file or right after onUpgrade drops it.
		String strQuery = "CREATE TABLE BarCodeRecords"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "barcode_record_id text ,"
				+ "barcode_result text ,"
				+ "barcode_time text " + ")";
		Log.d(tag, "SQL Create Query : " + strQuery);
		db.execSQL(strQuery);
		strQuery = "CREATE TABLE IF NOT EXISTS NotesTable"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "notes_id text ,"
				+ "notes_time text ,"
				+ "notes_title text ,"
				+ "notes_notes text "
				+ ")";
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
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS BarCodeRecords");
		
			onCreate(db);
			
			db.setVersion(newVersion);
			
	    }
		
	}

}
