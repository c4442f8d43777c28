/*
 * Logs in as a student, opens the virtual diary and checks that it starts on today with one entry,
 * then picks three days ago and yesterday through the date dialog and checks the empty state and
 * the entry that remains. Rows are compared as subject, type and details joined by '|'. The second
 * test reruns the same body under the bn qualifier.
 */
package info.solritra.markazuzzaitunah.VirtualDiary;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class VirtualDiaryActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The teacher's seeded entries: today one for the student's class and section, yesterday one
     * for the student's own admission only (no subject), none three days ago.
     */
    @Test
    public void diaryShowsTheEntriesOfTheChosenDay() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        VirtualDiaryActivity screen = Robolectric.buildActivity(VirtualDiaryActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        TextView date = screen.findViewById(R.id.tvDate);
        // LocalDate.toString gives the yyyy-MM-dd form, so the date label must show exactly that,
        // with Latin digits.
        assertEquals(LocalDate.now().toString(), date.getText().toString());
        StandIn.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Quran Nazera|Home Work|Read page 15 to 17 three times.", entry(rows.getChildAt(0)));

        // Three days ago comes first to check the empty state; yesterday comes last so the row
        // read after the loop is yesterday's entry.
        for (int daysAgo : new int[]{3, 1}) {
            LocalDate day = LocalDate.now().minusDays(daysAgo);
            screen.findViewById(R.id.dateContainer).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, hence the minus one.
            picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for both the new date and the hidden overlay keeps the visibility checks
            // from reading the previous day's state.
            StandIn.waitUntil(() -> date.getText().toString().equals(day.toString())
                    && screen.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
            assertEquals(daysAgo == 3 ? View.GONE : View.VISIBLE, rows.getVisibility());
            assertEquals(daysAgo == 3 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());
        }
        StandIn.waitUntil(() -> rows.getChildCount() == 1);
        // Yesterday's entry has no subject, so its subject view is hidden and entry() starts with
        // an empty field before the first '|'.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tvSubject).getVisibility());
        assertEquals("|Remark|Came late in the morning.", entry(rows.getChildAt(0)));
    }

    /** A Bengali device writes numbers in Bengali digits; the days asked for stay Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void diaryShowsTheEntriesOnABengaliDevice() throws Exception {
        diaryShowsTheEntriesOfTheChosenDay();
    }

    private static String entry(View row) {
        return ((TextView) row.findViewById(R.id.tvSubject)).getText() + "|" + ((TextView) row.findViewById(R.id.tvType)).getText()
                + "|" + ((TextView) row.findViewById(R.id.tvDetails)).getText();
    }
}
