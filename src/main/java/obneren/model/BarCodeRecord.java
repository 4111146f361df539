/*
 * Holds one scan record; the empty constructor leaves all three fields null until the setters fill
 * them.
 */
package obneren.model;

/**
 * One scanned code, stored in BarCodeRecords: its id, the time it was saved and the scanned text.
 */
public class BarCodeRecord {

    private String recordId, time, result;

    public BarCodeRecord() {
    }

    public BarCodeRecord(String recordId, String time, String result) {
        this.recordId = recordId;
        this.time = time;
        this.result = result;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Setter names differ from the getters: setId writes recordId, setDate writes time, and
     * setContent writes result.
     */
    public void setId(String recordId) {
        this.recordId = recordId;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String time) {
        this.time = time;
    }

    public String getResult() {
        return result;
    }

    public void setContent(String result) {
        this.result = result;
    }
}
