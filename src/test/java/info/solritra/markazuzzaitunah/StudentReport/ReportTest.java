/*
 * Checks one report end to end. A teacher posts a full report form through the app's Retrofit API.
 * A student then logs in, opens the report list and clicks the new row, and the details screen
 * must show every submitted field. The rule supplies a fresh server with its preloaded data, which
 * explains the second row and the student details the test expects.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * A fresh server per test, so the list holds only the preloaded report plus the one posted
     * here.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void reportATeacherEnteredOpensWithEveryField() throws Exception {
        // The teacher's entry form posts these keys; the graded ones also carry a percentage.
        String[] graded = {"islamiat", "arbi", "bangla", "english", "gonit", "monojogita", "pjogajog", "adob", "pp",
                "home_work", "patthayoner_har", "porikolpona"};
        // Runs parallel to graded: entry i is the view that must show grade "G"+i with percentage
        // 60+i. For example, index 4 (gonit) must show "G4 (64%)" in tv_math.
        int[] shownIn = {R.id.tv_islamiat, R.id.tv_arabic, R.id.tv_bangla, R.id.tv_english, R.id.tv_math,
                R.id.tv_attentiveness, R.id.tv_mutual_communication, R.id.tv_manners, R.id.tv_cleanliness,
                R.id.tv_home_work, R.id.tv_rate_of_improvement, R.id.tv_plan};
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < graded.length; i++) {
            form.put(graded[i], "G" + i);
            form.put(graded[i] + "_percentage", String.valueOf(60 + i));
        }
        form.put("user_id", "2");
        // A full date goes into the month field. The list must show it as a month name plus the
        // raw date, and the details screen must show it day first.
        form.put("month", "2024-03-07");
        form.put("time", "Evening");
        form.put("total_class", "26");
        form.put("comment", "Needs more revision");
        form.put("sikkhoker_poramorsho", "Recite daily");
        form.put("ovibaboker_poramorsho", "Check the home work");
        standIn.loginAs("teacher01", "teacher123");
        Context app = RuntimeEnvironment.getApplication();
        String teacher = app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");
        // Goes through the app's own client so the form is encoded as the app encodes it. Only the
        // HTTP status is checked at this point.
        assertTrue(RetrofitClient.getClient(app).create(ApiService.class).submitStudentReport(teacher, form)
                .execute().isSuccessful());

        // The second login overwrites the stored token, so the activity built next loads this
        // student's reports.
        standIn.loginAs("nazera01", "nazera123");
        ReportActivity list = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewReports);
        // Replies arrive on network threads, so waitUntil pumps the main looper until the adapter
        // has laid out both rows.
        StandIn.waitUntil(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(1); // newest month first: the seeded report, then this one
        assertEquals("March 2024 2024-03-07 Ustadh Hasan Mahmud",
                text(row, R.id.tv_moth) + " " + text(row, R.id.tvReportDate) + " " + text(row, R.id.teacher_name));

        // Under Robolectric the click only records the intent. The details activity is then built
        // from that intent, with whatever extras the list put in it.
        row.performClick();
        View details = Robolectric.buildActivity(ReportDetailsActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // For example, i = 0 expects "G0 (60%)".
        for (int i = 0; i < graded.length; i++) assertEquals("G" + i + " (" + (60 + i) + "%)", text(details, shownIn[i]));
        int[] ids = {R.id.tv_month, R.id.tv_date, R.id.tv_time, R.id.tv_student_name, R.id.tv_id, R.id.tv_mobile_number,
                R.id.tv_class, R.id.tv_section, R.id.tv_teacher_name, R.id.tv_total_class, R.id.tv_total_present,
                R.id.tv_total_absence, R.id.tv_total_let_present, R.id.tv_comment, R.id.tv_teacher_advice,
                R.id.tv_parental_advice};
        // The three attendance counts read 0 because this test posts no attendance.
        String[] shown = {"March 2024", "07-03-2024", "Evening", "Abdur Rahim", "MZ-2024-011", "01711000002", "Nazera",
                "A (Male)", "Ustadh Hasan Mahmud", "26", "0", "0", "0", "Needs more revision", "Recite daily",
                "Check the home work"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(details, ids[i]));
    }

    /**
     * Casts without a null check, so a missing id fails with an exception instead of an assertion
     * message.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
