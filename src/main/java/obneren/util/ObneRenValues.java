/*
 * Holds one shared string constant that Constants also exposes.
 */
package obneren.util;

/**
 * Shared values. POSITION is the intent extra that carries an app id to PermissionCheckForCustomApps.
 */
public class ObneRenValues {
    public static final String POSITION = "position";
}
