/*
 * Requests the permissions named in the "permissions" extra under request code 1001. When the
 * result arrives, the activity finishes and, if every permission was granted, opens the window
 * class that matches the app id from the ObneRenValues.POSITION extra. After any permission
 * result, it shows the floating bubble again when the ASSITIVE_TOUCH_STATUS setting is "1".
 */
package obneren.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import batman.android.moveit.StandOutWindow;

import obneren.bubble.FloatingBubbleNew;
import obneren.customapps.AllVoiceRecords;
import obneren.customapps.BarCodeScanner;
import obneren.customapps.ContactsApp;
import obneren.customapps.Dialer;
import obneren.customapps.MagnifierApp;
import obneren.customapps.MirrorApp;
import obneren.customapps.OtpReader;
import obneren.customapps.PdfReader;

/**
 * This class is written to check required permissions for custom apps.
 * It also loads the requested custom app once the permissions are granted.
 */
public class PermissionCheckForCustomApps extends Activity{
    private AppSettings settings;
    /**
     * Method to request runtime permission
     */
    private boolean requestRequiredPermissions(String[] allPermissions) {
        // The code 1001 must match the case handled in onRequestPermissionsResult.
        return new PermissionRequest(this,allPermissions,1001).request();
    }
    private int requestedAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        settings= AppSettings.getInstance(this);
        requestRequiredPermissions(getIntent().getStringArrayExtra("permissions"));
        // The default 0 matches no app id, so no window opens when the extra is absent.
        requestedAppId = getIntent().getIntExtra(ObneRenValues.POSITION,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode){

            case 1001:{

                // Every requested permission must be granted; an empty result array means the
                // request was cancelled.
                boolean granted = grantResults.length > 0;
                // One denial clears the flag; for example {GRANTED, DENIED} gives false.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {

                    finish();
                    break;
                }
                else {
                    Class classToBeInvoked = null;
                    // finish() only schedules closing, so the code below still runs and uses this
                    // activity as its context.
                    finish();
                    // map the requested app id to its window class
                    if (requestedAppId == 4) {
                        classToBeInvoked = BarCodeScanner.class;
                    }else if (requestedAppId == 8) {
                        classToBeInvoked = AllVoiceRecords.class;
                    }
                    else if (requestedAppId == 17) {
                       classToBeInvoked = MagnifierApp.class;
                    }
                    else if (requestedAppId == 18) {
                        classToBeInvoked = MirrorApp.class;
                    }
                    else if (requestedAppId == 21) {
                        classToBeInvoked=PdfReader.class;
                    }
                    else if (requestedAppId == 22) {
                        classToBeInvoked = OtpReader.class;
                    }
                    else if (requestedAppId == 23) {
                        classToBeInvoked=Dialer.class;
                    }
                    else if (requestedAppId == 24) {
                        classToBeInvoked=ContactsApp.class;
                    }


                    // App ids not listed above leave the class null, and nothing is opened.
                    if (classToBeInvoked != null) {
                        StandOutWindow.a(this, classToBeInvoked, requestedAppId, false);
                    }
                }

                break;
            }

        }//End of switch
        // load bubble again if it is active
        if("1".equals(settings.getValue("ASSITIVE_TOUCH_STATUS"))){
            // This sits after the switch, so it runs for granted and denied results alike.
            FloatingBubbleNew.showBubble(this,false);
        }
    }
}
