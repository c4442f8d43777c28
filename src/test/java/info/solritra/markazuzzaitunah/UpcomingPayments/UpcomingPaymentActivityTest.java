/*
 * Logs in as a student, opens the upcoming-payment screen under Robolectric and waits for its
 * scroll view to show, then checks the request for next month, the three due rows, their total and
 * that the no-data text and progress bar are hidden. The second test reruns the same body under
 * the bn resource qualifier, so every expected string must match there unchanged.
 */
package info.solritra.markazuzzaitunah.UpcomingPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class UpcomingPaymentActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsNextMonthsDuesWithTheirTotal() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        // setup() drives the activity through create, start and resume, so the screen's own
        // loading has begun before the wait below.
        UpcomingPaymentActivity activity = Robolectric.buildActivity(UpcomingPaymentActivity.class).setup().get();
        StandIn.waitUntil(() -> activity.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);

        // YearMonth prints in ISO year-month form with Latin digits, and the trailing space
        // requires the month to be followed directly by a space in the output.
        assertTrue(standIn.output().contains("student_upcoming_payment?month=" + YearMonth.now().plusMonths(1) + " "));
        ViewGroup lines = activity.findViewById(R.id.paymentContainer);
        String[][] due = {{"Tuition Fee", "2000/="}, {"Food Cost", "1500/="}, {"Session Fee", "1000/="}};
        assertEquals(due.length, lines.getChildCount());
        for (int i = 0; i < due.length; i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            assertEquals(due[i][0], ((TextView) line.getChildAt(0)).getText().toString());
            assertEquals(due[i][1], ((TextView) line.getChildAt(1)).getText().toString());
        }
        // 2000 + 1500 + 1000 gives the 4500 expected here.
        assertEquals("4500/=", ((TextView) activity.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoDataFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    /** A Bengali device writes numbers in Bengali digits; the month asked for stays Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void showsTheDuesOnABengaliDevice() throws Exception {
        showsNextMonthsDuesWithTheirTotal();
    }
}
