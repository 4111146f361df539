/*
 * Keeps the application context in a static field, assigned when the Application is created.
 */
package obneren;

import android.app.Application;
import android.content.Context;

public class ObneRenApplication extends Application {
    private String tag = "ObneRenApplication";
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
