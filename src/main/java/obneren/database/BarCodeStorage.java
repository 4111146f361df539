/*
 * Reads and writes barcode records in the BarCodeRecords table through BarCodeDbHelper, keeping
 * them in a list that getAll fills from the table on its first call and returns unchanged on later
 * calls. insert first makes sure that list exists, then writes the row and appends the record to
 * the list only when the write succeeded. Each operation opens the database into the shared field
 * and closes it in a finally block, so no connection stays open between calls.
 */
package obneren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import obneren.model.BarCodeRecord;
import obneren.util.Logger;

import java.util.ArrayList;

public class BarCodeStorage {
	private BarCodeDbHelper helper = null;
	private String tag = "SecureBarCodes";
	private SQLiteDatabase database = null;
	private ArrayList<BarCodeRecord> barcodes;

	public BarCodeStorage(Context context) {
		barcodes = null;
		helper = new BarCodeDbHelper(context);
	}

	private void openWritableDatabase() {
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			Logger.debug(tag, "Open exception :" + e);
		}
	}

	public ArrayList<BarCodeRecord> getAll() {
		if (barcodes == null) {
			// The list is assigned before reading, so a read that throws still leaves a non-null,
			// possibly partial list, and later calls return it without going back to the table.
			barcodes = new ArrayList<BarCodeRecord>();
			try {
				openWritableDatabase();
				database.beginTransaction();
				Cursor cursor = database.query(
						"BarCodeRecords", null, null, null, null,
						null, null);
				if (cursor != null) {
					// moveToNext followed by isAfterLast walks every row; on an empty table the
					// first move already passes the end, so the list stays empty.
					while (true) {
						cursor.moveToNext();
						if (cursor.isAfterLast())
							break;

						String barCodeId = cursor
								.getString(cursor
										.getColumnIndex("barcode_record_id"));
						String time = cursor
								.getString(cursor
										.getColumnIndex("barcode_time"));
						String result = cursor
								.getString(cursor
										.getColumnIndex("barcode_result"));

						BarCodeRecord barcode = new BarCodeRecord(barCodeId, time,
								result);
						barcodes.add(barcode);
					}
					cursor.close();
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			} catch (Exception excep) {
				Logger.debug(tag, "getAll Exception :" + excep);
			} finally {
				if (database != null)
					database.close();
			}
		}
		return barcodes;
	}
	
		public void insert(BarCodeRecord barcode) {
		// If there is no cache yet, it is read from the table, so it holds the stored records too.
		if (barcodes == null) {
			getAll();
		}
		long value = 0;
		try {
			openWritableDatabase();
			database.beginTransaction();

			ContentValues cValues = new ContentValues();
			cValues.put("barcode_record_id",
					barcode.getRecordId());
			cValues.put("barcode_time", barcode.getTime());
			cValues.put("barcode_result", barcode.getResult());

			value = database.insert("BarCodeRecords", null,
					cValues);

			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception ex) {
			Logger.debug(tag, "storeNote Exception :" + ex);
		} finally {
			if (database != null)
				database.close();
		}
		// The record is added to the cache only when stored. value holds the new row id, -1 from
		// insert on failure, or 0 if an exception came first.
		if (value > 0)
			barcodes.add(barcode);
		Logger.debug(tag, "insert value :" + value);
	}

}
