/*
 * Drives the teacher's screens under Robolectric against the per-test server. Each entry test logs
 * in as the teacher, walks from the dashboard through a selection screen to a form, fills every
 * field with counting numbers and submits. It then logs in as a student and reads the values back
 * from the student's screen or from a raw API reply. Every click that may start a request is
 * followed by settle(), which waits on the app's OkHttp dispatcher and then drains the main
 * looper, and each new activity is built from the intent the previous one recorded. Further tests
 * cover navigation, logout, spinner filtering and refusal of incomplete input.
 */
package info.solritra.markazuzzaitunah.Teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.AboutApp;
import info.solritra.markazuzzaitunah.Attendance.AttendanceActivity;
import info.solritra.markazuzzaitunah.Auth.MainActivity;
import info.solritra.markazuzzaitunah.Dashboard.TeacherDashboard;
import info.solritra.markazuzzaitunah.Dinlipi.HifzDinlipActivity;
import info.solritra.markazuzzaitunah.Dinlipi.NajeraDinlipiActivity;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;
import info.solritra.markazuzzaitunah.StudentReport.ReportActivity;
import info.solritra.markazuzzaitunah.Teacher.Attendance.AttendanceEntry;
import info.solritra.markazuzzaitunah.Teacher.Attendance.AttendanceEntryForm;
import info.solritra.markazuzzaitunah.Teacher.HifzDinlipi.HifzDinlipiEntry;
import info.solritra.markazuzzaitunah.Teacher.HifzDinlipi.MonthlySobinaReportEntry;
import info.solritra.markazuzzaitunah.Teacher.Najera.NajeraDinilipiEntry;
import info.solritra.markazuzzaitunah.Teacher.Najera.NajeraDinlipiEntryForm;
import info.solritra.markazuzzaitunah.Teacher.Najera.NajeraMonthlyInfoForm;
import info.solritra.markazuzzaitunah.Teacher.VirtualDiary.VirtualDiaryForm;
import info.solritra.markazuzzaitunah.VirtualDiary.VirtualDiaryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The teacher's screens against the server stand-in: each entry job from a dashboard card or
 * drawer item, then what the student's screen (or, where no screen shows it, the student's reply) reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherScreensTest {
    /**
     * A new server per test, so every test starts from the same session, class and student lists.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Read once when the class loads, so every test uses the same day.
     */
    private static final Calendar NOW = Calendar.getInstance();
    /**
     * Locale.US keeps Latin digits in the yyyy-MM-dd string used for queries and row matching,
     * even in the Bengali-configured test.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(NOW.getTime());

    @Test
    public void takeAttendanceShowsInTheStudentsMonth() throws Exception {
        Activity entry = open(dashboard(), R.id.dashboard_attendance_button);
        // Spinner positions count the leading placeholder item as 0, so 1 is the first real entry.
        // Here the session is at position 2, the class at 2 and the section at 1.
        pick(entry, 2, 2, 1);
        ((Spinner) entry.findViewById(R.id.spinner_attendance_time)).setSelection(1, false);
        // The selection screen's submit button has the same id, btn_submit_complaint, as the
        // forms.
        entry.findViewById(R.id.btn_submit_complaint).performClick();
        Activity form = next(entry);
        settle();
        // The chosen section yields one row per student, two in all.
        assertEquals(2, ((LinearLayout) form.findViewById(R.id.studentContainer)).getChildCount());
        // The set-all button marks every row late at once.
        form.findViewById(R.id.radioButtonLateAll).performClick();
        submit(form, "Attendance submitted successfully");

        standIn.loginAs("nazera01", "nazera123");
        // Finds the attendance row whose date view shows today's day of month, which is characters
        // 8 and 9 of TODAY (for example "07" for 2024-03-07). The evening column must read late
        // and the morning column must be empty, because time spinner position 1 sent the evening
        // session.
        shows(row(start(AttendanceActivity.class), R.id.date, TODAY.substring(8)), R.id.eveningStatus, "late", R.id.morningStatus, "");
    }

    @Test
    public void hifzEntryShowsOnTheStudentsDay() throws Exception {
        // Class position 3 here, against 2 on the Nazera screens, leads to the student this hifz
        // form serves.
        Activity form = form(R.id.nav_hifz_dinlipi_entry, 3);
        assertEquals("Muhammad Yusuf", text(form.getWindow().getDecorView(), R.id.tv_student_name));
        // The fields receive 1, 2, 3... in screen order, so each value read back on the student's
        // side shows which field it came from.
        submit(form, "Success!");

        standIn.loginAs("hifz01", "hifz123");
        shows(start(HifzDinlipActivity.class).getWindow().getDecorView(), R.id.sabak_para, "পারা - ১",
                R.id.amukhta_lokma, "ভুল - ৮", R.id.monthly_plan_sabaki_khatomi_page, "পৃষ্ঠার পরিমান - ১৩");
    }

    @Test
    public void monthlySobinaIsStoredForTheStudentsMonth() throws Exception {
        Activity form = form(R.id.dashboard_sobina_entry, 3);
        // The monthly form shows the current month, formatted with the device locale as the screen
        // formats it.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(NOW.getTime()),
                text(form.getWindow().getDecorView(), R.id.selectedDate));
        submit(form, "Report submitted successfully");

        standIn.loginAs("hifz01", "hifz123");
        // No student screen shows the monthly Sobina, so the student's own API reply is read. The
        // date query selects this month's record.
        JSONObject sobina = reply("student_hifz_dinlipi_report?date=" + TODAY).getJSONObject("monthly_sobina");
        // Joining the four values lets one assertion show all of them. Each number is the fill
        // counter of its field.
        assertEquals("1 53 105 117", String.join(" ", sobina.getString("first_w_sobina_para_1"),
                sobina.getString("third_w_sobina_dohrano_4"), sobina.getString("fifth_w_sobina_lokma_7"), sobina.getString("result_lahn")));
    }

    @Test
    public void nazeraDailyEntryShowsOnTheStudentsDay() throws Exception {
        submit(form(R.id.dashboard_najera_dinlipi_entry, 2), "Entry submitted successfully");

        standIn.loginAs("nazera01", "nazera123");
        shows(start(NajeraDinlipiActivity.class).getWindow().getDecorView(), R.id.shokal_para_sura, "পারা/সূরা - ১",
                R.id.rat_lokma, "ভুল - ৯", R.id.teacher, "শিক্ষক - Ustadh Hasan Mahmud");
    }

    @Test
    public void nazeraMonthlyInfoIsStoredForTheStudentsMonth() throws Exception {
        submit(form(R.id.nav_najera_monthly_info_entry, 2), "Monthly info submitted successfully");

        standIn.loginAs("nazera01", "nazera123");
        // The monthly info sits in the same reply as the daily report, under monthly_info.
        JSONObject info = reply("student_nazera_dinlipi_report?date=" + TODAY).getJSONObject("monthly_info");
        assertEquals("1", info.getString("total_new_sabak_read"));
        assertEquals("9", info.getString("teacher_comment"));
    }

    @Test
    public void studentReportEntryShowsInTheStudentsReports() throws Exception {
        submit(form(R.id.dashboard_report_button, 2), "Report submitted successfully");

        standIn.loginAs("nazera01", "nazera123");
        Activity reports = start(ReportActivity.class);
        // Clicks the report row whose month label matches the current month in English, then
        // checks fields on the details screen that opens.
        row(reports, R.id.tv_moth, new SimpleDateFormat("MMMM yyyy", Locale.US).format(NOW.getTime())).performClick();
        // "4 (5%)" shows that the islamiat grade and its percentage field received consecutive
        // fill numbers.
        shows(next(reports).getWindow().getDecorView(), R.id.tv_total_class, "2", R.id.tv_islamiat, "4 (5%)",
                R.id.tv_teacher_advice, "28");
    }

    @Test
    public void diaryEntryShowsInTheStudentsDiary() throws Exception {
        Activity form = open(dashboard(), R.id.nav_virtual_diary);
        // Session 2, class 2, section 1 and student 1. All four spinners must hold a choice before
        // the diary can submit.
        pick(form, 2, 2, 1, 1);
        ((Spinner) form.findViewById(R.id.spinner_subject)).setSelection(1, false);
        EditText comment = form.findViewById(R.id.et_complaint_details);
        comment.setText("Learn surah Al-Fil");
        // Opens the date picker; setting it to today and pressing OK writes the date into the
        // form.
        form.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), NOW.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        form.findViewById(R.id.btn_submit_complaint).performClick();
        settle();
        // After a success the form stays open, shows its modal and clears the comment, the date
        // and the section, ready for another entry.
        assertEquals(View.VISIBLE, form.findViewById(R.id.success_modal).getVisibility());
        assertEquals("", comment.getText().toString());
        assertEquals("", text(form.getWindow().getDecorView(), R.id.tvDate));
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinner_section)).getSelectedItemPosition());
        form.findViewById(R.id.btn_close_modal).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.success_modal).getVisibility());

        standIn.loginAs("nazera01", "nazera123");
        // Locates the diary row by its details text, then checks the subject and type shown beside
        // it.
        shows(row(start(VirtualDiaryActivity.class), R.id.tvDetails, "Learn surah Al-Fil"),
                R.id.tvSubject, "Quran Nazera", R.id.tvType, "Home Work");
    }

    @Test
    public void dashboardOpensEveryScreenAndLogsOut() throws Exception {
        // This static flag makes the dashboard show its welcome toast on this run.
        TeacherDashboard.isFirstTime = true;
        TeacherDashboard home = dashboard();
        // Pumps the main looper until the welcome toast with the teacher's name appears.
        StandIn.waitUntil(() -> "Welcome Ustadh Hasan Mahmud".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("App Version: 1.0", text(home.getWindow().getDecorView(), R.id.app_version));
        home.findViewById(R.id.menu_icon).performClick();
        // Lets a second of looper time pass so the drawer's opening animation runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle(); // the drawer's slide ends on a draw
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Every row is tried twice, once through its card and once through its drawer item.
        // about_app fills both columns, so that screen opens the same way both times.
        Object[][] routes = { // card, drawer item, screen, Nazera form it leads to
                {R.id.dashboard_attendance_button, R.id.nav_take_attendance, AttendanceEntry.class, null},
                {R.id.dashboard_dinlipi_entry, R.id.nav_hifz_dinlipi_entry, HifzDinlipiEntry.class, null},
                {R.id.dashboard_sobina_entry, R.id.nav_sobina_report_entry, MonthlySobinaReportEntry.class, null},
                {R.id.dashboard_najera_dinlipi_entry, R.id.nav_najera_dinlipi_entry, NajeraDinilipiEntry.class, "NajeraDinlipiEntryForm"},
                {R.id.dashboard_najera_monthly_info_entry, R.id.nav_najera_monthly_info_entry, NajeraDinilipiEntry.class, "NajeraMonthlyInfoEntryForm"},
                {R.id.dashboard_report_button, R.id.nav_student_report, NajeraDinilipiEntry.class, "StudentReportEntryForm"},
                {R.id.dashboard_virtual_diary_button, R.id.nav_virtual_diary, VirtualDiaryForm.class, null},
                {R.id.about_app, R.id.about_app, AboutApp.class, null}};
        // The three Nazera-backed entries share one selection screen, told apart by the static
        // TARGET_ACTIVITY. It is cleared before each open, so a value left over from the previous
        // route cannot pass the check.
        for (Object[] route : routes) {
            for (int id : new int[]{(int) route[0], (int) route[1]}) {
                NajeraDinilipiEntry.TARGET_ACTIVITY = "";
                assertEquals(route[2], open(home, id).getClass());
                if (route[3] != null) assertEquals(route[3], NajeraDinilipiEntry.TARGET_ACTIVITY);
            }
        }

        // Kept so the test can show, after logout, that the server no longer accepts this token.
        String token = token();
        assertTrue(open(home, R.id.nav_logout) instanceof MainActivity);
        // Logging out leaves an empty string as the stored token.
        assertEquals("", token());
        assertEquals("Success! Logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        settle();
        // The old token now gets a 401 from the server, so logout was also carried out on the
        // server and not only on the device.
        assertTrue(get("user_profile", token).startsWith("401"));
    }

    @Test
    public void selectionScreensFilterTheirListsAndRefusePlaceholders() throws Exception {
        TeacherDashboard home = dashboard();
        for (int card : new int[]{R.id.dashboard_attendance_button, R.id.dashboard_dinlipi_entry, R.id.dashboard_sobina_entry,
                R.id.dashboard_najera_dinlipi_entry, R.id.dashboard_virtual_diary_button}) {
            Activity screen = open(home, card);
            Spinner section = screen.findViewById(R.id.spinner_section), student = screen.findViewById(R.id.spinner_student);
            // Session position 1 leaves only the placeholder section item, so the section count is
            // 1.
            pick(screen, 1, 2);
            assertEquals(1, section.getCount());
            // Session 2 yields sections A and B and, where the screen has one, a two-student list.
            pick(screen, 2, 2, 1);
            assertEquals("[Select one, A, B]", items(section));
            if (student != null) assertEquals("[Select one, Abdur Rahim, Abdullah Karim]", items(student));
            // Screens with no student spinner, and the diary form, are set back to the section
            // placeholder so that one field is missing. The rest are left with no student chosen.
            if (student == null || screen instanceof VirtualDiaryForm) section.setSelection(0, false);
            refused(screen);
        }
    }

    /** A list the stand-in refused leaves its spinner empty, and an empty spinner counts as nothing chosen. */
    @Test
    public void selectionScreensRefuseSpinnersARefusedRequestLeftEmpty() throws Exception {
        TeacherDashboard home = dashboard();
        String token = token();
        for (int card : new int[]{R.id.dashboard_attendance_button, R.id.dashboard_dinlipi_entry,
                R.id.dashboard_najera_dinlipi_entry, R.id.dashboard_virtual_diary_button}) {
            storeToken(""); // sessions, classes and sections are refused
            // With no token the session, class and section requests are refused, the spinners stay
            // empty, and submitting must still be refused.
            refused(open(home, card));
            storeToken(token);
        }
        // These two screens load their lists before any student request. So the activity is
        // created first, and the token is cleared only once the dispatcher has no requests
        // running.
        for (Class<? extends Activity> type : Arrays.asList(HifzDinlipiEntry.class, NajeraDinilipiEntry.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
            while (calls().runningCallsCount() > 0) Thread.sleep(10); // the lists' reply now waits for the main thread
            storeToken(""); // every student request is refused
            // Resuming delivers the queued list replies. The picks that follow trigger student
            // requests, which go out without a token and leave the student spinner empty.
            Activity screen = controller.start().resume().visible().get();
            pick(screen, 2, 2, 1);
            refused(screen);
            storeToken(token);
        }
    }

    /** A Bengali device writes numbers in Bengali digits; the dates the entry screens send stay Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void entriesAreStoredFromABengaliDevice() throws Exception {
        Activity entry = open(dashboard(), R.id.dashboard_attendance_button);
        pick(entry, 2, 2, 1);
        // Accepts the date the picker presets, which the screen formats while the Bengali locale
        // is active.
        entry.findViewById(R.id.dateContainer).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        entry.findViewById(R.id.btn_submit_complaint).performClick();
        Activity form = next(entry);
        form.findViewById(R.id.radioButtonLateAll).performClick();
        submit(form, "Attendance submitted successfully");
        // Both daily forms must also go through with the Bengali locale active.
        submit(form(R.id.nav_hifz_dinlipi_entry, 3), "Success!");
        submit(form(R.id.dashboard_najera_dinlipi_entry, 2), "Entry submitted successfully");
    }

    @Test
    public void attendanceMarksEveryRowAndNazeraFormsRefuseAnEmptyField() throws Exception {
        standIn.loginAs("teacher01", "teacher123");
        // Starts the attendance form directly with the extras a selection screen passes, skipping
        // the dashboard.
        Activity attendance = start(new Intent(RuntimeEnvironment.getApplication(), AttendanceEntryForm.class)
                .putExtra("session_id", 2).putExtra("class_id", 4).putExtra("section_id", 3)
                .putExtra("date", TODAY).putExtra("attendance_time", "Morning"));
        LinearLayout rows = attendance.findViewById(R.id.studentContainer);
        // Each pair is a set-all button and the per-row radio button it must check.
        int[][] marks = {{R.id.radioButtonPresentAll, R.id.radioButtonPresent}, {R.id.radioButtonAbsentAll, R.id.radioButtonAbsent},
                {R.id.radioButtonLateAll, R.id.radioButtonLate}};
        for (int[] mark : marks) {
            attendance.findViewById(mark[0]).performClick();
            for (int i = 0; i < rows.getChildCount(); i++) {
                assertEquals(mark[1], ((RadioGroup) rows.getChildAt(i).findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
            }
        }

        // Each Nazera form is paired with one required field that gets blanked.
        Object[][] forms = {{NajeraDinlipiEntryForm.class, R.id.weekly_lesson_plan}, {NajeraMonthlyInfoForm.class, R.id.teacher_comment}};
        for (Object[] f : forms) {
            Activity form = start(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) f[0])
                    .putExtra("user_id", 2).putExtra("date", TODAY).putExtra("student_name", "Abdur Rahim"));
            // Every field is filled first, then one is set to spaces, which must count as empty.
            fill(form.getWindow().getDecorView(), 0);
            ((EditText) form.findViewById((int) f[1])).setText("  ");
            form.findViewById(R.id.btn_submit_complaint).performClick();
            assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        settle();
        // Settling first lets any late request appear in the log. No /api/nazera_ request at all
        // means the refusal happened before sending.
        assertFalse(standIn.output().contains("/api/nazera_"));
    }

    private TeacherDashboard dashboard() throws Exception {
        standIn.loginAs("teacher01", "teacher123");
        return Robolectric.buildActivity(TeacherDashboard.class).setup().get();
    }

    /** Clicks a dashboard card, or picks a drawer item, and starts the screen it opens. */
    private static Activity open(TeacherDashboard home, int id) {
        // Looks the id up in the dashboard layout first. An id with no view there is treated as a
        // navigation menu item, and true from performIdentifierAction means the menu handled it.
        View card = home.findViewById(id);
        if (card != null) {
            card.performClick();
        } else {
            assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
        }
        return next(home);
    }

    /** From the dashboard through a selection screen (2024-2025, the class at classPosition, its first section and student) to the form. */
    private Activity form(int id, int classPosition) throws Exception {
        Activity selection = open(dashboard(), id);
        // Session 2, the given class position, and section 1 and student 1.
        pick(selection, 2, classPosition, 1, 1);
        selection.findViewById(R.id.btn_submit_complaint).performClick();
        return next(selection);
    }

    /** Picks these positions in the session, class, section and student spinners, each once the stand-in filled it. */
    private static void pick(Activity screen, int... positions) {
        // Positions map onto these spinners in this order, so passing fewer positions leaves the
        // later spinners untouched.
        int[] ids = {R.id.spinner_session, R.id.spinner_class, R.id.spinner_section, R.id.spinner_student};
        for (int i = 0; i < positions.length; i++) {
            Spinner spinner = screen.findViewById(ids[i]);
            // Settles before each pick, because each choice starts the request that fills the next
            // spinner.
            settle();
            // Fails outright when the list has not loaded enough items, instead of silently
            // selecting nothing.
            assertTrue(spinner.getCount() > positions[i]);
            spinner.setSelection(positions[i], false);
        }
        settle();
    }

    /** Submits the selection screen and checks that it asks for the missing fields and opens nothing. */
    private static void refused(Activity screen) {
        screen.findViewById(R.id.btn_submit_complaint).performClick();
        settle();
        // The Nazera selection screen words its message differently ("fill up").
        assertEquals(screen instanceof NajeraDinilipiEntry ? "Please fill up all required fields"
                : "Please fill in all required fields", ShadowToast.getTextOfLatestToast());
        // Nothing opened: Robolectric recorded no started intent.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Types 1, 2, 3... into the form's fields in screen order, submits, and checks the reply's toast and that the form closed. */
    private static void submit(Activity form, String toast) {
        fill(form.getWindow().getDecorView(), 0);
        form.findViewById(R.id.btn_submit_complaint).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    /**
     * Depth first with children in index order, so numbering follows the view tree. It returns the
     * last number used, so siblings carry the count on; three EditTexts across two nested groups
     * get 1, 2 and 3.
     */
    private static int fill(View view, int count) {
        if (view instanceof EditText) ((EditText) view).setText(String.valueOf(++count));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count = fill(((ViewGroup) view).getChildAt(i), count);
        }
        return count;
    }

    /** Waits until no request is running and every reply has been handled on the main thread. */
    private static void settle() {
        Dispatcher calls = calls();
        // Handling a reply on the main thread can start another request, so the loop repeats until
        // idling leaves nothing running.
        do {
            StandIn.waitUntil(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    private static Dispatcher calls() {
        // The dispatcher of the app's own OkHttp client, whose running count covers every call
        // Retrofit has in flight.
        return ((OkHttpClient) RetrofitClient.getClient(RuntimeEnvironment.getApplication()).callFactory()).dispatcher();
    }

    private static Activity next(Activity from) {
        // Robolectric records started intents instead of acting on them. This builds the next one
        // recorded, and each call consumes it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static Activity start(Intent intent) {
        try {
            // Takes the class from the intent's component, so the intent must name an explicit
            // activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list row holding a view `id` that shows `text`, once the screen is laid out tall enough for all rows. */
    private static View row(Activity screen, int id, String text) {
        View root = screen.getWindow().getDecorView();
        // A 20000-pixel-tall layout makes a RecyclerView bind all its rows, not only those that
        // fit a normal screen height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        View found = find(root, id, text);
        assertTrue("no row shows " + text, found != null);
        return found;
    }

    private static View find(View view, int id, String text) {
        // Any view with a matching id is cast to TextView.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            // When the match lies below a RecyclerView, this returns the RecyclerView's direct
            // child that contains it, which is the whole row. Elsewhere the matching view itself
            // is passed up.
            if (found != null) return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
        }
        return null;
    }

    /** Checks pairs of view id and the text it shows. */
    private static void shows(View screen, Object... idsAndTexts) {
        // The arguments alternate view id and expected text, so an odd count throws an index
        // exception.
        for (int i = 0; i < idsAndTexts.length; i += 2) assertEquals(idsAndTexts[i + 1], text(screen, (int) idsAndTexts[i]));
    }

    private static String text(View within, int id) {
        return ((TextView) within.findViewById(id)).getText().toString();
    }

    private static String items(Spinner spinner) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) all.append(i == 0 ? "[" : ", ").append(spinner.getItemAtPosition(i));
        return all.append("]").toString();
    }

    private static void storeToken(String token) {
        // Mode 0 is MODE_PRIVATE. commit() writes before returning, so the next screen built reads
        // the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", 0).edit().putString("TOKEN", token).commit();
    }

    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", 0).getString("TOKEN", "");
    }

    /** The data of the logged-in student's reply, for what no student screen shows. */
    private static JSONObject reply(String path) throws Exception {
        // substring(4) drops the three-digit status and the space that get() puts in front,
        // leaving the JSON whose data object is returned.
        return new JSONObject(get(path, token()).substring(4)).getJSONObject("data");
    }

    /** "<status> <body>" of a GET on the stand-in's api with this Authorization header. */
    private static String get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8000/api/" + path).openConnection();
        c.setRequestProperty("Authorization", token);
        // For codes of 400 and above the body comes from the error stream, because getInputStream
        // throws for those codes.
        int status = c.getResponseCode();
        return status + " " + new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
    }
}
