/*
 * Robolectric tests of the complaint screens for a logged-in student: ComplainStoreActivity
 * submits a form, ComplainListActivity lists the student's complaints and ViewComplainActivity
 * shows one. The first test files a complaint, checks that the form resets, then opens each list
 * row's detail screen and compares its seven fields with what was entered and with an answered
 * complaint the server already holds. The second test checks the order of the form's checks and
 * that no store request is sent. viewRow joins the detail screen's text views into one bracketed,
 * comma-separated string so a whole complaint is compared in one assertion.
 */
package info.solritra.markazuzzaitunah.Complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void filedComplaintIsListedAndViewed() throws Exception {
        // Logs in through StandIn before any screen is built.
        standIn.loginAs("nazera01", "nazera123");
        ComplainStoreActivity form = Robolectric.buildActivity(ComplainStoreActivity.class).setup().get();
        Spinner type = form.findViewById(R.id.spinner_complaint_type);
        // Position 0 means no choice (the form refuses it and resets to it), so 1 is the first
        // real type; its label is kept to compare with the detail screen.
        type.setSelection(1);
        String chosen = type.getSelectedItem().toString();
        EditText subject = form.findViewById(R.id.et_complaint_subject);
        subject.setText("Torn prayer mat");
        ((EditText) form.findViewById(R.id.et_accused_person)).setText("Hostel office");
        ((EditText) form.findViewById(R.id.et_complaint_details)).setText("The mat in room 4 is torn.");
        form.findViewById(R.id.iv_calenderPicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 appears as 3 in the day-month-year
        // text awaited below, with no leading zeros.
        picker.getDatePicker().updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText date = form.findViewById(R.id.et_incident_date);
        // The field is filled by the dialog's callback, so the test waits for the text rather than
        // reading it at once.
        StandIn.waitUntil(() -> date.getText().toString().equals("5-3-2024"));

        form.findViewById(R.id.btn_submit_complaint).performClick();
        StandIn.waitUntil(() -> "Complain Submitted!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submission resets the spinner and clears the text fields.
        assertEquals(0, type.getSelectedItemPosition());
        assertEquals("", subject.getText().toString());
        assertEquals("", date.getText().toString());

        // Newest first: the one just filed, then the seeded one the office has answered.
        ComplainListActivity list = Robolectric.buildActivity(ComplainListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewComplain);
        // Rows arrive asynchronously; two means the new complaint plus the one already on record.
        StandIn.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Torn prayer mat", text(rows.getChildAt(0), R.id.tvSubject));
        // A complaint not yet answered shows a dash for feedback and Pending as status.
        assertEquals("[" + chosen + ", Torn prayer mat, Hostel office, 5-3-2024, The mat in room 4 is torn., -, Pending]",
                viewRow(list, rows.getChildAt(0)));
        // The older complaint's date is read from its list row, so only agreement between list and
        // detail is checked; its accused-person field is empty.
        assertEquals("[আবাসিক ব্যবস্থাপনা/খাওয়া দাওয়া সংক্রান্ত, Drinking water, , "
                        + text(rows.getChildAt(1), R.id.tvDate) + ", The water filter on the second floor is broken., "
                        + "The filter has been replaced., Resolved]", viewRow(list, rows.getChildAt(1)));
    }

    @Test
    public void incompleteFormSendsNothing() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        ComplainStoreActivity form = Robolectric.buildActivity(ComplainStoreActivity.class).setup().get();
        EditText subject = form.findViewById(R.id.et_complaint_subject);
        EditText details = form.findViewById(R.id.et_complaint_details);
        View submit = form.findViewById(R.id.btn_submit_complaint);
        subject.setText("Subject");
        details.setText("Details");

        submit.performClick();
        // Subject and details are filled but no type is chosen, and the toast names the type, so
        // the type is checked first.
        assertEquals("Please select a complaint type", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.spinner_complaint_type)).setSelection(2);
        // Spaces alone count as empty, so the subject gets the Bengali required-field error.
        subject.setText("  ");
        submit.performClick();
        assertEquals("এই ফিল্ডটি পূরণ করুন", subject.getError().toString());

        subject.setText("Subject");
        details.setText("");
        submit.performClick();
        assertEquals("এই ফিল্ডটি পূরণ করুন", details.getError().toString());

        // Gives any request time to be recorded before checking that no store call was made and
        // the overlay is hidden.
        Thread.sleep(300);
        assertEquals(View.GONE, form.findViewById(R.id.progress_overlay).getVisibility());
        assertFalse(standIn.output().contains("student_complain_store"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's view button and lists what the opened detail screen shows. */
    private static String viewRow(ComplainListActivity list, View row) {
        // btnViewNotice is the row's view button; its click queues the intent used below to build
        // ViewComplainActivity.
        row.findViewById(R.id.btnViewNotice).performClick();
        ViewComplainActivity view = Robolectric.buildActivity(ViewComplainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        int[] ids = {R.id.tv_type, R.id.tv_subject, R.id.tv_accused_person, R.id.tv_date, R.id.tv_details,
                R.id.tv_feedback, R.id.tv_status};
        StringBuilder shown = new StringBuilder();
        // Text views are read from the window's decor view; the first is preceded by "[" and each
        // later one by ", ".
        for (int id : ids) shown.append(shown.length() == 0 ? "[" : ", ").append(text(view.getWindow().getDecorView(), id));
        return shown.append("]").toString();
    }
}
