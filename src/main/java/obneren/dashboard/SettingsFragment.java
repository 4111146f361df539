/*
 * Builds the settings tab for the floating bubble. It holds a notification checkbox, a bubble
 * on/off toggle, switches for a fixed location and long tap, and rows that open the bubble and
 * window customization screens. The controls share AppSettings state, mainly the string
 * "ASSITIVE_TOUCH_STATUS". That value is "1" for on, "0" for off, or unset before the first
 * decision. The static AppSettings.bubbleEnabled is cleared before leaving this screen.
 * onCreateView binds the controls and asks for overlay permission if it is missing. It then
 * applies the bubble state and starts AppStartup. onResume rebinds the notification checkbox, the
 * bubble rows and the toggle, so changes made elsewhere show up. The permission dialog calls
 * onConfirm to open the system overlay settings.
 */
package obneren.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.bubble.FloatingBubbleNew;
import obneren.startup.AppStartup;
import obneren.util.AppSettings;
import obneren.util.Logger;

public class SettingsFragment  extends android.support.v4.app.Fragment implements PermissionDialogs.OverlayPermissionListener{

    /**
     * Disabled together with the two switches while the bubble is off.
     */
    private CheckBox notificationCheck;
    private  Context c;
    private Switch fixedSwitch;
    private Switch longTapSwitch;
    private RelativeLayout changeLayoutContainer;
    private RelativeLayout bubbleColorContainer;
    private RelativeLayout windowSettingContainer;
    private RelativeLayout windowColorContainer;
    private RelativeLayout fixedContainer;
    private RelativeLayout longTapContainer;

    private ImageView bubbleOnImage;
    private TextView switchLabel;

    /**
     * Fetched in onCreateView; the notification and bubble binders fetch it again if it is null.
     */
    private AppSettings settings;

    /**
     * Set just before leaving for another screen or the system settings, and cleared again in onResume().
     */
    boolean awaitingOverlayPermission = false;

