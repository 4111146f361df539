/*
 * Holds the schema version BarCodeDbHelper passes when opening CustomApps.db.
 */
package obneren.database;

public class DatabaseVersion {
    public static int version = 1;
}
