/*
 * Mutable holder for one note with its id, timestamp, title and body, all kept as strings.
 */
package obneren.model;

/**
 * One text note, stored in NotesTable. The body is read as getNotes, getContent and getBody, and
 * the time (epoch milliseconds as text) as getTime and getDate.
 */
public class Note {

    private String id, time, title, notes;

    public Note() {
    }

    public Note(String id, String time, String title, String notes) {
        this.id = id;
        this.time = time;
        this.title = title;
        this.notes = notes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the same raw value as getTime, unformatted.
     */
    public String getDate() {
        return time;
    }

    /**
     * Besides the constructor, the only writer of time.
     */
    public void setTimestamp(String time) {
        this.time = time;
    }

    public String getNotes() {
        return notes;
    }

    public String getContent() {
        return notes;
    }

    public String getBody() {
        return notes;
    }

    /**
     * Changes what getNotes, getContent and getBody all return.
     */
    public void setContent(String notes) {
        this.notes = notes;
    }
}
