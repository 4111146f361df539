/*
 * Stores notes in NotesTable through NotesDbHelper. findNote reads one note by notes_id; getAll
 * loads every row into a list on its first call and returns that list afterwards; insert appends
 * to it only when the write succeeds; update rewrites a row's time, title and text; delete removes
 * the row and its entry in the list. Each method opens the database into one shared field and
 * closes it in finally, so no connection stays open between calls.
 */
package obneren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import obneren.model.Note;
import obneren.util.Logger;

import java.util.ArrayList;

public class NotesStorage
{
	private NotesDbHelper helper = null;
	private String tag = "SecureNotes";
	private SQLiteDatabase database = null;
	private ArrayList<Note> notes;

	public NotesStorage(Context context)
	{
		notes = null;
		helper = new NotesDbHelper(context);
	}

	private void openReadableDatabase()
	{
		try
		{
			database = helper.getReadableDatabase();
		} catch (Exception e)
		{
			Logger.debug(tag, "read exception :" + e);
		}
	}

	private void openWritableDatabase()
	{
		try
		{
			database = helper.getWritableDatabase();
		} catch (Exception e)
		{
			Logger.debug(tag, "Open exception :" + e);
		}
	}

	public Note findNote(String noteid)
	{
		try
		{
			openReadableDatabase();
			String selection = "notes_id = ?";
			String[] selectionArgs = {noteid};
			// Only the first matching row is read, so with duplicate notes_id values the rest are
			// ignored; null comes back when no row matches or an exception occurs.
			Cursor cursor = database.query("NotesTable", null,
					selection, selectionArgs, null, null, null);
			if (cursor != null)
			{
				if (!cursor.moveToFirst())
				{
					cursor.close();
					return null;
				}
				String id = cursor.getString(cursor
						.getColumnIndex("notes_id"));
				String time = cursor.getString(cursor
						.getColumnIndex("notes_time"));
				String title = cursor.getString(cursor
						.getColumnIndex("notes_title"));
				String notes = cursor.getString(cursor
						.getColumnIndex("notes_notes"));
				Note note = new Note(id, time, title, notes);
				cursor.close();
				return note;
			}
			return null;
		} catch (Exception exp)
		{
			Logger.error(tag, "getNote exp: " + exp);
			return null;
		} finally
		{
			// This close also runs after the return statements above, once the note has been built
			// from the cursor.
			if (database != null)
				database.close();
		}
	}

	public ArrayList<Note> getAll()
	{
		if (notes == null)
		{
			// The list is assigned before reading, so a read that throws still leaves a non-null,
			// possibly partial list, and later calls return it without querying again.
			notes = new ArrayList<Note>();
			try
			{
				openWritableDatabase();
				database.beginTransaction();
				Cursor cursor = database.query(
						"NotesTable", null, null, null, null,
						null, null);
				if (cursor != null)
				{
					while (true)
					{
						// On an empty table the first moveToNext already passes the end, so
						// isAfterLast stops the loop with an empty list.
						cursor.moveToNext();
						if (cursor.isAfterLast())
							break;
						String id = cursor.getString(cursor
								.getColumnIndex("notes_id"));
						String time = cursor.getString(cursor
								.getColumnIndex("notes_time"));
						String title = cursor.getString(cursor
								.getColumnIndex("notes_title"));
						String noteText = cursor.getString(cursor
								.getColumnIndex("notes_notes"));

						Note note = new Note(id, time, title, noteText);
						notes.add(note);
					}
					cursor.close();
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			} catch (Exception excep)
			{
				Logger.debug(tag, "getAll Exception :" + excep);
			} finally
			{
				if (database != null)
					database.close();
			}
		}
		return notes;
	}

	public void insert(Note note)
	{
		// Reads the table into the cache when none exists, so the cache holds the stored notes too.
		if (notes == null)
		{
			getAll();
		}
		long value = 0;
		try
		{
			openWritableDatabase();
			database.beginTransaction();

			ContentValues cValues = new ContentValues();
			cValues.put("notes_id", note.getId());
			cValues.put("notes_time", note.getTime());
			cValues.put("notes_title", note.getTitle());
			cValues.put("notes_notes", note.getNotes());

			value = database.insert("NotesTable", null,
					cValues);

			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception ex)
		{
			Logger.debug(tag, "storeNote Exception :" + ex);
		} finally
		{
			if (database != null)
				database.close();
		}
		// Added to the cache only when stored. value holds the new row id, -1 from insert on
		// failure, or 0 if an exception came first.
		if (value > 0)
			notes.add(note);
		Logger.debug(tag, "insert value :" + value);
	}

	public void update(Note note)
	{
		try
		{
			this.openWritableDatabase();
			// Rows are matched by notes_id alone; the id itself is not rewritten, and the cached
			// list from getAll is left as it is.
			String filterString = "notes_id= ?";
			ContentValues cValues = new ContentValues();
			cValues.put("notes_time", note.getTime());
			cValues.put("notes_title", note.getTitle());
			cValues.put("notes_notes", note.getNotes());
			database.update("NotesTable", cValues, filterString,
					new String[]{note.getId()});

			Logger.debug(tag, "DB UPDATE CALLED..");
		} catch (Exception e)
		{
		} finally
		{
			if (database != null)
				database.close();
		}
	}

	public void delete(String noteid)
	{
		try
		{
			openWritableDatabase();
			String where = "notes_id= ?";
			database.delete("NotesTable", where, new String[]{noteid});
			// The list is only edited once it has been loaded; otherwise the next getAll reads the
			// table afresh and sees the deletion anyway.
			if (notes != null)
			{
				for (Note n : notes)
				{
					if (n.getId().equals(noteid))
					{
						notes.remove(n);
						// Stopping right after remove keeps the for-each from advancing over a
						// list changed underneath it, which can throw
						// ConcurrentModificationException; so only the first cached note with that
						// id is removed.
						break;
					}
				}
			}
		} catch (Exception e)
		{
		} finally
		{
			if (database != null)
				database.close();
		}
	}

}
