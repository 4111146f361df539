/*
 * Keeps an activity, the permission names and a request code, and hands them to
 * ActivityCompat.requestPermissions when request is called.
 */
package obneren.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for runtime permissions; the answer arrives in the activity's onRequestPermissionsResult
 * under the given request code.
 */
public class PermissionRequest {
    private Activity activity;
    private String[] permissions;
    private int requestCode;

    public PermissionRequest(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * @return true once the request has been sent
     */
    public boolean request() {
        // Returns before the user answers; calling request again asks anew under the same request
        // code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return true;
    }
}
