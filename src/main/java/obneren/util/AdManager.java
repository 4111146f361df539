/*
 * Lazily created singleton that stores the grid-opening count in AppSettings rather than in the
 * object itself.
 */
package obneren.util;

import android.content.Context;

/**
 * Ad frequency for the apps grid. It counts the openings of the grid in AppSettings; every
 * INTERSTITIAL_EVERY-th opening loads the full-screen ad, the others the banner.
 */
public class AdManager {
    private static final int INTERSTITIAL_EVERY = 5;
    private static final String OPEN_COUNT = "GRID_OPEN_COUNT";
    private static AdManager instance;

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    // With the count starting at 0, the 5th, 10th, ... openings get the full-screen ad.
    public boolean shouldShowInterstitial(Context context) {
        // Example: counts 4 and 9 leave remainder 4 and give true; counts 0 and 5 leave 0 and give
        // false.
        return AppSettings.getInstance(context).getInt(OPEN_COUNT) % INTERSTITIAL_EVERY == INTERSTITIAL_EVERY - 1;
    }

    // Counts this opening; called right after the decision.
    public void refresh(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        settings.putInt(OPEN_COUNT, settings.getInt(OPEN_COUNT) + 1);
    }
}
