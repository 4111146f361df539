/*
 * Reads and writes rows of the VoiceRecords table and mirrors them in an in-memory list of
 * NoteItem. getAllRecords fills that list from the table once, and later calls return it without a
 * query. insertRecord and deleteRecord change the table and then the list. Each method that
 * touches the table opens the shared database field and closes it in a finally block.
 */
package obneren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import obneren.util.Logger;

import java.util.ArrayList;

public class VoiceRecordStore
{
    private AppDatabaseHelper dbHelper;
    private String logTag = "SecureVoiceRecords";
    /**
     * Each open call overwrites this field. It is null only if no open has succeeded yet, which is
     * why every finally checks it before closing.
     */
    private SQLiteDatabase database = null;
    // Cached records, kept in sync on insert and delete
    private ArrayList<obneren.model.NoteItem> records = null;

    public VoiceRecordStore(Context context)
    {
        dbHelper = new AppDatabaseHelper(context);
    }

    /**
     * A failure is logged and swallowed, leaving database unchanged. The caller's next call on it
     * then throws inside the caller's own catch.
     */
    private void openWritableDatabase()
    {
        try
        {
            database = dbHelper.getWritableDatabase();
        }
        catch (Exception e)
        {
            Log.d(logTag, "open Exception :" + e);
        }
    }

    /**
     * Works like openWritableDatabase, but a failure is not logged.
     */
    private void openReadableDatabase()
    {
        try
        {
            database = dbHelper.getReadableDatabase();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the row id from insert, or 0 if an exception is thrown first. A stored item is
     * appended to the cache, which is read from the table here if it was null.
     */
    public long insertRecord(obneren.model.NoteItem voiceRecord)
    {
        // Loading the cache first means the new item is appended after all stored rows.
        // getAllRecords assigns the list before its try, so records is non-null here even if that
        // read failed.
        if (records == null)
        {
            getAllRecords();
        }

        // Stays 0 if an exception is thrown before insert returns. insert itself yields -1 when
        // the row is not written.
        long result = 0;

        try
        {
            openWritableDatabase();

            database.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("voice_record_id", voiceRecord.getId());
            cv.put("voice_record_name", voiceRecord.getName());
            cv.put("voice_record_time", voiceRecord.getTime());
            cv.put("voice_record_path", voiceRecord.getPath());
            cv.put("voice_record_duration", voiceRecord.getDuration());

            result = database.insert("VoiceRecords", null, cv);

            database.setTransactionSuccessful();
            database.endTransaction();

            // Only a stored row is cached, so the list matches the table. A -1 result is still
            // returned.
            if (result != -1)
                records.add(voiceRecord);
        }
        catch (Exception e)
        {
            Log.d(logTag, "store Exception :" + e);
        }
        finally
        {
            if (database != null)
                database.close();
        }

        Log.d(logTag, "insert :" + result);

        return result;

    }

    /**
     * Queries the table, not the cache, and builds a NoteItem from the first matching row in the
     * constructor order id, time, path, name, duration. Returns null when no row matches or on
     * error.
     */
    public obneren.model.NoteItem getRecordById(String id){
        try{
            openReadableDatabase();
            String selection = "voice_record_id = ?";
            String[] selectionArgs = {id};
            Cursor allCursor = database.query("VoiceRecords",null,selection,selectionArgs,null,null,null);
            if(allCursor == null){
                return null;
            }
            // moveToFirst is false when no row has this id, and the cursor is closed before
            // returning.
            if(!allCursor.moveToFirst()){
                allCursor.close();
                return null;
            }
            String recordId = allCursor.getString(allCursor
                    .getColumnIndex("voice_record_id"));
            String recordName = allCursor.getString(allCursor
                    .getColumnIndex("voice_record_name"));
            String recordTimeStamp = allCursor.getString(allCursor
                    .getColumnIndex("voice_record_time"));
            String recordPath = allCursor.getString(allCursor
                    .getColumnIndex("voice_record_path"));
            String recordDuration = allCursor.getString(allCursor
                    .getColumnIndex("voice_record_duration"));
            obneren.model.NoteItem noteItem = new obneren.model.NoteItem(recordId,recordTimeStamp,recordPath,recordName,recordDuration);
            allCursor.close();
            return noteItem;
        }catch (Exception e){
            Logger.error(logTag,"getVoice exp: "+e);
        }finally {
            if (database != null)
                database.close();
        }
        return null;
    }

    /**
     * The returned list is the cache itself, so changes a caller makes to it change what later
     * calls see.
     */
    public ArrayList<obneren.model.NoteItem> getAllRecords()
    {
        if (records == null)
        {
            // Assigned before the query, so a failed read still leaves an empty, non-null list,
            // and the table is not read again on later calls.
            records = new ArrayList();
            try
            {
                openWritableDatabase();
                database.beginTransaction();

                Cursor allCursor = database.query("VoiceRecords", null,
                        null, null, null, null, null);

                if (allCursor != null)
                {
                    // On an empty table isAfterLast is true at once, so the loop never runs and
                    // the list stays empty.
                    allCursor.moveToFirst();

                    while (!allCursor.isAfterLast())
                    {
                        String recordId = allCursor.getString(allCursor
                                .getColumnIndex("voice_record_id"));
                        String recordName = allCursor.getString(allCursor
                                .getColumnIndex("voice_record_name"));
                        String recordTimeStamp = allCursor.getString(allCursor
                                .getColumnIndex("voice_record_time"));
                        String recordPath = allCursor.getString(allCursor
                                .getColumnIndex("voice_record_path"));
                        String recordDuration = allCursor.getString(allCursor
                                .getColumnIndex("voice_record_duration"));


                        obneren.model.NoteItem voicerecord = new obneren.model.NoteItem(recordId,recordTimeStamp,recordPath,recordName,recordDuration);
                        records.add(voicerecord);
                        allCursor.moveToNext();
                    }

                    allCursor.close();
                    database.setTransactionSuccessful();
                    database.endTransaction();

                }
            }
            catch (Exception e)
            {
                Log.d(logTag, "getAll Exception : " + e);
            }
            finally
            {
                if (database != null)
                    database.close();
            }
        }
        return records;
    }

    /**
     * Deletes every table row with this id but removes only the first cached item with it. A null
     * cache is left alone, so the next getAllRecords reads the current table.
     */
    public void deleteRecord(String id)
    {
        try
        {
            openWritableDatabase();
            String whereInfo = "voice_record_id = ?";

            database.delete("VoiceRecords", whereInfo, new String[]{id});
            if (records != null)
            {
                for (obneren.model.NoteItem record : records)
                {
                    if (record.getId().equals(id))
                    {
                        records.remove(record);
                        // Leaving the loop right after remove stops the for-each from going on
                        // over a changed list, which would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (database != null)
                database.close();
        }
    }
}
