package obneren.customapps;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        memory.availMem = 800L << 20;
        memory.totalMem = 3800L << 20;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        shadowOf(am).setProcesses(Arrays.asList(process, process, process));
        Host.openFromDashboard("System Info");
        View window = Host.top();

        assertEquals("800MB/3.80GB", text(window, R.id.tv_ram));
        assertEquals("3", text(window, R.id.tv_cpu));
        assertTrue(text(window, R.id.tv_internal).matches("\\d+\\.\\d\\dGB/\\d+\\.\\d\\dGB"));
        assertEquals("0.00 KB/s", text(window, R.id.tv_download));
        assertEquals("0.00 KB/s", text(window, R.id.tv_upload));
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
