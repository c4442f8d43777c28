package info.solritra.markazuzzaitunah.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText userId = activity.findViewById(R.id.user_id);
        EditText password = activity.findViewById(R.id.password);

        activity.findViewById(R.id.login_button).performClick();
        assertEquals("User ID is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.edit_text_error_background, shadowOf(userId.getBackground()).getCreatedFromResId());

        userId.setText("someone");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("Password is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.edit_text_background, shadowOf(userId.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.edit_text_error_background, shadowOf(password.getBackground()).getCreatedFromResId());

        Thread.sleep(300);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(standIn.output().contains("/api/"));
    }
}
