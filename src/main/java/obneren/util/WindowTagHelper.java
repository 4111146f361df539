/*
 * Static helpers with no state: density conversions and a width-based scale read from the system
 * display metrics, wallpaper and byte-array bitmap reads, and a register call that only writes a
 * debug log line.
 */
package obneren.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Size conversions, bitmap helpers and the call each window makes when it is created.
 */
public class WindowTagHelper {

    public static int dpToPx(int dp) {
        // Uses the system resources, not an app context; at density 2.0, 30 dp gives 60 px, and
        // pxToDp rounds 61 px to 31 dp.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales a pixel size by the screen width against a 360dp wide screen.
     */
    public static int scaleDimension(int px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // A 1080 px screen at density 3 is 360 dp wide, so sizes stay as given; a 720 px screen at
        // density 1.5 is 480 dp wide, so 100 px becomes round(72000 / 540) = 133.
        return Math.round(px * metrics.widthPixels / (360f * metrics.density));
    }

    /**
     * The device wallpaper, used behind the look-and-feel previews; null when it can't be read.
     */
    public static Bitmap getBackgroundBitmap(Context context) {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
            // A wallpaper that is not a bitmap drawable also gives null, as does any exception
            // thrown while reading it.
            if (wallpaper instanceof BitmapDrawable) {
                return ((BitmapDrawable) wallpaper).getBitmap();
            }
        } catch (Exception e) {
            Logger.error("WindowTagHelper", "getBackgroundBitmap exp" + e);
        }
        return null;
    }

    /**
     * Decodes encoded image bytes such as a contact photo; null when there are none.
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null) return null;
        // decodeByteArray returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Called by each window or screen when it has been created.
     */
    public static void register(Context context, String tag) {
        Logger.debug(tag, "window created");
    }
}
