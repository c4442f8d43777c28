/*
 * Robolectric tests of the forgotten-password flow: a user ID is submitted on ForgetPassword,
 * which opens ResetPassword once an OTP exists, and the OTP with a new password is submitted
 * there. The success test also covers resending after the countdown and, through
 * MainActivityTest.logIn, checks that only the new password works afterwards. The failure test
 * covers an unknown ID, a wrong OTP and the form checks, and confirms that only one
 * password-change request reached the server. cookie reads the session cookie from AppPrefs, a
 * different file from the APP_PREFS used by login.
 */
package info.solritra.markazuzzaitunah.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import info.solritra.markazuzzaitunah.Dashboard.Dashboard;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void otpAndNewPasswordReplaceTheOldPassword() {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, askOtp("nazera01")).setup().get();
        // The OTP request must leave a school_session cookie in AppPrefs before the reset screen
        // is used.
        assertTrue(cookie().startsWith("school_session="));

        // Once the countdown ends, resend asks for a new OTP for the same user and counts down again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        TextView resend = reset.findViewById(R.id.resend_otp), timer = reset.findViewById(R.id.otp_timer);
        assertEquals("", timer.getText().toString());
        resend.performClick();
        StandIn.waitUntil(() -> !timer.getText().toString().isEmpty());
        // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of occurrences; for example "xAyA" split on "A" gives three pieces, two occurrences. Two
        // here means the first request and the resend each logged an OTP.
        assertEquals(2, standIn.output().split("OTP for nazera01: ", -1).length - 1);
        // Uses the OTP StandIn reports for this user after the resend, with matching new
        // passwords.
        submit(reset, standIn.otpFor("nazera01"), "fresh789", "fresh789");
        StandIn.waitUntil(reset::isFinishing);
        assertEquals("Password reset successfully!", ShadowToast.getTextOfLatestToast());

        Intent back = shadowOf(reset).getNextStartedActivity();
        MainActivity login = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // After the reset the old password is refused and the new one opens the student dashboard.
        assertNull(MainActivityTest.logIn(login, "nazera01", "nazera123"));
        assertEquals("Login Failed! Check ID & Password", ShadowToast.getTextOfLatestToast());
        Intent next = MainActivityTest.logIn(login, "nazera01", "fresh789");
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownUserWrongOtpAndFormChecksGoNoFurther() throws Exception {
        ForgetPassword forget = ask("nobody");
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid User ID", ShadowToast.getTextOfLatestToast());
        // An unknown ID opens no reset screen and stores no cookie, so cookie() returns its empty
        // default.
        assertNull(shadowOf(forget).getNextStartedActivity());
        assertEquals("", cookie());

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, askOtp("hifz01")).setup().get();
        String otp = standIn.otpFor("hifz01");
        // Changes only the sixth character, to '1' if it was '0' and to '0' otherwise, so the
        // result surely differs; it needs an OTP of at least six characters.
        String wrong = otp.substring(0, 5) + (otp.charAt(5) == '0' ? '1' : '0');
        // Cleared so the wait below ends on the toast from this submission only.
        ShadowToast.reset();
        submit(reset, wrong, "fresh789", "fresh789");
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP does not match.", ShadowToast.getTextOfLatestToast());

        // These three submissions fail checks made on the device, so their toasts are there
        // without waiting.
        submit(reset, "", "fresh789", "fresh789");
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());
        submit(reset, otp, "fresh789", "fresh780");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        submit(reset, otp, "", "");
        assertEquals("Please confirm your password", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // Exactly one change-password request, from the wrong-OTP submission; the three form
        // errors sent nothing.
        assertEquals(1, standIn.output().split("change/auth/password", -1).length - 1);
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    /** Asks for an OTP on the forgotten-password screen; returns the reset screen it opens. */
    private Intent askOtp(String user) {
        ForgetPassword forget = ask(user);
        // peek leaves the intent queued for the get below; waiting for the OTP too lets callers
        // read otpFor at once.
        StandIn.waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null && standIn.otpFor(user) != null);
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ForgetPassword ask(String user) {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        ((EditText) forget.findViewById(R.id.user_id)).setText(user);
        forget.findViewById(R.id.get_otp_button).performClick();
        return forget;
    }

    private static void submit(ResetPassword reset, String otp, String password, String confirm) {
        ((EditText) reset.findViewById(R.id.otp_input)).setText(otp);
        ((EditText) reset.findViewById(R.id.new_password)).setText(password);
        ((EditText) reset.findViewById(R.id.confirm_password)).setText(confirm);
        reset.findViewById(R.id.reset_password_button).performClick();
    }

    private static String cookie() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .getString("session_cookie", "");
    }
}
