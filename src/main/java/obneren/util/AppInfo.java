/*
 * Immutable holder for one launchable app as AppListAdapter shows it.
 */
package obneren.util;

import android.graphics.drawable.Drawable;

/**
 * An installed app that has a launch intent: its label, package name and icon.
 */
public class AppInfo {

    private String label;
    private String packageName;
    private Drawable icon;

    /**
     * The meaning of the int (LauncherApp passes -1) is unknown, and nothing reads it back.
     */
    public AppInfo(String label, String packageName, int unknown, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
