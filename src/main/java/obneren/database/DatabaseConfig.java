/*
 * Holds the schema version that AppDatabaseHelper passes to the framework.
 */
package obneren.database;

public class DatabaseConfig {
    public static int databaseVersion = 1;
}
