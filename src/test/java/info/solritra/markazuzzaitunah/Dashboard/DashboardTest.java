/*
 * Robolectric tests of the student dashboard: after login it shows profile details, an attendance
 * pie chart, the notice list and a shortcut grid whose last entry depends on the student's class.
 * The first test also recomputes the chart's values from the attendance API and checks the
 * greeting, the drawer and back handling; the others cover the Hifz student sent to Settings,
 * every drawer item and logout revoking the token, the return to login without a token, and
 * loading under a Bengali locale. loaded, settle and slide advance the main looper and poll until
 * asynchronous replies have landed. Dashboard.isFirstTime is static, so an @After method resets
 * it.
 */
package info.solritra.markazuzzaitunah.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.solritra.markazuzzaitunah.Attendance.AttendanceActivity;
import info.solritra.markazuzzaitunah.Auth.MainActivity;
import info.solritra.markazuzzaitunah.Complain.ComplainListActivity;
import info.solritra.markazuzzaitunah.Complain.ComplainStoreActivity;
import info.solritra.markazuzzaitunah.Dinlipi.HifzDinlipActivity;
import info.solritra.markazuzzaitunah.Dinlipi.NajeraDinlipiActivity;
import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeBoard;
import info.solritra.markazuzzaitunah.PaymentHistory.PaymentHistoryActivity;
import info.solritra.markazuzzaitunah.ProfileActivity;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Result.ResultListActivity;
import info.solritra.markazuzzaitunah.Settings.SettingsActivity;
import info.solritra.markazuzzaitunah.StandIn;
import info.solritra.markazuzzaitunah.StudentReport.ReportActivity;
import info.solritra.markazuzzaitunah.UpcomingPayments.UpcomingPaymentActivity;
import info.solritra.markazuzzaitunah.VirtualDiary.VirtualDiaryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The seven fixed shortcuts in grid order; the grid adds one more at the end, the Dinlipi
     * screen for the student's class.
     */
    private static final Class<?>[] SHORTCUTS = {VirtualDiaryActivity.class, ReportActivity.class, ResultListActivity.class,
            ComplainStoreActivity.class, NoticeBoard.class, AttendanceActivity.class, PaymentHistoryActivity.class};

    @After
    public void resetWelcomeFlag() {
        // Static state on Dashboard; set to false after each test so one test's value does not
        // reach the next.
        Dashboard.isFirstTime = false;
    }

    @Test
    public void nazeraStudentSeesChartNoticesProfileAndNazeraShortcut() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText("nazera01");
        ((EditText) login.findViewById(R.id.password)).setText("nazera123");
        login.findViewById(R.id.login_button).performClick();
        // The dashboard is then built from the intent the login screen really started.
        StandIn.waitUntil(login::isFinishing);
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class,
                shadowOf(login).getNextStartedActivity()).setup();
        Dashboard dashboard = loaded(controller.get());

        assertEquals("Abdur Rahim", text(dashboard, R.id.tv_name));
        assertEquals("Class: Nazera, Section: A", text(dashboard, R.id.tv_class_section));
        assertEquals("Phone: 01711000002", text(dashboard, R.id.tv_phone_id));
        assertEquals("App Version: 1.0", text(dashboard, R.id.app_version));
        // Waits until this student's profile picture has been requested.
        StandIn.waitUntil(() -> standIn.output().contains("storage/student/nazera01.png"));

        // The chart holds this month's totals as the stand-in counts them, holidays counted by day.
        URL url = new URL("http://localhost:8000/api/student_monthly_attendance?month=" + Helper.getCurrentDate("yyyy-MM"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("Authorization", prefs().getString("TOKEN", ""));
        JsonObject month = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject();
        // Slices in order: present, absence, late, weekly holiday, public holiday. The first three
        // add morning and evening totals, e.g. 10 morning and 9 evening presents give 19.
        float[] expected = new float[5];
        for (int i = 0; i < 3; i++) {
            String mark = new String[]{"present", "absence", "late"}[i];
            expected[i] = month.get("total_morning_" + mark).getAsInt() + month.get("total_evening_" + mark).getAsInt();
        }
        // Holidays are counted from the per-day list, one per day by the morning mark only.
        for (JsonElement day : month.getAsJsonArray("data")) {
            String mark = day.getAsJsonObject().get("attendance_morning").getAsString();
            expected[3] += mark.equals("Weekly Holiday") ? 1 : 0;
            expected[4] += mark.equals("Public Holiday") ? 1 : 0;
        }
        PieDataSet slices = ((PieChart) dashboard.findViewById(R.id.pieChart)).getData().getDataSet();
        // Zero tolerance: every value is a whole count.
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], slices.getEntryForIndex(i).getValue(), 0f);

        RecyclerView notices = dashboard.findViewById(R.id.recyclerViewNotice);
        // Position 0 holds the newest notice, which has no file, so its download button is hidden.
        assertEquals(3, notices.getAdapter().getItemCount());
        View newest = notices.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Public holiday notice", ((TextView) newest.findViewById(R.id.tvNoticeTitle)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.btnDownloadFile).getVisibility());

        // The start-up profile reply and a later resume greet once and add one Nazera shortcut.
        controller.pause().resume();
        settle(2);
        assertEquals("Welcome Abdur Rahim", ShadowToast.getTextOfLatestToast());
        // A single toast across both replies: the welcome is shown only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(dashboard).getNextStartedActivity()); // has a picture: not sent to Settings
        assertShortcutsOpen(dashboard, NajeraDinlipiActivity.class, "Nazera Dinlipi");

        // Back closes the open drawer first and only then leaves.
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer moves by animation, so slide must run before its state is read.
        dashboard.findViewById(R.id.menu_icon).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back press closes the open drawer and does not finish the activity.
        dashboard.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void hifzStudentGetsHifzShortcutAndIsSentToSettingsForAPicture() throws Exception {
        // The dashboard is built without an intent from the login screen, after logging in through
        // StandIn.
        standIn.loginAs("hifz01", "hifz123");
        Dashboard dashboard = loaded(Robolectric.buildActivity(Dashboard.class).setup().get());
        settle(1);
        assertEquals("Class: Hifz, Section: A", text(dashboard, R.id.tv_class_section));
        // This student has no picture, so the dashboard opens Settings; the next read returns null
        // because each read consumes the queued intent.
        assertEquals(SettingsActivity.class.getName(), started(dashboard));
        assertNull(started(dashboard)); // Settings is opened once
        assertShortcutsOpen(dashboard, HifzDinlipActivity.class, "Hifz Dinlipi");
    }

    @Test
    public void drawerOpensEachScreenAndLogoutRevokesTheToken() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        Dashboard dashboard = loaded(Robolectric.buildActivity(Dashboard.class).setup().get());
        String token = prefs().getString("TOKEN", "");
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_virtual_diary, R.id.nav_notice, R.id.nav_profile, R.id.nav_upcoming_payment,
                R.id.nav_reports, R.id.nav_payment_history, R.id.nav_complainStore, R.id.nav_complain,
                R.id.nav_attendance, R.id.nav_settings};
        Class<?>[] screens = {VirtualDiaryActivity.class, NoticeBoard.class, ProfileActivity.class,
                UpcomingPaymentActivity.class, ReportActivity.class, PaymentHistoryActivity.class,
                ComplainStoreActivity.class, ComplainListActivity.class, AttendanceActivity.class, SettingsActivity.class};
        // One item more than listed: logout, tested after the loop because it finishes the
        // dashboard.
        assertEquals(items.length + 1, menu.size());
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true when the item is handled; each item must start
            // exactly its matching screen.
            assertTrue(menu.performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), started(dashboard));
        }

        assertTrue(menu.performIdentifierAction(R.id.nav_logout, 0));
        assertEquals("Success! Logged out", ShadowToast.getTextOfLatestToast());
        // The token is removed on the device at once; the server's logout request is awaited
        // below.
        assertFalse(prefs().contains("TOKEN"));
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(), started(dashboard));
        StandIn.waitUntil(() -> standIn.output().contains("POST /api/logout"));
        HttpURLConnection me = (HttpURLConnection) new URL("http://localhost:8000/api/user_profile").openConnection();
        me.setRequestProperty("Authorization", token);
        // Sending the old token again directly must get 401, so logout revoked it on the server as
        // well as on the device.
        assertEquals(401, me.getResponseCode());
    }

    @Test
    public void withoutATokenDashboardAndProfileGoBackToLogin() throws Exception {
        // A profile was cached by an earlier session; the token is gone (logged out or expired).
        standIn.loginAs("nazera01", "nazera123");
        loaded(Robolectric.buildActivity(Dashboard.class).setup().get());
        // Removes only the token and keeps what the earlier session cached.
        prefs().edit().remove("TOKEN").commit();
        for (Class<? extends Activity> screen : java.util.List.of(ProfileActivity.class, Dashboard.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // ProfileActivity and then Dashboard must each show the expired-login toast, finish
            // and start MainActivity.
            assertTrue(ShadowToast.showedToast("Login Expired! Login Again"));
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), started(activity));
        }
    }

    /** Waits until the chart, the notices and the shortcut for the class are filled. */
    private static Dashboard loaded(Dashboard dashboard) {
        RecyclerView shortcuts = dashboard.findViewById(R.id.dashboardShortCutRecyclerView);
        // Eight is the seven fixed shortcuts plus the class-specific one; the chart data and a
        // non-empty notice list must also be present.
        StandIn.waitUntil(() -> shortcuts.getAdapter().getItemCount() == 8
                && ((PieChart) dashboard.findViewById(R.id.pieChart)).getData() != null
                && ((RecyclerView) dashboard.findViewById(R.id.recyclerViewNotice)).getAdapter().getItemCount() > 0);
        // A short idle runs UI work the replies have posted to the main looper.
        idle(Duration.ofMillis(100));
        return dashboard;
    }

    /** A Bengali device writes numbers in Bengali digits; the chart's month stays Latin. */
    @Test
    @Config(qualifiers = "bn")
    public void chartLoadsOnABengaliDevice() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        // loaded's wait for chart data, notices and shortcuts is the check that loading succeeds
        // under the bn locale.
        loaded(Robolectric.buildActivity(Dashboard.class).setup().get());
    }

    /** Waits for this many profile requests, and a little more for the last reply to land. */
    private void settle(int profileRequests) throws InterruptedException {
        // Counts "GET /api/user_profile" with split limit -1, pieces minus one; two requests give
        // three pieces.
        StandIn.waitUntil(() -> standIn.output().split("GET /api/user_profile", -1).length - 1 == profileRequests);
        // The request is recorded before its reply is handled, so it sleeps and then runs whatever
        // reached the main looper.
        Thread.sleep(500);
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the drawer's slide frame by frame: the host draws nothing, and drawing is what moves it. */
    private static void slide(DrawerLayout drawer) {
        // Sixty frames of 16 ms cover about a second; computeScroll steps the drawer's position
        // each frame.
        for (int frame = 0; frame < 60; frame++) {
            idle(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void assertShortcutsOpen(Dashboard dashboard, Class<?> dinlipi, String title) {
        RecyclerView grid = dashboard.findViewById(R.id.dashboardShortCutRecyclerView);
        // SHORTCUTS plus the Dinlipi item at the last position.
        assertEquals(SHORTCUTS.length + 1, grid.getAdapter().getItemCount());
        for (int i = 0; i <= SHORTCUTS.length; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each click must start its matching screen; the last position opens the
            // class-specific one.
            assertEquals((i < SHORTCUTS.length ? SHORTCUTS[i] : dinlipi).getName(), started(dashboard));
        }
        View last = grid.findViewHolderForAdapterPosition(SHORTCUTS.length).itemView;
        assertEquals(title, ((TextView) last.findViewById(R.id.item_title)).getText().toString());
    }

    private static String started(Activity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // null when nothing was started; reading consumes the intent, so each start is seen once.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the APP_PREFS file where login stores TOKEN.
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
