/*
 * Holds one entry of the floating apps grid.
 */
package obneren.model;

import android.graphics.drawable.Drawable;

/**
 * One floating app: its fixed id, its label and its icon.
 */
public class AppItem {
    /**
     * All three fields are set only in the constructor, so an item never changes after creation.
     */
    private int id;
    private String name;
    private Drawable icon;

    public AppItem(int id, String name, Drawable icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
