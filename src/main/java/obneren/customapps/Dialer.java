/*
 * Runs a phone dialer in a floating window: twelve keys build a number string shown in an
 * EditText, and the call button dials it with ACTION_CALL. The number field and the EditText are
 * kept in step both ways: appendDigit writes the field into the view, and a TextWatcher copies
 * typed edits back into the field. Long presses add "+" from the zero key or clear the whole
 * number from the delete key. After a call starts, h(windowId) runs and the number is cleared.
 * Size and position come from default SharedPreferences keyed by window id, falling back to 80% of
 * the screen at (30, 100).
 */
package obneren.customapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class Dialer extends StandOutWindow implements View.OnClickListener, View.OnLongClickListener {

    private String tag = "Dialer";

    private batman.android.moveit.a.a_2 windowHelper;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    private int screenWidth;
    private int screenHeight;
    private View contentView;
    private int windowId;
    private EditText numberInput;
    /**
     * The current dial string. It starts empty, is never set to null, and mirrors the EditText.
     */
    private String number = "";
    private RelativeLayout key0, callButton;
    private TextView key1, key2, key3, key4, key5, key6, key7, key8, key9, starKey, hashKey;
    private LinearLayout deleteButton;
    private AppSettings helper;


    @Override
    public int a(int id) {
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l
                | batman.android.moveit.a.b_2.a;
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // A 1080 x 1920 screen gives 864 x 1536 at (30, 100), unless values are saved under this
        // id.
        windowWidth = screenWidth * 0.8;
        windowHeight = screenHeight * 0.8;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int finalWidth = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int finalHeight = prefs.getInt("window_h_" + id, windowHeight.intValue());

        int finalX = prefs.getInt("window_x_" + id, 30);
        int finalY = prefs.getInt("window_y_" + id, 100);

        return new StandOutWindow.b_2(id, finalWidth, finalHeight, finalX, finalY);
    }

    @Override
    public String a() {
        return getString(R.string.dialer);
    }

    @Override
    public int b() {
        return R.drawable.ic_call_white_24dp;
    }


    @Override
    public void a(int id, FrameLayout frameLayout) {
        try {
            windowId = id;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialer, frameLayout);
            key0 = (RelativeLayout) contentView.findViewById(R.id.zero);
            key1 = (TextView) contentView.findViewById(R.id.one);
            key2 = (TextView) contentView.findViewById(R.id.two);
            key3 = (TextView) contentView.findViewById(R.id.three);
            key4 = (TextView) contentView.findViewById(R.id.four);
            key5 = (TextView) contentView.findViewById(R.id.five);
            key6 = (TextView) contentView.findViewById(R.id.six);
            key7 = (TextView) contentView.findViewById(R.id.seven);
            key8 = (TextView) contentView.findViewById(R.id.eight);
            key9 = (TextView) contentView.findViewById(R.id.nine);
            deleteButton = (LinearLayout) contentView.findViewById(R.id.del);
            starKey = (TextView) contentView.findViewById(R.id.star);
            hashKey = (TextView) contentView.findViewById(R.id.hash);
            numberInput = (EditText) contentView.findViewById(R.id.ph_number);
            // Registered once: typed edits are copied back into number.
            numberInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Also runs after each setText in appendDigit, which just writes the same
                    // string back into number.
                    number = s.toString();
                }
            });
            callButton = (RelativeLayout) contentView.findViewById(R.id.btn_call);

            key0.setOnClickListener(this);
            key1.setOnClickListener(this);
            key2.setOnClickListener(this);
            key3.setOnClickListener(this);
            key4.setOnClickListener(this);
            key5.setOnClickListener(this);
            key6.setOnClickListener(this);
            key7.setOnClickListener(this);
            key8.setOnClickListener(this);
            key9.setOnClickListener(this);
            starKey.setOnClickListener(this);
            hashKey.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            callButton.setOnClickListener(this);

            // Only these two keys get long presses, and onLongClick ignores every other id.
            deleteButton.setOnLongClickListener(this);
            key0.setOnLongClickListener(this);

            helper = AppSettings.getInstance(this);
            windowHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);
        } catch (Exception ex) {
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    @Override
    public void h(int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();
        params.a(true, id, R.drawable.ic_call_black_24dp);
        params.b(1.0f, 1.0f).b(0, 0).a();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = window.a();
                // Values from windowHelper.f(id) above 1.0 are capped at 1.0.
                float alpha = windowHelper.f(id);
                alpha = alpha > 1.0f ? 1.0f : alpha;
                params.a(1.0f, alpha);
                params.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // Each key appends its own character, so pressing 1, 2 and 3 in turn gives "123". Ids not
        // listed here do nothing.
        switch (v.getId()) {
            case R.id.zero:
                appendDigit("0");
                break;
            case R.id.one:
                appendDigit("1");
                break;
            case R.id.two:
                appendDigit("2");
                break;
            case R.id.three:
                appendDigit("3");
                break;
            case R.id.four:
                appendDigit("4");
                break;
            case R.id.five:
                appendDigit("5");
                break;
            case R.id.six:
                appendDigit("6");
                break;
            case R.id.seven:
                appendDigit("7");
                break;
            case R.id.eight:
                appendDigit("8");
                break;
            case R.id.nine:
                appendDigit("9");
                break;
            case R.id.del:
                deleteDigit();
                break;
            case R.id.star:
                appendDigit("*");
                break;
            case R.id.hash:
                appendDigit("#");
                break;
            case R.id.btn_call:
                placeCall();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.zero:
                appendDigit("+");
                break;
            case R.id.del:
                // Clears the field; appendDigit("") then pushes the empty string into the
                // EditText.
                number = "";
                appendDigit(number);
                break;
        }
        // Returning true consumes the long press, so the zero key does not also append "0" through
        // onClick.
        return true;
    }

    private void appendDigit(String num) {
        // Appends to the field, replaces the EditText text and moves the cursor to the end, so
        // "12" plus "3" leaves "123" with the cursor at 3. Called with "" to refresh the view
        // after number has been changed directly.
        number += num;
        numberInput.setText(number);
        numberInput.setSelection(number.length());
    }

    private void deleteDigit() {
        // Does nothing on an empty number; otherwise it drops the last character, so "*#0" becomes
        // "*#".
        if (number.length() > 0) {
            number = number.substring(0, number.length() - 1);
            appendDigit("");
        }
    }

    @SuppressLint("MissingPermission")
    private void placeCall() {
        // An empty number starts no call and leaves the window unchanged.
        if (number.length() > 0) {
            String callUri;
            // every '#' has to be encoded in the tel: URI, or the first one starts a fragment
            if (number.substring(number.length() - 1, number.length()).equals("#")) {
                // The trailing '#' and every earlier one are encoded. For example, "*#06#" becomes
                // "tel:*%2306%23".
                number = number.substring(0, number.length() - 1);
                callUri = "tel:" + number.replace("#", Uri.encode("#")) + Uri.encode("#");
            } else {
                // With no trailing '#', for example, "12#3" becomes "tel:12%233".
                callUri = "tel:" + number.replace("#", Uri.encode("#"));
            }

            Intent callIntent = new Intent(Intent.ACTION_CALL);

            // callUri always begins with "tel:", so this check passes for every number that gets
            // this far.
            if (callUri.length() > 0) {
                callIntent.setData(Uri.parse(callUri));
                // FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a context
                // that is not an Activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);

                // Once the call intent is sent, h(windowId) runs and both the number and the
                // EditText are cleared.
                h(windowId);
                number = "";
                appendDigit(number);
            }
        }
    }
}
