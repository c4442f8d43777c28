/*
 * Drives AttendanceActivity under Robolectric and checks what it shows against the JSON the server
 * at localhost:8000 returns for the same month. Each test logs in through StandIn, builds the
 * activity and waits for the progress overlay to be gone before reading views; pick changes the
 * month through the real date dialog. assertMonthShown sums the morning and evening totals and
 * compares them with the five count labels and the chart slices, and row binds a fresh holder so
 * any position can be read without scrolling.
 */
package info.solritra.markazuzzaitunah.Attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void thisMonthShowsDayRowsTotalsAndHolidays() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // The reads below assume the overlay is hidden only after the activity has applied the
        // month's reply.
        StandIn.waitUntil(() -> activity.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);

        YearMonth month = YearMonth.now();
        AttendanceResponse reply = assertMonthShown(activity, month, weeklyHolidays(month), 2);
        // The 9th is a public holiday in both parts: "PH" in the holiday colour.
        View row = row(activity, indexOf(reply.data, month.atDay(9)));
        // The day column is zero-padded: the 9th shows as 09.
        assertEquals("09", text(row, R.id.date));
        // The weekday is compared with the US short name from java.time for the same date, such as
        // Mon.
        assertEquals(month.atDay(9).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), text(row, R.id.text1));
        assertStatus(row, R.id.morningStatus, "PH", R.color.public_holiday);
        assertStatus(row, R.id.eveningStatus, "PH", R.color.public_holiday);
    }

    @Test
    public void pickingAnotherMonthLoadsIt() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        YearMonth month = YearMonth.now().minusMonths(1);
        pick(activity, month);

        AttendanceResponse reply = assertMonthShown(activity, month, weeklyHolidays(month), 2);
        // Seeded school days of last month carry each kind of mark, coloured like the chart.
        String[] kinds = {"present", "absence", "late"};
        int[] colors = {R.color.present, R.color.absent, R.color.late_present};
        // For each kind, the first row whose morning carries it is found; if no row does, get runs
        // past the end and the test fails with an index error rather than an assertion.
        for (int k = 0; k < kinds.length; k++) {
            int i = 0;
            while (!kinds[k].equals(reply.data.get(i).attendance_morning)) i++;
            assertStatus(row(activity, i), R.id.morningStatus, kinds[k], colors[k]);
        }
    }

    /** Holidays count only when both parts carry them; months without marks or rows show zero counts. */
    @Test
    public void holidaysCountOnlyWhenBothPartsCarryThem() throws Exception {
        YearMonth month = YearMonth.now().minusMonths(3);
        // The first Friday falls on day 1 to 7, so it is never the 9th or 21st and is always one
        // of the weekly holidays weeklyHolidays counts.
        LocalDate friday = month.atDay(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        // A class held on a Friday morning: the evening stays a weekly holiday.
        standIn.loginAs("teacher01", "teacher123");
        // Posted directly with the teacher's token, and post asserts a 200 status, so a rejected
        // entry stops the test here.
        post("api/attendanceEntry", "{\"user_id\":\"2\",\"attendance\":\"present\",\"date\":\"" + friday
                + "\",\"attendance_time\":\"Morning\"}");
        standIn.loginAs("nazera01", "nazera123");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        pick(activity, month);

        // One weekly holiday fewer is expected because that Friday now has only its evening as a
        // holiday, and a holiday counts only when both parts carry it.
        AttendanceResponse reply = assertMonthShown(activity, month, weeklyHolidays(month) - 1, 2);
        assertEquals("Present (1)", text(activity.getWindow().getDecorView(), R.id.tv_present));
        assertEquals("Late (0)", text(activity.getWindow().getDecorView(), R.id.tv_late));
        View row = row(activity, indexOf(reply.data, friday));
        assertStatus(row, R.id.morningStatus, "present", R.color.present);
        assertStatus(row, R.id.eveningStatus, "WH", R.color.weekly_holiday);

        // A month the stand-in has no rows for yet shows empty counts.
        pick(activity, YearMonth.now().plusMonths(1));
        // A month ahead has no rows, so every expected count, the two holiday counts included, is
        // zero.
        assertEquals(0, assertMonthShown(activity, YearMonth.now().plusMonths(1), 0, 0).data.size());
    }

    /** A Bengali device writes numbers in Bengali digits; the months asked for stay Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void monthsLoadOnABengaliDevice() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        RecyclerView.Adapter<?> rows = ((RecyclerView) activity.findViewById(R.id.recyclerViewAttendance)).getAdapter();
        StandIn.waitUntil(() -> activity.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        for (YearMonth month : new YearMonth[]{YearMonth.now(), YearMonth.now().minusMonths(1)}) {
            // The current month is already loaded after the wait above, so only the other month
            // goes through the dialog.
            if (!month.equals(YearMonth.now())) pick(activity, month);
            // YearMonth.toString gives yyyy-MM in Latin digits on any locale, which yields the
            // expected row count for comparison.
            AttendanceResponse reply = new Gson().fromJson(get("api/student_monthly_attendance?month=" + month), AttendanceResponse.class);
            assertEquals(reply.data.size(), rows.getItemCount());
        }
    }

    /** Checks rows, the five counts and the chart against the stand-in's reply for that month. */
    private AttendanceResponse assertMonthShown(AttendanceActivity activity, YearMonth month, int weekly, int pub)
            throws Exception {
        AttendanceResponse reply = new Gson().fromJson(get("api/student_monthly_attendance?month=" + month), AttendanceResponse.class);
        View root = activity.getWindow().getDecorView();
        // The labels show the sum of both parts: 3 present mornings and 2 present evenings must
        // read Present (5).
        int present = reply.total_morning_present + reply.total_evening_present;
        int absent = reply.total_morning_absence + reply.total_evening_absence;
        int late = reply.total_morning_late + reply.total_evening_late;
        // The header must read the short English month and four-digit year, pattern MMM yyyy.
        assertEquals(month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)), text(root, R.id.tvDate));
        assertEquals(reply.data.size(), ((RecyclerView) activity.findViewById(R.id.recyclerViewAttendance)).getAdapter().getItemCount());
        assertEquals("Present (" + present + ")", text(root, R.id.tv_present));
        assertEquals("Absent (" + absent + ")", text(root, R.id.tv_absent));
        assertEquals("Late (" + late + ")", text(root, R.id.tv_late));
        assertEquals("Weekly Holiday (" + weekly + ")", text(root, R.id.tv_weekly_holiday));
        assertEquals("Public Holiday (" + pub + ")", text(root, R.id.tv_public_holiday));
        // getDataSet returns the chart's one data set; slices are checked by index in the order
        // present, absent, late, weekly, public.
        PieDataSet slices = ((PieChart) activity.findViewById(R.id.pieChart)).getData().getDataSet();
        int[] values = {present, absent, late, weekly, pub};
        for (int i = 0; i < values.length; i++) assertEquals(values[i], slices.getEntryForIndex(i).getValue(), 0);
        assertEquals(ContextCompat.getColor(activity, R.color.weekly_holiday), slices.getColor(3));
        return reply;
    }

    /** Fridays are weekly holidays unless the 9th or 21st (public holidays) falls on one. */
    private static int weeklyHolidays(YearMonth month) {
        // Worked example: a 31-day month starting on a Friday has Fridays on 1, 8, 15, 22 and 29,
        // none of them 9 or 21, so the count is 5.
        int n = 0;
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            if (month.atDay(d).getDayOfWeek() == DayOfWeek.FRIDAY && d != 9 && d != 21) n++;
        }
        return n;
    }

    private static void pick(AttendanceActivity activity, YearMonth month) {
        activity.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one; the day is set to 1, which exists
        // in every month.
        dialog.getDatePicker().updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        // Pressing the positive button runs the activity's date listener, which starts the fetch
        // the following wait covers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> activity.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
    }

    private static int indexOf(List<AttendanceResponse.AttendanceData> rows, LocalDate date) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).date.equals(date.toString())) return i;
        throw new AssertionError("no row for " + date);
    }

    @SuppressWarnings("unchecked")
    private static View row(AttendanceActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewAttendance);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A holder is created and bound off-screen, so any position can be checked even if the
        // RecyclerView has not laid it out; view type 0 suits an adapter that does not override
        // getItemViewType.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void assertStatus(View row, int id, String text, int color) {
        assertEquals(text, text(row, id));
        // Colours are compared as resolved ARGB ints, so the resource id is turned into its colour
        // with the row's context.
        assertEquals(ContextCompat.getColor(row.getContext(), color), ((TextView) row.findViewById(id)).getCurrentTextColor());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String get(String path) throws Exception {
        return new String(open(path).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = open(path);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; any status other than 200 fails the test
        // here.
        assertEquals(200, c.getResponseCode());
    }

    /** A request to the stand-in with the token the app stored. */
    private static HttpURLConnection open(String path) throws Exception {
        // The path is joined straight onto the server root, so callers include the api/ prefix
        // themselves.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8000/" + path).openConnection();
        // The token is sent exactly as stored in APP_PREFS, with nothing added in front; when none
        // is stored the header is empty.
        c.setRequestProperty("Authorization", RuntimeEnvironment.getApplication()
                .getSharedPreferences("APP_PREFS", 0).getString("TOKEN", ""));
        return c;
    }
}
