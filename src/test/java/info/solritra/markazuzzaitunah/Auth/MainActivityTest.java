/*
 * Robolectric tests of the login screen: empty fields are refused on the device, a student or a
 * teacher is sent to the matching dashboard and a stored token makes a later launch skip the form,
 * and a wrong password leaves the screen usable with nothing saved. The StandIn rule records
 * requests and polls for asynchronous replies. logIn fills and submits the form, waits for success
 * or a toast, and returns the started intent; ResetPasswordTest reuses it. prefs opens the
 * APP_PREFS file that holds the TOKEN key, so tests can clear or inspect it.
 */
package info.solritra.markazuzzaitunah.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.solritra.markazuzzaitunah.Dashboard.Dashboard;
import info.solritra.markazuzzaitunah.Dashboard.TeacherDashboard;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rule field; tests search its output() text for request paths to prove what was or was not
     * sent.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText userId = activity.findViewById(R.id.user_id);
        EditText password = activity.findViewById(R.id.password);

        // With both fields empty the user ID message wins, so the ID is checked before the
        // password.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("User ID is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.edit_text_error_background, shadowOf(userId.getBackground()).getCreatedFromResId());

        userId.setText("someone");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("Password is Empty", ShadowToast.getTextOfLatestToast());
        // Once the ID is filled its background is back to the normal drawable, so each click
        // checks every field again instead of keeping the earlier error.
        assertEquals(R.drawable.edit_text_background, shadowOf(userId.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.edit_text_error_background, shadowOf(password.getBackground()).getCreatedFromResId());

        // Gives any background request time to be recorded before asserting that none reached an
        // /api/ path.
        Thread.sleep(300);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(standIn.output().contains("/api/"));
    }

    @Test
    public void studentAndTeacherLandOnTheirDashboardsAndStayLoggedIn() {
        Intent next = logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "nazera01", "nazera123");
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        StandIn.waitUntil(() -> "Welcome Abdur Rahim".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Abdur Rahim", ((TextView) dashboard.findViewById(R.id.tv_name)).getText().toString());
        // nextStart relaunches login; with the token just stored it must go straight to the same
        // dashboard.
        assertEquals(Dashboard.class.getName(), nextStart().getComponent().getClassName());

        // Clears the student's stored login, or the teacher's login screen would skip its form
        // because of the token.
        prefs().edit().clear().commit();
        next = logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "teacher01", "teacher123");
        assertEquals(TeacherDashboard.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TeacherDashboard.class, next).setup();
        StandIn.waitUntil(() -> "Welcome Ustadh Hasan Mahmud".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TeacherDashboard.class.getName(), nextStart().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // null means no screen was started, so a failed login keeps the user on this screen.
        assertNull(logIn(activity, "nazera01", "nazera999"));
        assertEquals("Login Failed! Check ID & Password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(prefs().contains("TOKEN"));
    }

    /** Types the ID and password, presses login and waits for the reply: the screen it opens, or null. */
    static Intent logIn(MainActivity activity, String user, String password) {
        // Clears earlier toasts so the wait below ends only on a toast from this attempt, not one
        // left from a previous login.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.user_id)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Either outcome ends the wait: success finishes the activity after starting the next
        // screen, failure shows a toast.
        StandIn.waitUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // getNextStartedActivity removes the intent from the queue, so a second call returns null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new start of the app: the login screen opens the dashboard itself when a token is stored. */
    private static Intent nextStart() {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a token already stored, the login activity finishes itself during setup instead of
        // showing the form.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }
}
