/*
 * Runs two start-up steps: prepare seeds the settings once, guarded by a stored flag, and start
 * shows the bubble when its switch is on. The bubble service reads the size, colour and alpha that
 * prepare writes.
 */
package obneren.startup;

import android.content.Context;
import android.graphics.Color;

import obneren.bubble.FloatingBubbleNew;
import obneren.util.AppSettings;

/**
 * Start-up work run when the settings page is created.
 */
public class AppStartup {
    private static final String DEFAULTS_WRITTEN = "DEFAULTS_WRITTEN";

    /**
     * On the first start only, writes the defaults the settings readers need: every app shown in
     * the grid on an opaque white background, and a 48dp black bubble at the highest slider alpha.
     */
    public static void prepare(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        // The flag is written last, so if writing stops partway the defaults are written again on
        // the next start.
        if (settings.getBoolean(DEFAULTS_WRITTEN, false)) return;
        // Ids 1 to 27 inclusive, one visibility key per grid app.
        for (int id = 1; id <= 27; id++) {
            settings.putVisibility("APP_VISIBILITY_" + id, true);
        }
        settings.putColor("BACK_COLOR_VALUE", Color.WHITE);
        settings.putFloat("BACK_ALPHA_VALUE", 1f);
        settings.putInt("SIZE", 48);
        settings.saveInt(context, "BUBBLE_RADIUS_VALUE", 48);
        settings.putBubbleColor("BUBBLE_COLOR_VALUE", Color.BLACK);
        settings.putBubbleAlpha("BUBBLE_ALPHA_VALUE", 200 / 255f);
        settings.putBoolean(DEFAULTS_WRITTEN, true);
    }

    /**
     * Brings the bubble up when it is switched on.
     */
    public static void start(Context context) {
        // Only the string "1" counts as on; a missing value or any other string leaves the bubble
        // off.
        if ("1".equals(AppSettings.getInstance(context).getString("ASSITIVE_TOUCH_STATUS"))) {
            FloatingBubbleNew.showBubble(context, false);
        }
    }
}
