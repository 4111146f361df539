/*
 * Mutable holder for one voice-record row; every field is a string, time and duration included.
 */
package obneren.model;

/**
 * One voice record, stored in VoiceRecords. The path has no extension (the file is path + ".wav"),
 * and the duration is "h_m_s". The name is also the title the list sorts by.
 */
public class NoteItem {

    /**
     * time has a getter but no setter, so the constructor fixes it, or it stays null after the
     * empty constructor.
     */
    private String id, time, path, name, duration;

    public NoteItem() {
    }

    public NoteItem(String id, String time, String path, String name, String duration) {
        this.id = id;
        this.time = time;
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the same field as getName.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setName and setFileName both write name, so either one also changes the title the list sorts
     * by.
     */
    public void setFileName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
