package obneren.util;

import android.app.ActionBar;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// Factory used to create text views for the contact screen
public class TextViewFactory
{
    /**
     * Creates a visible text view with trimmed text.
     * @param textSize text size in pixels
     * @param padding left, top, right and bottom padding
     * @param color text color
     * @return the new text view
     */
    public static TextView createTextView(Context context, CharSequence text, int width, final int viewId, float textSize,
                                                 int gravity, final int[] padding, int color) {

        // text must not be null, and padding needs at least four entries in left, top, right,
        // bottom order. The height is always WRAP_CONTENT.
        ActionBar.LayoutParams tParams = new ActionBar.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // text view
        final TextView tempTextView = new TextView(context);
        tempTextView.setId(viewId);
        // remove surrounding spaces from the text
        String textString = text.toString();
        textString= textString.trim();
        tempTextView.setText(textString);

        tempTextView.setGravity(gravity);
        tempTextView.setTextColor(color);
        // The size is in raw pixels, so it does not follow the user's font scale.
        tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tempTextView.setLayoutParams(tParams);
        tempTextView.setPadding(padding[0],padding[1],padding[2],padding[3]);
        tempTextView.setVisibility(View.VISIBLE);
        return tempTextView;
    }
}
