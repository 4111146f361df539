/*
 * Makes the views of the contact card in code. createRow keeps one pending row and its container
 * in the builder's fields, and build adds that row, so each createRow must be followed by build
 * before the next createRow replaces it. createWhatsAppRow returns its row in a separate
 * WhatsAppRow object, which adds it only on addToContainer and leaves the builder's pending row
 * untouched. Both paths go through newRow, so every row is a vertical layout of a grey type line
 * over a value line, with an optional one-pixel divider as its last child.
 */
package obneren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batman.obneren.R;

/**
 * Builds the rows of the contact card: each row shows its type label above its value, and a
 * WhatsApp row adds chat, call and video call buttons. The row, its type and its value get the ids
 * viewId, viewId + 1 and viewId + 2.
 */
public class ContactRowBuilder
{
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private LinearLayout container;
    private LinearLayout row;
    private int[] ids;

    /**
     * rowType (address 1, email 2, phone 3) does not change how the row looks. The row itself is
     * added to container by build().
     */
    public ContactRowBuilder createRow(View.OnLongClickListener owner, Context context, int rowType, int viewId,
                                       String type, String value, int height, int width, LinearLayout container,
                                       boolean showDivider, int gravity, int[] padding)
    {
        // Calling build before any createRow finds container still null.
        this.container = container;
        row = newRow(owner, context, viewId, type, value, height, width, gravity, padding);
        if (showDivider) addDivider(context, row);
        // For viewId 100 the row, type and value get ids 100, 101 and 102, so viewIds passed for
        // different rows must be at least three apart or ids repeat.
        ids = new int[]{viewId, viewId + 1, viewId + 2};
        return this;
    }

    /**
     * Adds the row to its container and returns the ids of the row, its type and its value.
     */
    public int[] build()
    {
        container.addView(row);
        return ids;
    }

    /**
     * The package whose installed status createWhatsAppRow checks.
     */
    public static String whatsAppPackage()
    {
        return WHATSAPP_PACKAGE;
    }

    /**
     * @return the WhatsApp row of phone, or null when the package whatsAppPackage is not installed
     */
    public WhatsAppRow createWhatsAppRow(String whatsAppPackage, View.OnLongClickListener owner, Context context,
                                         int viewId, String phone, int height, int width, LinearLayout container,
                                         boolean showDivider, int gravity, int[] padding)
    {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only case that returns null.
            context.getPackageManager().getPackageInfo(whatsAppPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        WhatsAppRow whatsAppRow = new WhatsAppRow();
        whatsAppRow.container = container;
        whatsAppRow.row = newRow(owner, context, viewId, context.getString(R.string.whatsapp), phone,
                height, width, gravity, padding);
        // A new LinearLayout is horizontal by default, so the three buttons sit side by side under
        // the value line; they get no ids and no listeners here, and callers reach them through
        // the getters.
        LinearLayout buttons = new LinearLayout(context);
        whatsAppRow.chatButton = addButton(context, buttons, android.R.drawable.sym_action_chat);
        whatsAppRow.callButton = addButton(context, buttons, android.R.drawable.sym_action_call);
        whatsAppRow.videoCallButton = addButton(context, buttons, android.R.drawable.presence_video_online);
        whatsAppRow.row.addView(buttons);
        // Added after the buttons, so the divider is still the row's last child.
        if (showDivider) addDivider(context, whatsAppRow.row);
        return whatsAppRow;
    }

    private static LinearLayout newRow(View.OnLongClickListener owner, Context context, int viewId, String type,
                                       String value, int height, int width, int gravity, int[] padding)
    {
        LinearLayout newRow = new LinearLayout(context);
        newRow.setOrientation(LinearLayout.VERTICAL);
        newRow.setId(viewId);
        // LinearLayout.LayoutParams takes the width first, while this method receives the height
        // first.
        newRow.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // padding must have at least four entries, read as left, top, right and bottom.
        newRow.setPadding(padding[0], padding[1], padding[2], padding[3]);
        newRow.setOnLongClickListener(owner);
        TextView typeView = new TextView(context);
        typeView.setId(viewId + 1);
        typeView.setText(type);
        typeView.setTextColor(Color.GRAY);
        typeView.setGravity(gravity);
        newRow.addView(typeView);
        TextView valueView = new TextView(context);
        valueView.setId(viewId + 2);
        valueView.setText(value);
        valueView.setGravity(gravity);
        newRow.addView(valueView);
        return newRow;
    }

    private static void addDivider(Context context, LinearLayout row)
    {
        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        // One pixel tall and as wide as the row.
        row.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private static ImageView addButton(Context context, LinearLayout buttons, int icon)
    {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        buttons.addView(button);
        return button;
    }

    /**
     * A phone's WhatsApp row, with its chat, call and video call buttons.
     */
    public static class WhatsAppRow
    {
        private LinearLayout container;
        private LinearLayout row;
        private ImageView chatButton, callButton, videoCallButton;

        public void addToContainer()
        {
            container.addView(row);
        }

        public View getChatButton() { return chatButton; }

        public View getCallButton() { return callButton; }

        public View getVideoCallButton() { return videoCallButton; }
    }
}
