/*
 * Shows one attendance row per student of the section chosen on AttendanceEntry and sends the
 * marks to the server. The session, class and section ids, the date and the attendance time arrive
 * as intent extras. The ids drive a student-list request whose reply inflates the rows, and all
 * five values are sent back with the submission. Row i in studentContainer is built from
 * students.get(i), an order submitAttendance relies on when it pairs each row's checked button
 * with that student's ids. The three header buttons mark every row at once, and a successful
 * submission closes the screen.
 */
package info.solritra.markazuzzaitunah.Teacher.Attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolStudent;
import info.solritra.markazuzzaitunah.Helpers.StudentResponse;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceEntryForm extends AppCompatActivity {
    private LinearLayout studentContainer;
    /**
     * Set only by a successful fetch; its order defines the row order in studentContainer.
     */
    private List<SchoolStudent> students;
    private int sessionId, classId, sectionId;
    private String date, attendanceTime;
    private Toolbar toolbar;
    private AppCompatButton btnSubmit;
    private RadioButton radioButtonPresentAll,radioButtonLateAll,radioButtonAbsentAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_entry_form);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        studentContainer = findViewById(R.id.studentContainer);
         btnSubmit = findViewById(R.id.btn_submit_complaint);
        radioButtonPresentAll = findViewById(R.id.radioButtonPresentAll);
        radioButtonAbsentAll = findViewById(R.id.radioButtonAbsentAll);
        radioButtonLateAll = findViewById(R.id.radioButtonLateAll);


        // Get data from intent
        sessionId = getIntent().getIntExtra("session_id", -1);
        classId = getIntent().getIntExtra("class_id", -1);
        sectionId = getIntent().getIntExtra("section_id", -1);
        date = getIntent().getStringExtra("date");
        attendanceTime = getIntent().getStringExtra("attendance_time");

        fetchStudents();

        // Submitting before the student reply arrives finds no rows, so the loop never reads
        // students and empty lists are sent.
        btnSubmit.setOnClickListener(v -> submitAttendance());

        radioButtonPresentAll.setOnClickListener(v -> setAllAttendance("p"));
        radioButtonAbsentAll.setOnClickListener(v -> setAllAttendance("a"));
        radioButtonLateAll.setOnClickListener(v -> setAllAttendance("l"));
    }

    private void fetchStudents() {
        showProgressOverlay();
        String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<StudentResponse> call = apiService.getStudentList(token, sessionId, classId, sectionId);

        call.enqueue(new Callback<StudentResponse>() {
            @Override
            public void onResponse(Call<StudentResponse> call, Response<StudentResponse> response) {
                hideProgressOverlay();
                if (response.isSuccessful() && response.body() != null) {
                    students = response.body().getData();
                    populateStudents();
                } else {
                    Toast.makeText(AttendanceEntryForm.this, "Failed to fetch students", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StudentResponse> call, Throwable t) {
                hideProgressOverlay();
                Toast.makeText(AttendanceEntryForm.this, "API call failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void populateStudents() {
        // Clearing first keeps each child index equal to its list index if the rows are ever
        // rebuilt.
        studentContainer.removeAllViews();
        for (SchoolStudent student : students) {
            // attachToRoot is false so the row takes the container's layout params but is added
            // explicitly below.
            View studentRow = getLayoutInflater().inflate(R.layout.student_attendance_row, studentContainer, false);
            TextView tvStudentName = studentRow.findViewById(R.id.tvStudentName);

            tvStudentName.setText(student.getStudentName());

            studentContainer.addView(studentRow);
        }
    }
    private void submitAttendance() {
        showProgressOverlay();
        Map<String, String> formData = new HashMap<>();
        // Three comma-separated lists kept in step: a student is appended to all three or to none,
        // so position k in each list refers to the same student.
        StringBuilder admissionIds = new StringBuilder();
        StringBuilder attendanceData = new StringBuilder();
        StringBuilder userIds = new StringBuilder();
        // Collect data from the form
        for (int i = 0; i < studentContainer.getChildCount(); i++) {
            View studentRow = studentContainer.getChildAt(i);
            RadioGroup radioGroup = studentRow.findViewById(R.id.radioGroup);

            SchoolStudent student = students.get(i);
            int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();

            // Rows with no button checked are skipped entirely, so an unmarked student is left out
            // of the submission rather than sent with a blank status. For example, rows marked P,
            // nothing, L give attendance "present,late" and the admission ids of only the first
            // and third students.
            if (selectedRadioButtonId != -1) {  // Check if any radio button is selected
                admissionIds.append(student.getAdmissionId()).append(",");
                userIds.append(student.getUserID()).append(",");

                RadioButton selectedRadioButton = studentRow.findViewById(selectedRadioButtonId);
                // The status comes from the button's visible text, not its id, so only labels of
                // P, A or L in any case are translated.
                String attendanceStatus = mapAttendanceStatus(selectedRadioButton.getText().toString());
                attendanceData.append(attendanceStatus).append(",");
            }
        }

        // Remove the trailing comma
        if (admissionIds.length() > 0) {
            admissionIds.setLength(admissionIds.length() - 1);
        }
        if (attendanceData.length() > 0) {
            attendanceData.setLength(attendanceData.length() - 1);
        }
        if (userIds.length() > 0) {
            userIds.setLength(userIds.length() - 1);
        }

        formData.put("admission_id", admissionIds.toString());
        formData.put("user_id", userIds.toString());
        formData.put("session_id", String.valueOf(sessionId));
        formData.put("class_id", String.valueOf(classId));
        formData.put("section_id", String.valueOf(sectionId));
        formData.put("attendance", attendanceData.toString());
        // date and attendanceTime come straight from the extras and are null if those extras were
        // absent.
        formData.put("date", date);
        formData.put("attendance_time", attendanceTime);
         String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");
         ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<Void> call = apiService.attendanceEntry(token, formData);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressOverlay();
                if (response.isSuccessful()) {
                    Toast.makeText(AttendanceEntryForm.this, "Attendance submitted successfully", Toast.LENGTH_LONG).show();
                    // Closing returns to the previous screen; on an error reply or a failure the
                    // marks stay on screen so they can be sent again.
                    finish();
                } else {
                    Toast.makeText(AttendanceEntryForm.this, "Error submitting attendance", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideProgressOverlay();
                Toast.makeText(AttendanceEntryForm.this, "API call failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    private String mapAttendanceStatus(String status) {
        // Comparison uses the lowercased text, so "P" and "p" both give "present"; any other label
        // is sent unchanged.
        switch (status.toLowerCase()) {
            case "p":
                return "present";
            case "a":
                return "absence";
            case "l":
                return "late";
            default:
                return status;
        }
    }

    private void setAllAttendance(String status) {
        for (int i = 0; i < studentContainer.getChildCount(); i++) {
            View studentRow = studentContainer.getChildAt(i);
            RadioButton radioButtonPresent = studentRow.findViewById(R.id.radioButtonPresent);
            RadioButton radioButtonAbsent = studentRow.findViewById(R.id.radioButtonAbsent);
            RadioButton radioButtonLate = studentRow.findViewById(R.id.radioButtonLate);

            // Checking one button of a RadioGroup unchecks the others in that group, so this
            // replaces any earlier mark; an unrecognized status changes nothing.
            switch (status.toLowerCase()) {
                case "p":
                    radioButtonPresent.setChecked(true);
                    break;
                case "a":
                    radioButtonAbsent.setChecked(true);
                    break;
                case "l":
                    radioButtonLate.setChecked(true);
                    break;
            }
        }
    }
    private void showProgressOverlay() {
        findViewById(R.id.progress_overlay).setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        findViewById(R.id.progress_overlay).setVisibility(View.GONE);
    }
}
