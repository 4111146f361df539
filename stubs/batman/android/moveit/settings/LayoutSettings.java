// Stand-in for the floating-window library batman.android.moveit, which no registry serves: its look settings.
package batman.android.moveit.settings;

import android.graphics.Color;

/**
 * The look of the windows, one per process.
 */
public class LayoutSettings {
    private static LayoutSettings instance;
    private int backColor = Color.WHITE;

    public static LayoutSettings getInstance() {
        if (instance == null) {
            instance = new LayoutSettings();
        }
        return instance;
    }

    /**
     * Sets the colour of the frames of windows opened from now on.
     */
    public void setBackColor(int color) {
        backColor = color;
    }

    public int getBackColor() {
        return backColor;
    }
}
