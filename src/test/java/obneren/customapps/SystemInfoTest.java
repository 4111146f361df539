/*
 * Checks the figures the system info window shows for memory, process count, internal and card
 * storage, and network speed. The first test feeds the shadowed ActivityManager a fixed memory
 * report and process list before the window opens, because the window reads them when it is built.
 * Storage sizes come from the machine running the tests, so only their format is checked. The
 * WithCard shadow makes a second app storage directory appear so the card line shows sizes.
 */
package obneren.customapps;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.Arrays;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @Test
    public void showsMemoryStorageSpeedAndProcessCount() throws Exception {
        Host.reset();
        ActivityManager am = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 800 << 20 and 3800 << 20 are 800 and 3800 MiB; the expected "800MB/3.80GB" shows the
        // total divided by 1000, not 1024, which would give 3.71.
        memory.availMem = 800L << 20;
        memory.totalMem = 3800L << 20;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The list holds the same object three times, and the window counts entries, so tv_cpu
        // shows 3.
        shadowOf(am).setProcesses(Arrays.asList(process, process, process));
        Host.openFromDashboard("System Info");
        View window = Host.top();

        assertEquals("800MB/3.80GB", text(window, R.id.tv_ram));
        assertEquals("3", text(window, R.id.tv_cpu));
        // The disk sizes depend on the host, so only the shape of two sizes with two decimals each
        // is checked.
        assertTrue(text(window, R.id.tv_internal).matches("\\d+\\.\\d\\dGB/\\d+\\.\\d\\dGB"));
        assertEquals("No SD card", text(window, R.id.tv_external));
        // Nothing is transferred in the test, so both rates show zero.
        assertEquals("0.00 KB/s", text(window, R.id.tv_download));
        assertEquals("0.00 KB/s", text(window, R.id.tv_upload));
    }

    /** A phone with a card; here the card's directory is on the same disk as the primary one. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithCard extends ShadowContextImpl {
        /**
         * Returns the primary app directory twice, so the window sees a second storage directory
         * and reports sizes for it instead of the no-card text.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), getExternalFilesDir(type)};
        }
    }

    @Test
    @Config(shadows = WithCard.class)
    public void showsTheSizesOfTheCardOfAPhoneWithOne() throws Exception {
        Host.reset();
        Host.openFromDashboard("System Info");
        // Both directories are on the same disk, so the card's sizes have the same two-decimal GB
        // format as internal storage.
        assertTrue(text(Host.top(), R.id.tv_external).matches("\\d+\\.\\d\\dGB/\\d+\\.\\d\\dGB"));
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
