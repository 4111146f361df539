/*
 * Tests the Calculator window by clicking its key views and reading two text views: tv_calc holds
 * the typed expression and tv_result the live result. `type` clicks keys in order and returns the
 * result text, and `shown` returns the expression. Both use the window captured in `open`, so they
 * rely on it having run first. The cases cover operator precedence, deletion, clearing, chained
 * division, a repeated dot and large numbers.
 */
package obneren.customapps;

import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obneren.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private View window;

    @Before
    public void open() throws Exception {
        Host.reset();
        Host.openFromDashboard("Calculator");
        window = Host.top();
    }

    /**
     * Called with no keys, type only reads the current result.
     */
    private String type(int... keys) {
        for (int key : keys) {
            window.findViewById(key).performClick();
        }
        return ((TextView) window.findViewById(R.id.tv_result)).getText().toString();
    }

    private String shown() {
        return ((TextView) window.findViewById(R.id.tv_calc)).getText().toString();
    }

    @Test
    public void keysBuildAnExpressionAndShowTheResult() {
        // Multiplication binds first: 2+3*4 is 2+12 = 14, not 5*4 = 20.
        assertEquals("14", type(R.id.two, R.id.add, R.id.three, R.id.mul, R.id.four));
        assertEquals("2+3*4", shown());
        // Deleting the 4 leaves "2+3*", whose result is 5, so the trailing operator is left out of
        // the evaluation.
        assertEquals("5", type(R.id.del));
        assertEquals("2+3*", shown());
        // After equals the expression line holds the result: 2+3*5 = 17.
        type(R.id.five, R.id.equal);
        assertEquals("17", shown());
        // A long click on del clears both lines, so their joined text is empty.
        window.findViewById(R.id.del).performLongClick();
        assertEquals("", shown() + type());
    }

    @Test
    public void chainedDivisionsWorkFromTheLeft() {
        // Evaluated left to right, (8/4)/2 = 1; grouping from the right would give 8/(4/2) = 4.
        assertEquals("1", type(R.id.eight, R.id.div, R.id.four, R.id.div, R.id.two));
    }

    @Test
    public void aSecondDotInOneNumberIsIgnored() {
        // The second dot is dropped, so the number stays 3.5 and 3.5+1 gives 4.5.
        assertEquals("4.5", type(R.id.three, R.id.dot, R.id.dot, R.id.five, R.id.add, R.id.one));
        assertEquals("3.5+1", shown());
    }

    @Test
    public void largeResultsShowInFull() {
        // 5000 × 4000 = 20000000 must appear as plain digits, not in exponent form.
        assertEquals("20000000", type(R.id.five, R.id.zero, R.id.zero, R.id.zero, R.id.mul, R.id.four, R.id.zero,
                R.id.zero, R.id.zero));
        type(R.id.equal);
        assertEquals("20000000", shown());
        type(R.id.three, R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.equal);
        assertEquals("3000000", shown());
        int z = R.id.zero;
        // 10^8 × 10^8 = 10^16, a seventeen-digit result that must still show in full.
        type(R.id.one, z, z, z, z, z, z, z, z, R.id.mul, R.id.one, z, z, z, z, z, z, z, z, R.id.equal);
        assertEquals("10000000000000000", shown());
    }

    @Test
    public void aLargeResultWithDecimalsCanBeEditedAfterEquals() {
        int z = R.id.zero;
        // 10^8 / 3 shows three decimals, 33333333.333, and del then removes only the last digit.
        type(R.id.one, z, z, z, z, z, z, z, z, R.id.div, R.id.three, R.id.equal);
        assertEquals("33333333.333", shown());
        type(R.id.del);
        assertEquals("33333333.33", shown());
    }
}
