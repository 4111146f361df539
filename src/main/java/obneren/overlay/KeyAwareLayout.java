/*
 * A LinearLayout that sends back-key events to a listener; the overlay uses it as its root so that
 * back closes it.
 */
package obneren.overlay;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyAwareLayout extends LinearLayout {

    private OnBackPressedListener listener;
    /**
     * Interface to listen for a back button pressed event.
     */
    public interface OnBackPressedListener {
        public void onBackPressed();
    }
    public KeyAwareLayout(Context context, OnBackPressedListener listener) {
        super(context);
        this.listener = listener;
    }

    private boolean keyHandled = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key events of one back press reach this listener, and it consumes all of them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            listener.onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
