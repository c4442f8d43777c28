/*
 * Lets a teacher pick a session, class, section, gender, attendance time and date, then opens
 * AttendanceEntryForm with those choices as intent extras. On creation it fills the gender and
 * time spinners from resource arrays and requests sessions, classes and sections in one call. The
 * reply fills the session and class spinners. Choosing a session or class refilters the sections
 * for that pair, and choosing a section requests that section's students into the students field.
 * The lists loaded by fetchData are shared with the spinner listeners, which only log while those
 * lists are still null or empty.
 */
package info.solritra.markazuzzaitunah.Teacher.Attendance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolClass;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSection;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSession;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolStudent;
import info.solritra.markazuzzaitunah.Helpers.SessionClassHelper;
import info.solritra.markazuzzaitunah.Helpers.SessionClassSectionSubjectResponse;
import info.solritra.markazuzzaitunah.Helpers.StudentResponse;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceEntry extends AppCompatActivity {
    private static final String TAG = "AttendanceEntry";
    private Spinner spinnerSession, spinnerClass, spinnerSection, spinnerGender, spinnerAttendanceTime;
    private LinearLayout dateContainer;
    private TextView tvDate;
    /**
     * Filled from fetchData's reply and read by the spinner listeners; null until that reply
     * arrives, which each listener checks before filtering or fetching.
     */
    private List<SchoolSession> sessions;
    private List<SchoolClass> classes;
    private List<SchoolSection> sections;
    /**
     * Replaced on each successful student request triggered by a section choice; the form screen
     * fetches its own list from the ids rather than receiving this one.
     */
    private List<SchoolStudent> students;
    private Toolbar toolbar;
    private AppCompatButton btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_entry);
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);
        // Initialize views
        spinnerSession = findViewById(R.id.spinner_session);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerSection = findViewById(R.id.spinner_section);
        spinnerGender = findViewById(R.id.spinner_gender);
        spinnerAttendanceTime = findViewById(R.id.spinner_attendance_time);
        dateContainer = findViewById(R.id.dateContainer);
        tvDate = findViewById(R.id.tvDate);
        btnSubmit = findViewById(R.id.btn_submit_complaint);

        // Set today's date
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

        // Populate spinners
        populateFixedSpinners();
        // The request is asynchronous, so the listeners set up next can run before its reply; they
        // guard against the lists still being null.
        fetchData();
        setupListeners();
        setupDatePicker();
        setupSubmitButtonListener();
    }

    private void populateFixedSpinners() {
        // Gender spinner
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this,
                R.array.gender_array, android.R.layout.simple_spinner_item);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);

        // Attendance time spinner
        ArrayAdapter<CharSequence> attendanceTimeAdapter = ArrayAdapter.createFromResource(this,
                R.array.attendance_time_array, android.R.layout.simple_spinner_item);
        attendanceTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAttendanceTime.setAdapter(attendanceTimeAdapter);
    }

    private void fetchData() {
        showProgressOverlay();
        // Token read from the app's private preferences under the same key the form screen uses,
        // and sent with every request.
        String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<SessionClassSectionSubjectResponse> call = apiService.getSessionClassSectionSubject(token);

        // Retrofit delivers these callbacks on the main thread, so the spinners can be filled here
        // directly; the overlay is hidden on both the response and the failure path.
        call.enqueue(new Callback<SessionClassSectionSubjectResponse>() {
            @Override
            public void onResponse(Call<SessionClassSectionSubjectResponse> call, Response<SessionClassSectionSubjectResponse> response) {
                hideProgressOverlay();
                if (response.isSuccessful() && response.body() != null) {
                    sessions = response.body().getSessions();
                    classes = response.body().getClasses();
                    sections = response.body().getSections();

                    Log.d(TAG, "Sessions: " + sessions.size());
                    Log.d(TAG, "Classes: " + classes.size());
                    Log.d(TAG, "Sections: " + sections.size());

                    // Only sessions and classes are shown now; the section spinner is filled later
                    // by the listeners once both a session and a class are selected.
                    SessionClassHelper.populateSessionSpinner(AttendanceEntry.this, spinnerSession, sessions);
                    SessionClassHelper.populateClassSpinner(AttendanceEntry.this, spinnerClass, classes);
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(Call<SessionClassSectionSubjectResponse> call, Throwable t) {
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    private void setupListeners() {
        // The class and session listeners mirror each other: whichever one changes, the sections
        // are filtered by the currently selected session and class ids, so changing either one
        // rebuilds the section list, which can in turn fire the section listener.
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (classes != null && !classes.isEmpty()) {
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    if (selectedSession != null) {
                        // Passes the full sections list with the two selected ids to the helper,
                        // and the list it returns becomes the section spinner's rows.
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(AttendanceEntry.this, spinnerSection, filteredSections);
                    }
                } else {
                    Log.e(TAG, "Classes list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sessions != null && !sessions.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    if (selectedClass != null) {
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(AttendanceEntry.this, spinnerSection, filteredSections);
                    }
                } else {
                    Log.e(TAG, "Sessions list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // A section choice reloads the student list for the current session, class and section
        // ids; every change of section starts a new request.
        spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sections != null && !sections.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    SchoolSection selectedSection = (SchoolSection) spinnerSection.getSelectedItem();
                    if (selectedSession != null && selectedClass != null) {
                        fetchStudents(selectedSession.getId(), selectedClass.getId(), selectedSection.getId());
                    }
                } else {
                    Log.e(TAG, "Sections list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows the overlay until the reply or failure arrives; a successful body replaces students,
     * and any other outcome only logs, leaving the previous list in place.
     */
    private void fetchStudents(int sessionId, int classId, int sectionId) {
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
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(Call<StudentResponse> call, Throwable t) {
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    private void setupDatePicker() {
        // The whole date row, not only its text, opens the picker.
        dateContainer.setOnClickListener(v -> showDatePickerDialog());
    }

    private void showDatePickerDialog() {
        // The dialog always opens on today's date, not on the date already shown in tvDate.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    // DatePickerDialog passes a zero-based month, which Calendar.set also expects,
                    // so no adjustment is needed; month index 2 with day 5 formats as -03-05.
                    selectedDate.set(year1, monthOfYear, dayOfMonth);
                    String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime());
                    tvDate.setText(dateStr);
                }, year, month, day);
        datePickerDialog.show();
    }

    private void setupSubmitButtonListener() {
        btnSubmit.setOnClickListener(v -> {
            submitForm();
        });
    }

    /**
     * Position 0 counts as "nothing chosen", so each SessionClassHelper spinner is expected to
     * start with a placeholder row; a spinner left empty by a failed request has no position
     * (-1) and counts as nothing chosen too. The casts below depend on every later row being a
     * SchoolSession, SchoolClass or SchoolSection.
     */
    private void submitForm() {
        // Validate selection
        if (spinnerSession.getSelectedItemPosition() <= 0 ||
                spinnerClass.getSelectedItemPosition() <= 0 ||
                spinnerSection.getSelectedItemPosition() <= 0 ||
                tvDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        // Get selected values
        int sessionId = ((SchoolSession) spinnerSession.getSelectedItem()).getId();
        int classId = ((SchoolClass) spinnerClass.getSelectedItem()).getId();
        int sectionId = ((SchoolSection) spinnerSection.getSelectedItem()).getId();
        // Gender and attendance time have no placeholder check, so whichever row is showing,
        // including the first, is sent as its display text.
        String gender = spinnerGender.getSelectedItem().toString();
        String attendanceTime = spinnerAttendanceTime.getSelectedItem().toString();
        String date = tvDate.getText().toString();

        // Create intent to start new activity
        Intent intent = new Intent(this, AttendanceEntryForm.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("class_id", classId);
        intent.putExtra("section_id", sectionId);
        intent.putExtra("gender", gender);
        intent.putExtra("attendance_time", attendanceTime);
        intent.putExtra("date", date);
        startActivity(intent);
    }
    private void showProgressOverlay() {
        // Looks the overlay view up on every call instead of keeping a field for it; fetchData and
        // fetchStudents both show and hide this same view.
        findViewById(R.id.progress_overlay).setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        findViewById(R.id.progress_overlay).setVisibility(View.GONE);
    }

}
