/*
 * Lets a teacher pick a session, class, section, student and date, then opens the follow-up form
 * chosen by TARGET_ACTIVITY for that student. One request loads sessions, classes and all
 * sections, and fills the session and class spinners. Picking a session or a class re-filters the
 * sections by both ids. A selection on the section spinner starts a student request whose reply
 * fills the student spinner. The lists kept in fields back the spinners, and submitForm reads the
 * chosen student from students by spinner position before passing user_id, date and student_name
 * as intent extras.
 */
package info.solritra.markazuzzaitunah.Teacher.Najera;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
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
import info.solritra.markazuzzaitunah.Teacher.StudentReport.StudentReportEntryForm;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NajeraDinilipiEntry extends AppCompatActivity {

    private Toolbar toolbar;
    private static final String TAG = " NajeraDinilipiEntry";
    private Spinner spinnerSession, spinnerClass, spinnerSection, spinnerStudent;
    private TextView tvDate;
    private FrameLayout progressOverlay;
    private AppCompatButton btnSubmit; // Use AppCompatButton
    /**
     * Filled by fetchData's reply and read by the spinner listeners; null until that reply
     * arrives, which is why each listener checks before use.
     */
    private List<SchoolSession> sessions;
    private List<SchoolClass> classes;
    /**
     * Holds every section from the reply, unfiltered; the listeners pass it with the chosen
     * session and class ids to SessionClassHelper to get the sections shown.
     */
    private List<SchoolSection> sections;
    /**
     * Replaced by each accepted student reply; index i matches student spinner position i + 1
     * because of the placeholder entry.
     */
    private List<SchoolStudent> students;
    /**
     * Static, so a value assigned to it stays for later instances in the same process; submitForm
     * compares it against two activity names and falls back to NajeraMonthlyInfoForm for any other
     * value.
     */
    public static String TARGET_ACTIVITY = "NajeraDinlipiEntryForm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_najera_dinilipi_entry);

        // Initialize and setup toolbar
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);
        // Briefly shows the current target name when the screen opens.
        Toast.makeText(this, TARGET_ACTIVITY, Toast.LENGTH_SHORT).show();

        // Initialize Spinners and Views
        spinnerSession = findViewById(R.id.spinner_session);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerSection = findViewById(R.id.spinner_section);
        spinnerStudent = findViewById(R.id.spinner_student);
        tvDate = findViewById(R.id.tvDate);
        btnSubmit = findViewById(R.id.btn_submit_complaint); // AppCompatButton

        progressOverlay = findViewById(R.id.progress_overlay);

        // Set current date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Locale.US keeps the digits ASCII whatever the device language, so the text matches the
        // yyyy-MM-dd pattern NajeraDinlipiEntryForm passes to Helper.formatDate.
        String currentDate = sdf.format(new Date());
        tvDate.setText(currentDate);

        // Fetch and populate spinners
        fetchData();
        // Retrofit on Android delivers the reply on the main thread, so it cannot arrive before
        // onCreate returns; the listeners are therefore in place before any spinner is filled.
        setupListeners();
        setupDatePicker();
        setupSubmitButtonListener(); // Setup submit button click listener
    }

    private void fetchData() {

        // The overlay is shown before the request and hidden in both callbacks, so success, an
        // error status and a network failure all clear it.
        showProgressOverlay();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // Read fresh on each request, so a token stored later under TOKEN in APP_PREFS is picked
        // up.
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<SessionClassSectionSubjectResponse> call = apiService.getSessionClassSectionSubject(token);
        call.enqueue(new Callback<SessionClassSectionSubjectResponse>() {
            @Override
            public void onResponse(Call<SessionClassSectionSubjectResponse> call, Response<SessionClassSectionSubjectResponse> response) {
                hideProgressOverlay();
                // On an error status or an empty body the fields stay null and the spinners stay
                // unfilled; the log line is the only trace.
                if (response.isSuccessful() && response.body() != null) {
                    sessions = response.body().getSessions();
                    classes = response.body().getClasses();
                    sections = response.body().getSections();

                    // Log successful responses
                    Log.d(TAG, "Sessions: " + sessions.size());
                    Log.d(TAG, "Classes: " + classes.size());
                    Log.d(TAG, "Sections: " + sections.size());

                    // Populate session spinner
                    SessionClassHelper.populateSessionSpinner(NajeraDinilipiEntry.this, spinnerSession, sessions);

                    // Populate class spinner
                    SessionClassHelper.populateClassSpinner(NajeraDinilipiEntry.this, spinnerClass, classes);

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
        // Handle class selection and filter sections
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection event before fetchData's reply has set classes.
                if (classes != null && !classes.isEmpty()) {
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();

                    // Sections are filtered only when both a session and a class are selected;
                    // otherwise the section spinner keeps its current items.
                    if (selectedSession != null) {
                        // The helper gets the full sections list plus both ids and returns the
                        // subset to show; the session listener below does the same, so changing
                        // either spinner rebuilds the section list.
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections,
                                selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(NajeraDinilipiEntry.this, spinnerSection, filteredSections);
                    }
                } else {
                    Log.e(TAG, "Classes list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Handle session selection and filter sections
        spinnerSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the class listener with the roles swapped: the guard is on sessions, and
                // the filter runs only when a class is already selected.
                if (sessions != null && !sessions.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();

                    if (selectedClass != null) {
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections,
                                selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(NajeraDinilipiEntry.this, spinnerSection, filteredSections);
                    }
                } else {
                    Log.e(TAG, "Sessions list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Handle section selection and update student spinner
        spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard covers selection events that come before fetchData's reply has set
                // sections.
                if (sections != null && !sections.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    SchoolSection selectedSection = (SchoolSection) spinnerSection.getSelectedItem();

                    // Call API to fetch student list when a section is selected
                    if (selectedSession != null && selectedClass != null) {
                        // Each section change starts a new student request; the reply for the section
                        // still selected replaces students and rebuilds the student spinner.
                        fetchStudents(selectedSession.getId(), selectedClass.getId(), selectedSection.getId());
                    }
                } else {
                    Log.e(TAG, "Sections list is null or empty");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Requests the students of one session, class and section; the callback captures sectionId so
     * the reply can be checked against the section selected when it arrives.
     */
    private void fetchStudents(int sessionId, int classId, int sectionId) {

        showProgressOverlay();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");


        // Fetch students using the API
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<StudentResponse> call = apiService.getStudentList(token, sessionId, classId, sectionId);
        call.enqueue(new Callback<StudentResponse>() {
            @Override
            public void onResponse(Call<StudentResponse> call, Response<StudentResponse> response) {
                hideProgressOverlay();
                // A reply for a section no longer selected is dropped, so a slower earlier reply
                // cannot replace the students of the section chosen since.
                if (sectionId != ((SchoolSection) spinnerSection.getSelectedItem()).getId()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // Only an accepted reply replaces students, which keeps the field in step with
                    // the spinner that populateStudentSpinner rebuilds from it.
                    students = response.body().getData();

                    // Populate student spinner
                    populateStudentSpinner(students);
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

    /**
     * Builds the student spinner from names only, with a "Select one" placeholder at position 0,
     * so n students give n + 1 entries; for example, 3 students give positions 0 to 3. A new
     * adapter is set each time, so the previous list is dropped.
     */
    private void populateStudentSpinner(List<SchoolStudent> students) {
        List<String> studentNames = new ArrayList<>();
        studentNames.add("Select one");

        for (SchoolStudent student : students) {
            studentNames.add(student.getStudentName());

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, studentNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStudent.setAdapter(adapter);
    }

    private void setupDatePicker() {

        LinearLayout dateContainer = findViewById(R.id.dateContainer);
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * The dialog always opens on today's date, not on the date currently shown in tvDate.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar selectedDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it is passed as is; month
                // index 2 formats as "03".
                selectedDate.set(year, monthOfYear, dayOfMonth);
                // Same pattern and locale as onCreate, so tvDate always holds yyyy-MM-dd text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String selectedDateFormatted = sdf.format(selectedDate.getTime());
                tvDate.setText(selectedDateFormatted);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    private void setupSubmitButtonListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Checks the four spinners and the date, maps the chosen student back to its record, and opens
     * the target form with that student's id, the date and the name.
     */
    private void submitForm() {
        // Position 0 is treated as the unselected placeholder on every spinner. For the student
        // spinner that is the "Select one" entry added in populateStudentSpinner; the session,
        // class and section spinners are filled by SessionClassHelper, so this check relies on
        // their first item also being a placeholder. A spinner whose list has not arrived, or
        // whose request failed, is empty and has no position (-1).
        if (spinnerSession.getSelectedItemPosition() <= 0 ||
                spinnerClass.getSelectedItemPosition() <= 0 ||
                spinnerSection.getSelectedItemPosition() <= 0 ||
                spinnerStudent.getSelectedItemPosition() <= 0 ||
                tvDate.getText().toString().isEmpty()) {

            Toast.makeText(this, "Please fill up all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        // Proceed with form submission
        // The student spinner carries a leading "Select one" entry that is not in students, so
        // spinner position p maps to students index p - 1; position 2 reads students.get(1).
        // Positions 0 and -1 never reach here because the check above returns first.
        int user_id = students.get(spinnerStudent.getSelectedItemPosition() - 1).getUserID(); // Adjust for 'Select one'
        String date = tvDate.getText().toString();
        String student_name = students.get(spinnerStudent.getSelectedItemPosition() - 1).getStudentName(); // Adjust for 'Select one'

        Intent intent;

        // Determine which activity to navigate to based on TARGET_ACTIVITY value
        if (TARGET_ACTIVITY.equals("NajeraDinlipiEntryForm")) {
            intent = new Intent(this, NajeraDinlipiEntryForm.class);
        } else if (TARGET_ACTIVITY.equals("StudentReportEntryForm")) {
            intent = new Intent(this, StudentReportEntryForm.class);
        } else {
            intent = new Intent(this, NajeraMonthlyInfoForm.class);
        }

        // Pass user_id, date, and student_name to the next activity
        intent.putExtra("user_id", user_id);
        intent.putExtra("date", date);
        intent.putExtra("student_name", student_name); // Pass student_name

        // This screen is not finished, so it stays beneath the started form and returning shows
        // the same selections and date.
        startActivity(intent);
    }

    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }
}