    private String tag="SettingsTab";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.dashboard_settings, container, false);
        c= getActivity();
        settings = AppSettings.getInstance(c);
        notificationCheck=(CheckBox)view.findViewById(R.id.assistantStatus);
        fixedSwitch=(Switch)view.findViewById(R.id.fixedswitch);
        longTapSwitch=(Switch)view.findViewById(R.id.longswitch);
        changeLayoutContainer=(RelativeLayout)view.findViewById(R.id.change_layout_container);
        bubbleColorContainer=(RelativeLayout)view.findViewById(R.id.bubble_color_container);
        windowSettingContainer=(RelativeLayout)view.findViewById(R.id.window_setting_container);
        windowColorContainer=(RelativeLayout)view.findViewById(R.id.window_color_container);
        fixedContainer=(RelativeLayout)view.findViewById(R.id.fixed_container);
        longTapContainer=(RelativeLayout)view.findViewById(R.id.longtap_container);

        bubbleOnImage = (ImageView) view.findViewById(R.id.bubble_on);
        switchLabel = (TextView) view.findViewById(R.id.tv_switch);

        // These run after every findViewById above, because each one uses the views.
        // requestOverlayPermission runs before setupBubbleToggle, so the dialog is already showing
        // when the toggle decides, without permission, to leave an unset status alone.
        bindNotificationToggle();
        bindLongTapSwitch();
        bindLayoutClicks();
        bindBubbleClicks();
        bindFixedSwitch();
        requestOverlayPermission();
        setupBubbleToggle();

        // A failure while starting up is only logged, so the settings view is still returned.
        try {
            AppStartup.prepare(c);
            AppStartup.start(c);

        }
        catch (Exception ex) {
            Logger.error(tag, "startup Exception: " + ex);
        }

        return view;
    }

    /**
     * Mirrors SHOW_NOTIFICATION_STATUS into the checkbox. A click stores the new state, then shows
     * or hides the notification to match. It is also called again from onResume().
     */
    public void bindNotificationToggle()
    {
        try
        {
            if ( settings == null ) settings = AppSettings.getInstance ( c );
            // Reflects the stored flag; the listener is attached afterwards.
            notificationCheck.setChecked ( settings.getFlag ( "SHOW_NOTIFICATION_STATUS" ));

            Logger.debug ( tag, "persist value :" + settings.getFlag ("SHOW_NOTIFICATION_STATUS" ) );

            notificationCheck.setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    Logger.debug( tag, "Check value :" + notificationCheck.isChecked () );
                    Logger.debug( tag, "persist value before :" + settings.getFlag ("SHOW_NOTIFICATION_STATUS" ) );
                    // The new state is stored first, then the notification is shown or hidden to
                    // match it.
                    settings.putFlag("SHOW_NOTIFICATION_STATUS", notificationCheck.isChecked ());

                    Logger.debug( tag, "persist value after :" + settings.getFlag ("SHOW_NOTIFICATION_STATUS" ) );

                    if ( !notificationCheck.isChecked () )
                        FloatingBubbleNew.hideNotification ( c );
                    else
                        FloatingBubbleNew.showNotification ( c );
                }
            } );
        }
        catch ( Exception ex )
        {
            Logger.error( tag, "handleAssistiveTouchSize Exception in SettingTab: " + ex );
        }
    }

    /**
     * Applies the stored bubble state. "1" shows the green on state and displays the bubble. "0"
     * shows the red off state and disables the dependent toggles. Any other value, such as on
     * first run, turns the bubble on and records "1", but only when overlays may be drawn. Without
     * that permission the view is left as laid out. The click listener then switches between the
     * two stored states.
     */
    private  void setupBubbleToggle(){
        try {

            if (settings == null) settings = AppSettings.getInstance(c);
            String bubbleVisibility = settings.getString ("ASSITIVE_TOUCH_STATUS");
            if ("1".equals(bubbleVisibility)) {

                bubbleOnImage.setImageResource(R.drawable.circle_green);
                switchLabel.setText(R.string.on);
                FloatingBubbleNew.showBubble ( c,false );
            } else if ("0".equals(bubbleVisibility)){
                bubbleOnImage.setImageResource(R.drawable.circle_red);
                switchLabel.setText(R.string.off);
                disableToggles();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(c)){
                bubbleOnImage.setImageResource(R.drawable.circle_green);
                switchLabel.setText(R.string.on);
                FloatingBubbleNew.showBubble ( c,false );
                settings.putString("ASSITIVE_TOUCH_STATUS", "1");
            }
            bubbleOnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without overlay permission, a click only asks for it again and changes
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(c)) {
                        requestOverlayPermission();
                    } else {
                        // Turning on refreshes and shows the bubble, re-enables the three toggles
                        // that disableToggles greyed out, and stores "1".
                        if ("0".equals(settings.getString("ASSITIVE_TOUCH_STATUS"))) {
                            FloatingBubbleNew.refresh();
                            bubbleOnImage.setImageResource(R.drawable.circle_green);
                            switchLabel.setText(R.string.on);
                            FloatingBubbleNew.showBubble ( c,false );
                            fixedSwitch.setEnabled(true);
                            longTapSwitch.setEnabled(true);
                            notificationCheck.setEnabled(true);
                            settings.putString("ASSITIVE_TOUCH_STATUS", "1");

                        } else {
                            // Any value other than "0" leads here. Only "1" hides the bubble and
                            // stops its service, but every case disables the toggles, hides the
                            // notification and stores "0". For example, an unset status becomes
                            // "0" without touching the bubble.
                            if ("1".equals(settings.getString("ASSITIVE_TOUCH_STATUS"))) {
                                bubbleOnImage.setImageResource(R.drawable.circle_red);
                                switchLabel.setText(R.string.off);
                                FloatingBubbleNew.hideBubble ();
                                FloatingBubbleNew.stopService(c);
                            }
                            disableToggles();
                            FloatingBubbleNew.hideNotification(c);
                            settings.putString("ASSITIVE_TOUCH_STATUS", "0");
                        }
                    }
                }
            });
        } catch (Exception e){
            // Exceptions here are logged at debug level only.
            Logger.debug(tag, "Bubble on off Status :" + e);
        }
    }

    /**
     * Greys out the controls that depend on the bubble while it is off; the toggle's turn-on
     * branch enables them again.
     */
    private void disableToggles() {
        fixedSwitch.setEnabled(false);
        longTapSwitch.setEnabled(false);
        notificationCheck.setEnabled(false);
    }

    @Override
    public void onConfirm() {
        awaitingOverlayPermission = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + c.getPackageName()));
        startActivityForResult(intent, 10);
    }

    // Opens the window layout screen..
    private void bindLayoutClicks()
    {
        try
        {
            windowSettingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before leaving, the static flag is cleared and the bubble is hidden if it is
                    // on. Both window rows open the same ChangeLayout screen with request code
                    // 100.
                    AppSettings.bubbleEnabled = false;

                    if("1".equals(settings.getString("ASSITIVE_TOUCH_STATUS")))
                        FloatingBubbleNew.hideBubble();

                    // Marks the fragment as away; onResume clears it on return.
                    awaitingOverlayPermission = true;
                    Intent changeLayout = new Intent(c,ChangeLayout.class);
                    startActivityForResult(changeLayout,100);
                }
            });

            windowColorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.bubbleEnabled = false;

                    if("1".equals(settings.getString("ASSITIVE_TOUCH_STATUS")))
                        FloatingBubbleNew.hideBubble();

                    awaitingOverlayPermission = true;
                    Intent changeLayout = new Intent(c,ChangeLayout.class);
                    startActivityForResult(changeLayout,100);
                }
            });
        }
        catch ( Exception ex )
        {
            Logger.error( tag, "handleAssistiveTouchSize Exception: " + ex );
        }
    }

    // Handles Change for Bubble Color..
    private void bindBubbleClicks()
    {
        try {
            // Works like the window rows, but both of these bubble rows open ChangeBubble.
            changeLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.bubbleEnabled = false;

                    if("1".equals(settings.getString("ASSITIVE_TOUCH_STATUS")))
                        FloatingBubbleNew.hideBubble();

                    awaitingOverlayPermission = true;
                    Intent changeBubble = new Intent(c,ChangeBubble.class);
                    startActivityForResult(changeBubble, 100);
                }
            });

            bubbleColorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.bubbleEnabled = false;

                    if("1".equals(settings.getString("ASSITIVE_TOUCH_STATUS")))
                        FloatingBubbleNew.hideBubble();

                    awaitingOverlayPermission = true;
                    Intent changeBubble = new Intent(c,ChangeBubble.class);
                    startActivityForResult(changeBubble, 100);
                }
            });
        }
        catch ( Exception ex )
        {
            Logger.error( tag, "handleBubbleChange Exception: " + ex );
        }
    }

    private void bindFixedSwitch(){
        try {
            // Mirrors LOCATION_FIXED, which defaults to false, before the listener is attached, so
            // this initial setChecked neither writes nor refreshes.
            if(settings.getBoolean("LOCATION_FIXED", false))
                fixedSwitch.setChecked(true);
            else
                fixedSwitch.setChecked(false);
            // setChecked also fires this listener when the state changes. A container click
            // therefore writes the value here and again below, and refreshes the bubble twice.
            fixedSwitch.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener ()
            {
                @Override
                public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
                {
                    Logger.debug ( tag, "location enabled :" + isChecked );
                    if ( isChecked ) settings.putBoolean ( "LOCATION_FIXED",true );
                    else settings.putBoolean ( "LOCATION_FIXED",false );
                    FloatingBubbleNew.refresh();
                }
            } );
            fixedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled switch is always forced off; otherwise the click flips it.
                    // Enabled and off becomes on; disabled and on becomes off.
                    if(fixedSwitch.isChecked() || !fixedSwitch.isEnabled()) fixedSwitch.setChecked(false);
                    else fixedSwitch.setChecked(true);
                    settings.putBoolean("LOCATION_FIXED", fixedSwitch.isChecked());
                    FloatingBubbleNew.refresh();
                }
            });
        }
        catch ( Exception ex )
        {
            Logger.error( tag, "handleAssistiveTouchSize Exception: " + ex );
        }
    }

    private void bindLongTapSwitch(){
        try {
            // Mirrors LONG_TAP, which defaults to false. Both listeners are attached only after
            // this initial state is set.
            if(settings.getBoolean("LONG_TAP", false))
                longTapSwitch.setChecked(true);
            else
                longTapSwitch.setChecked(false);
            longTapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the fixed-location row: a disabled switch is forced off,
                    // otherwise the state flips, and the result is stored.
                    if(longTapSwitch.isChecked() || !longTapSwitch.isEnabled()) longTapSwitch.setChecked(false);
                    else longTapSwitch.setChecked(true);
                    settings.putBoolean("LONG_TAP", longTapSwitch.isChecked());
                }
            });
            longTapSwitch.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener ()
            {
                @Override
                public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
                {
                    Logger.debug ( tag, "longtap enabled :" + isChecked );
                    if ( isChecked ) settings.putBoolean ("LONG_TAP",true );
                    else settings.putBoolean ( "LONG_TAP",false );
                }
            } );
        }
        catch ( Exception ex )
        {
            Logger.error( tag, "handleAssistiveTouchSize Exception: " + ex );
        }
    }

    // Shows the permission dialog when drawing over other apps is not allowed.
    private void requestOverlayPermission() {
        // && binds tighter than ||, so this is true below M, or on M and later when overlays are
        // allowed.
        boolean overlayPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(c)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        Logger.debug(tag, "permission : " + overlayPermission);
        // When overlays are not allowed, the static flag is cleared and the notification checkbox
        // is unchecked on screen only, without being stored. The dialog gets this fragment as its
        // listener, so confirming it reaches onConfirm.
        if(!overlayPermission) {
            AppSettings.bubbleEnabled = false;
            notificationCheck.setChecked(false);
            PermissionDialogs.newInstance(this).show(getFragmentManager(), "AccessUsageActivity");
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // Coming back from any screen opened above clears the away flag.
        awaitingOverlayPermission = false;
        // Rebinding reflects state changed while away. For example, after permission is granted,
        // an unset status now turns the bubble on and is stored as "1". The new click listeners
        // replace the old ones rather than adding to them. The fixed-location and long-tap
        // switches are not rebound here.
        bindNotificationToggle();

        bindBubbleClicks();
        setupBubbleToggle();
    }
}
