/*
 * Shows a floating window that watches incoming SMS and displays a code found in the text, with
 * its sender. Building the window inflates the layout and registers a receiver for the
 * SMS_RECEIVED broadcast, and the d callback unregisters it, so the two steps pair up for each
 * window. The receiver joins the PDU bodies of one broadcast. If the text contains a keyword, it
 * splits the text on spaces and keeps tokens that contain a digit and are at least four characters
 * long. It then writes the chosen token to otpView and the sender to senderView.
 */
package obneren.customapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;

/**
 * A freeform window.
 * @see StandOutWindow
 */
public class OtpReader extends StandOutWindow  {

    private String tag = "OtpReader";
    private View rootView;
    private TextView otpView,senderView;
    private int windowId;
    /**
     * Both keywords are compared with the lowercased body, so they only match while they stay
     * lowercase.
     */
    private String verificationKeyword = "verification";
    private String otpKeyword = "otp";
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    private int screenWidth, screenHeight;
    /**
     * Created when the window is built and unregistered in d. It is a single field, so it holds
     * only the most recent receiver.
     */
    private BroadcastReceiver smsReceiver;
    private batman.android.moveit.a.a_2 windowController;

    @Override
    public int a(int id) {
        // Adds four flag constants from b_2 to whatever the superclass returns for this id.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l |batman.android.moveit.a.b_2.a;
    }

    @Override
    public String a() {
        return getString(R.string.otp_reader);
    }

    @Override
    public int b() {
        return R.drawable.ic_fiber_pin_black_24dp;
    }

    /**
     * Uses values saved under this id's keys, or defaults from the screen size. On a 1080x1920
     * screen the defaults are width 1080, height 768 (40% of the height), x 0 and y 100.
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowWidth = screenWidth * 0.90;
        windowHeight = screenHeight * 0.40;

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);

        int width=sp.getInt("window_w_"+id,screenWidth);
        int height=sp.getInt("window_h_"+id,windowHeight.intValue());
        int wx=sp.getInt("window_x_"+id,0);
        int wy=sp.getInt("window_y_"+id,100);

        return new StandOutWindow.b_2(id,width,height,wx,wy);
    }

    @Override
    public void a(int id, FrameLayout frame) {
        try {

            windowId=id;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.otp_layout, frame);

            // The views are looked up before the receiver is made, since the receiver writes
            // straight into otpView and senderView.
            otpView = (TextView) rootView.findViewById(R.id.tv_otp);
            senderView = (TextView) rootView.findViewById(R.id.tv_msg_from);

            windowController = batman.android.moveit.a.a_2.a();

            WindowTagHelper.register(this, tag);


            // One broadcast carries the parts of one message as several PDUs. Their bodies are
            // joined and scanned once, so a keyword and a code in different parts still match.
            smsReceiver = (new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Candidates are collected fresh for each broadcast, so tokens from an earlier
                    // message never win.
                    ArrayList<String> msgSplit = new ArrayList<String>();

                    // Broadcasts with any other action, or none, are ignored.
                    if((intent.getAction()!=null) && (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))) {
                        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
                        SmsMessage[] msgs = null;

                        if (bundle != null) {
                            try {
                                // Each entry of the pdus extra is handled as a raw PDU byte array,
                                // and a missing extra skips the message. Parse errors are caught
                                // below and only logged.
                                Object[] pdus = (Object[]) bundle.get("pdus");
                                if(pdus != null) {
                                    msgs = new SmsMessage[pdus.length];
                                    String msgBody = "";

                                    for (int i = 0; i < msgs.length; i++) {
                                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                                        // The sender is read from every part, and the value from
                                        // the last part is the one shown.
                                        String sender = msgs[i].getOriginatingAddress();
                                        msgBody += msgs[i].getMessageBody();

                                        // Once the last part is in, the message is scanned if it
                                        // contains either keyword. The body is split on single
                                        // spaces, so punctuation stays attached. For example,
                                        // "482913." remains a candidate but fails the all-digit test.
                                        if((i == msgs.length - 1) && ((msgBody.toLowerCase().contains(verificationKeyword)) || (msgBody.toLowerCase().contains(otpKeyword)))) {
                                            String msgArray[] = msgBody.split(" ");
                                            for(int j=0;j<msgArray.length;j++) {
                                                // The lookahead needs one digit anywhere in the
                                                // token, so "AB12" and "4829" pass and "code" does
                                                // not. The length check then drops short tokens such
                                                // as "12".
                                                if(msgArray[j].matches("^(?=.*\\d).+$")) {
                                                    if(msgArray[j].length() >= 4) {
                                                        Logger.debug(tag, "msgSplit numbers :" + j + " : " + msgArray[j]);
                                                        msgSplit.add(msgArray[j]);
                                                    }
                                                }

                                                // The choice is made again after every token, not
                                                // once at the end. With two or more candidates, the
                                                // first all-digit one is shown, and the break ends
                                                // only this inner loop. For "Code A1B2 ref 7788
                                                // otp", A1B2 is shown after the second token and
                                                // 7788 after the fourth. When no candidate is all
                                                // digits, the text set while there was a single
                                                // candidate stays.
                                                if(msgSplit.size() > 1) {
                                                    for(String number : msgSplit) {
                                                        if(number.matches("[0-9]+")) {
                                                            otpView.setText(number);
                                                            senderView.setText(sender);
                                                            break;
                                                        }
                                                    }
                                                }
                                                else if(msgSplit.size() != 0 ) {
                                                    otpView.setText(msgSplit.get(0));
                                                    senderView.setText(sender);
                                                }

                                                Logger.debug(tag, "msgSplit :" + j + " : " + msgArray[j]);
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                Logger.debug(tag,"Exception caught"+e);
                            }
                        }
                    }
                }
            });


        }
        catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }

        // The filter's action is the same one that onReceive checks before parsing.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        this.registerReceiver(smsReceiver, filter);
    }


    /**
     * Unregisters the receiver registered when the window was built, then lets the superclass
     * handle d.
     */
    @Override public boolean d(int id, batman.android.moveit.b.b_2 window){
        unregisterReceiver(smsReceiver);
        return super.d(id, window);
    }


    @Override
    public void h(final int id) {

        // Calls o and applies the first params chain to the window from q now; the posted step
        // later caps the value f gives for this id at 1.0 and applies it with the 35dp size.
        o(id);

        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();

        params.a(true, id, R.drawable.ic_fiber_pin_black_24dp);
        params.b(1.0f, 1.0f).b(0, 0).a();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = window.a();
                float alpha = windowController.f(id);
                alpha = alpha > 1.0f ? 1.0f : alpha;
                params.a(1.0f, alpha);
                params.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10L);
    }
}
