/*
 * Forwards each call to a fresh NotesStorage, VoiceRecordStore or BarCodeStorage built from the
 * given context. The class keeps no state of its own, so its one eagerly built instance can be
 * shared by any caller. getAllRecords is a second name for getVoiceRecords.
 */
package obneren.util;

import android.content.Context;

import obneren.database.BarCodeStorage;
import obneren.database.NotesStorage;
import obneren.database.VoiceRecordStore;
import obneren.model.BarCodeRecord;
import obneren.model.Note;
import obneren.model.NoteItem;

import java.util.ArrayList;

/**
 * Notes, voice records and barcodes kept in CustomApps.db. Every call uses a new storage object:
 * the storages keep their lists per instance (and NotesStorage.update leaves its list as it was),
 * so a new one reads the table again and returns a list of its own that callers may reverse.
 */
public class DataStore {

    /**
     * Created when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final DataStore instance = new DataStore();

    public static DataStore getInstance() {
        return instance;
    }

    public ArrayList<Note> getNotes(Context context) {
        return new NotesStorage(context).getAll();
    }

    public Note getNote(Context context, String id) {
        return new NotesStorage(context).findNote(id);
    }

    /**
     * Writes take the record first and the context second, while reads and deletes take the
     * context first.
     */
    public void addNote(Note note, Context context) {
        new NotesStorage(context).insert(note);
    }

    public void updateNote(Note note, Context context) {
        new NotesStorage(context).update(note);
    }

    public void deleteNote(Context context, String id) {
        new NotesStorage(context).delete(id);
    }

    public ArrayList<NoteItem> getVoiceRecords(Context context) {
        return new VoiceRecordStore(context).getAllRecords();
    }

    public ArrayList<NoteItem> getAllRecords(Context context) {
        return getVoiceRecords(context);
    }

    public NoteItem getRecord(Context context, String id) {
        return new VoiceRecordStore(context).getRecordById(id);
    }

    public void saveRecord(NoteItem record, Context context) {
        new VoiceRecordStore(context).insertRecord(record);
    }

    public void deleteVoiceRecord(Context context, String id) {
        new VoiceRecordStore(context).deleteRecord(id);
    }

    public ArrayList<BarCodeRecord> getBarCodes(Context context) {
        return new BarCodeStorage(context).getAll();
    }

    public void saveBarCode(BarCodeRecord barcode, Context context) {
        new BarCodeStorage(context).insert(barcode);
    }
}
