/*
 * Opens the dialer window with call permission granted, presses its keys by id, and checks both
 * the number shown and the call intent that is started.
 */
package obneren.customapps;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private View window;

    @Before
    public void open() throws Exception {
        Host.reset();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Host.openFromDashboard("Dialer");
        window = Host.top();
    }

    private void press(int... keys) {
        for (int key : keys) {
            window.findViewById(key).performClick();
        }
    }

    @Test
    public void keysBuildANumberAndCallStartsACall() throws Exception {
        TextView number = (TextView) window.findViewById(R.id.ph_number);
        // Three fives, then del drops the last one, so the text goes 55, then 551, then 551#.
        press(R.id.five, R.id.five, R.id.five, R.id.del, R.id.one, R.id.hash);
        assertEquals("551#", number.getText().toString());

        press(R.id.btn_call);
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # is percent-encoded as %23 in the tel URI.
        assertEquals("tel:551%23", call.getDataString());
        // Once the call starts, the number view is no longer shown.
        assertFalse(number.isShown());
    }

    @Test
    public void aServiceCodeWithSeveralHashesIsDialledWhole() throws Exception {
        press(R.id.star, R.id.hash, R.id.zero, R.id.six, R.id.hash, R.id.btn_call);
        // getSchemeSpecificPart decodes the URI, so both hashes come back as they were typed.
        assertEquals("*#06#", shadowOf(Host.app()).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
