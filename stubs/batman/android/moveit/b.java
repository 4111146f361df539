// Stand-in for the floating-window library batman.android.moveit, which no registry serves: the window view
// (b.b_2) and its params editor (b.b_2.a_2).
package batman.android.moveit;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import batman.android.moveit.settings.LayoutSettings;

public class b {

    /**
     * A floating window: a frame holding the title bar (when decorated) and the body, a resize handle (when
     * resizable) and the icon shown while minimized. Its layout params are the live {@link StandOutWindow.b_2}.
     */
    public static class b_2 extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
        final FrameLayout body;
        boolean shown;
        boolean minimized;
        private final StandOutWindow service;
        private final int id;
        private final LinearLayout frame;
        private final ImageView icon;
        private View menuButton, minimizeButton, closeButton, handle;
        private PopupWindow menu;
        /**
         * Params from before minimizing, put back on restore.
         */
        private final WindowManager.LayoutParams saved = new WindowManager.LayoutParams();
        /**
         * Fractions of the window (and of the screen) that positions and sizes are taken from.
         */
        private float anchorX, anchorY;
        private float downX, downY;
        private int startX, startY;

        b_2(StandOutWindow service, int id) {
            super(service);
            this.service = service;
            this.id = id;
            frame = new LinearLayout(service);
            frame.setOrientation(LinearLayout.VERTICAL);
            body = new FrameLayout(service);
            frame.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            addView(frame);
            icon = new ImageView(service);
            icon.setVisibility(GONE);
            icon.setOnClickListener(this);
            addView(icon);
        }

        /**
         * Builds the title bar and resize handle the flags ask for, in the colour of LayoutSettings.
         */
        void decorate(int flags, String title, int iconRes) {
            int color = LayoutSettings.getInstance().getBackColor();
            frame.setBackgroundColor(color);
            frame.setPadding(dp(2), dp(2), dp(2), dp(2));
            icon.setBackgroundColor(color);
            if ((flags & a.b_2.a) != 0) {
                LinearLayout bar = new LinearLayout(getContext());
                bar.setGravity(Gravity.CENTER_VERTICAL);
                ImageView barIcon = new ImageView(getContext());
                barIcon.setImageResource(iconRes);
                bar.addView(barIcon, dp(24), dp(24));
                TextView text = new TextView(getContext());
                text.setText(title);
                text.setSingleLine();
                bar.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                menuButton = button(bar, "\u2261");
                minimizeButton = button(bar, "\u2013");
                if ((flags & a.b_2.n) != 0) {
                    closeButton = button(bar, "\u00d7");
                }
                if ((flags & a.b_2.f) != 0) {
                    bar.setOnTouchListener(this);
                }
                frame.addView(bar, 0);
            }
            if ((flags & a.b_2.l) != 0) {
                handle = new View(getContext());
                handle.setBackgroundColor(Color.GRAY);
                handle.setOnTouchListener(this);
                addView(handle, new LayoutParams(dp(16), dp(16), Gravity.BOTTOM | Gravity.RIGHT));
            }
        }

        private View button(LinearLayout bar, String text) {
            TextView button = new TextView(getContext());
            button.setText(text);
            button.setTextSize(20);
            button.setPadding(dp(8), 0, dp(8), 0);
            button.setOnClickListener(this);
            bar.addView(button);
            return button;
        }

        /**
         * Gives the window back its size, place, alpha and content from before minimizing, then calls i(id).
         */
        void restore() {
            a().a(false, id, 0).a();
            service.i(id);
        }

        @Override
        public void onClick(View v) {
            if (v == icon) {
                restore();
            } else if (v == minimizeButton) {
                service.h(id);
            } else if (v == closeButton) {
                service.close(id);
            } else if (v == menuButton) {
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                list.setBackgroundColor(LayoutSettings.getInstance().getBackColor());
                for (StandOutWindow.a_2 item : service.g(id)) {
                    TextView row = new TextView(getContext());
                    row.setText(item.text);
                    row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                    row.setCompoundDrawablePadding(dp(8));
                    row.setPadding(dp(8), dp(8), dp(8), dp(8));
                    row.setTag(item);
                    row.setOnClickListener(this);
                    list.addView(row);
                }
                menu = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                menu.showAsDropDown(v);
            } else {
                // an item of the drop-down menu
                menu.dismiss();
                ((StandOutWindow.a_2) v.getTag()).action.run();
            }
        }

        /**
         * Dragging the title bar moves the window; dragging the handle resizes it and calls c(...) each event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            StandOutWindow.b_2 params = getLayoutParams();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                startX = v == handle ? params.width : params.x;
                startY = v == handle ? params.height : params.y;
            }
            int dx = (int) (event.getRawX() - downX);
            int dy = (int) (event.getRawY() - downY);
            if (v == handle) {
                params.width = Math.max(dp(48), startX + dx);
                params.height = Math.max(dp(48), startY + dy);
                service.c(id, this, v, event);
            } else {
                params.x = startX + dx;
                params.y = startY + dy;
            }
            a().a();
            return true;
        }

        @Override
        public StandOutWindow.b_2 getLayoutParams() {
            return (StandOutWindow.b_2) super.getLayoutParams();
        }

        /**
         * @return a new editor of this window's params
         */
        public a_2 a() {
            return new a_2();
        }

        private int dp(int value) {
            return (int) (value * getResources().getDisplayMetrics().density);
        }

        /**
         * Edits the live params of the window; a() commits them.
         */
        public class a_2 {

            /**
             * Minimizes the window to the icon iconRes (keeping its params for the restore), or restores it.
             */
            public a_2 a(boolean minimized, int id, int iconRes) {
                if (minimized && !b_2.this.minimized) {
                    saved.copyFrom(getLayoutParams());
                    icon.setImageResource(iconRes);
                } else if (!minimized && b_2.this.minimized) {
                    getLayoutParams().copyFrom(saved);
                    anchorX = 0;
                    anchorY = 0;
                }
                b_2.this.minimized = minimized;
                frame.setVisibility(minimized ? GONE : VISIBLE);
                icon.setVisibility(minimized ? VISIBLE : GONE);
                if (handle != null) {
                    handle.setVisibility(frame.getVisibility());
                }
                return this;
            }

            /**
             * Sets the anchor: (1, 1) takes positions from the bottom right of the screen and keeps the bottom
             * right corner of the window in place on a resize.
             */
            public a_2 b(float x, float y) {
                anchorX = x;
                anchorY = y;
                return this;
            }

            /**
             * Places the window x, y pixels from the anchor point of the screen.
             */
            public a_2 b(int x, int y) {
                StandOutWindow.b_2 params = getLayoutParams();
                DisplayMetrics screen = getResources().getDisplayMetrics();
                params.x = x + (int) (anchorX * (screen.widthPixels - params.width));
                params.y = y + (int) (anchorY * (screen.heightPixels - params.height));
                return this;
            }

            /**
             * Sets the alpha of the window to 'to'.
             */
            public a_2 a(float from, float to) {
                getLayoutParams().alpha = to;
                return this;
            }

            /**
             * Sets the size in pixels, keeping the anchor point of the window in place.
             */
            public a_2 a(int width, int height) {
                StandOutWindow.b_2 params = getLayoutParams();
                params.x += (int) (anchorX * (params.width - width));
                params.y += (int) (anchorY * (params.height - height));
                params.width = width;
                params.height = height;
                return this;
            }

            /**
             * Applies the edits to the window on the screen.
             */
            public void a() {
                if (shown) {
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                            .updateViewLayout(b_2.this, getLayoutParams());
                }
            }
        }
    }
}
