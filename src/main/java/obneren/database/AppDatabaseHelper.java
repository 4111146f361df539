/*
 * Defines the schema of CustomApps.db, which has three tables (voice records, notes and barcode
 * results), each with an autoincrement _id and text columns. The version comes from
 * DatabaseConfig, so raising it there makes the framework call onUpgrade, which rebuilds only the
 * voice table.
 */
package obneren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	private String logTag = "VoiceRecordDbHelper";

	public AppDatabaseHelper(Context context) {

		super(context, "CustomApps.db", null, DatabaseConfig.databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String voiceRecordQuery = "CREATE TABLE VoiceRecords("
				+ "_id INTEGER PRIMARY KEY autoincrement,"
				+ "voice_record_id text ,"
				+ "voice_record_name text ,"
				+ "voice_record_path text ,"
				+ "voice_record_time text ,"
				+ "voice_record_duration text )";
		Log.d(logTag,"SQL Create Query : "+voiceRecordQuery);
		db.execSQL(voiceRecordQuery);
		// IF NOT EXISTS lets onCreate run again from onUpgrade without failing, because only
		// VoiceRecords is dropped there and the notes and barcode tables keep their rows.
		String noteTable = "CREATE TABLE IF NOT EXISTS NotesTable("
				+ "_id INTEGER PRIMARY KEY autoincrement,"
				+ "notes_id text ,"
				+ "notes_time text ,"
				+ "notes_title text ,"
				+ "notes_notes text )";
		db.execSQL(noteTable);
		String barcode = "CREATE TABLE IF NOT EXISTS BarCodeRecords("
				+ "_id INTEGER PRIMARY KEY autoincrement,"
				+ "barcode_record_id text ,"
				+ "barcode_result text ,"
				+ "barcode_time text )";
		db.execSQL(barcode);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {

			db.execSQL("DROP TABLE IF EXISTS VoiceRecords");

			onCreate(db);

			db.setVersion(newVersion);
		}
	}
}
