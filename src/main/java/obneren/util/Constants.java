/*
 * Both fields hold the same string, so an extra written under either name reads back under the
 * other.
 */
package obneren.util;

/**
 * Intent extra keys. Both app id keys are the one that PermissionCheckForCustomApps reads.
 */
public class Constants {
    public static final String APP_ID_KEY = ObneRenValues.POSITION;
    public static final String INTENT_EXTRA_APP_ID = ObneRenValues.POSITION;
}
