package obneren.customapps;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    @Test
    public void keysBuildANumberAndCallStartsACall() throws Exception {
        Host.reset();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Host.openFromDashboard("Dialer");
        View window = Host.top();
        TextView number = (TextView) window.findViewById(R.id.ph_number);
        for (int key : new int[]{R.id.five, R.id.five, R.id.five, R.id.del, R.id.one, R.id.hash}) {
            window.findViewById(key).performClick();
        }
        assertEquals("551#", number.getText().toString());

        window.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:551%23", call.getDataString());
        assertFalse(number.isShown());
    }
}
