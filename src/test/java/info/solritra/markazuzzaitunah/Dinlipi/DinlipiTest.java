/*
 * Robolectric tests for the Nazera and Hifz daily-record screens. Each test logs in, builds the
 * activity and waits for today's record to show, then picks earlier days in the date dialog and
 * checks whether the record panel or the no-data text appears. openAs, pick, texts and shown are
 * shared helpers, and pick expects openAs to have left the screen showing today's date. The
 * Bengali-locale test reruns both tests under the bn qualifier, so the same expected strings are
 * checked on a device that writes Bengali digits.
 */
package info.solritra.markazuzzaitunah.Dinlipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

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
public class DinlipiTest {
    /**
     * JUnit creates a fresh rule instance for each test; openAs logs in through it.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** The stand-in holds Nazera records for today and two days ago, none for yesterday. */
    @Test
    public void nazeraDinlipiShowsTheChosenDaysRecord() throws Exception {
        Activity screen = openAs(NajeraDinlipiActivity.class, "nazera01", "nazera123");
        // texts joins the five fields with '|', so one assertion covers today's whole record.
        assertEquals("পারা/সূরা - ৩|পৃষ্ঠা/আয়াত - ১২|"
                        + "ভুল - ২|পারা/পৃষ্ঠা - ১৫|শিক্ষক - Ustadh Hasan Mahmud",
                texts(screen, R.id.shokal_para_sura, R.id.shokal_page_ayat, R.id.rat_lokma, R.id.weekly_lesson_plan, R.id.teacher));
        // Yesterday has no Nazera record, so the panel must go GONE. Picking two days ago
        // afterwards checks that the screen comes back from the empty day with the older record.
        pick(screen, 1, View.GONE);
        pick(screen, 2, View.VISIBLE);
        assertEquals("পৃষ্ঠা/আয়াত - ৯", texts(screen, R.id.shokal_page_ayat));
    }

    /** The stand-in holds Hifz records for today and yesterday, none two days ago (it answers 404). */
    @Test
    public void hifzDinlipiShowsTheChosenDaysRecord() throws Exception {
        Activity screen = openAs(HifzDinlipActivity.class, "hifz01", "hifz123");
        assertEquals("পারা - ১২|পৃষ্ঠার পরিমান - ৩|ভুল - ২|পৃষ্ঠার পরিমান - ২০|শিক্ষক - Ustadh Hasan Mahmud",
                texts(screen, R.id.sabak_para, R.id.sabak_page, R.id.amukhta_lokma, R.id.monthly_plan_sabaki_khatomi_page, R.id.teacher));
        // For Hifz, the empty day is two days ago, so it is picked first. Yesterday's record must
        // then replace the no-data state.
        pick(screen, 2, View.GONE);
        pick(screen, 1, View.VISIBLE);
        assertEquals("পৃষ্ঠার পরিমান - ২|ভুল - ০", texts(screen, R.id.sabak_page, R.id.sat_sabak_lokma));
    }

    /** A Bengali device writes numbers in Bengali digits; the dates both screens ask for stay Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void bothScreensFindTheirRecordsOnABengaliDevice() throws Exception {
        // Calls the other two tests directly, so their login, opening and date picks all run again
        // under the bn configuration.
        nazeraDinlipiShowsTheChosenDaysRecord();
        hifzDinlipiShowsTheChosenDaysRecord();
    }

    /** Opens the screen as the student and waits for today's record. */
    private Activity openAs(Class<? extends Activity> screenClass, String user, String password) throws Exception {
        standIn.loginAs(user, password);
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        // tvDate holds the ISO form given by LocalDate.toString, which the bn test expects to stay
        // in Latin digits.
        assertEquals(LocalDate.now().toString(), texts(screen, R.id.tvDate));
        StandIn.waitUntil(() -> shown(screen) == View.VISIBLE);
        return screen;
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder shown = new StringBuilder();
        // Joins the texts in the order given, with '|' before all but the first: ids whose texts
        // are "x" and "y" give "x|y". Each id must name a TextView, or the cast fails.
        for (int id : ids) shown.append(shown.length() == 0 ? "" : "|").append(((TextView) screen.findViewById(id)).getText());
        return shown.toString();
    }

    private static int shown(Activity screen) {
        // Visibility of the record panel: VISIBLE when a record is shown, GONE for a day that pick
        // expects to be empty.
        return screen.findViewById(R.id.dinlipiData).getVisibility();
    }

    /** Picks the day this many days before today; the record shows or the no-data text does. */
    private static void pick(Activity screen, int daysAgo, int record) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        screen.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1, so March (3) becomes 2.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is checked as well, so the wait cannot pass on the previous day's panel state
        // when that state already equals record.
        StandIn.waitUntil(() -> texts(screen, R.id.tvDate).equals(day.toString()) && shown(screen) == record);
        // tvNoData must be the opposite of the panel: a GONE panel means VISIBLE no-data text, and
        // a VISIBLE panel means it is GONE.
        assertEquals(record == View.GONE ? View.VISIBLE : View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());
    }
}
