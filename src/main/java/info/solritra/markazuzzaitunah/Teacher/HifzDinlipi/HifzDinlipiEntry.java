package info.solritra.markazuzzaitunah.Teacher.HifzDinlipi;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Screen where the teacher picks session, class, section, student and date before opening
 * HifzDinlipiEntryForm for that student. Section choices depend on session and class together, and
 * the student list depends on all three.
 */
public class HifzDinlipiEntry extends AppCompatActivity {

    private static final String TAG = "HifzDinlipiEntry";

    private Toolbar toolbar;
    private Spinner spinnerSession, spinnerClass, spinnerSection, spinnerStudent;
    private TextView tvDate;
    private AppCompatButton btnSubmit;
    private FrameLayout progressOverlay;

    /**
     * These lists stay null until the first fetch succeeds. The spinner listeners check for null
     * or empty before using them, because the platform can fire a selection event as soon as an
     * adapter is set.
     */
    private List<SchoolSession> sessions;
    private List<SchoolClass> classes;
    private List<SchoolSection> sections;
    private List<SchoolStudent> students;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        spinnerSession = findViewById(R.id.spinner_session);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerSection = findViewById(R.id.spinner_section);
        spinnerStudent = findViewById(R.id.spinner_student);
        tvDate = findViewById(R.id.tvDate);
        btnSubmit = findViewById(R.id.btn_submit_complaint);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Set the current date to tvDate by default
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        tvDate.setText(currentDate);

        // fetchData runs before the listeners are attached, but its callback runs later on the
        // main thread. By then setupListeners has already run, so filling the spinners in the
        // callback still triggers the listeners.
        fetchData();
        setupListeners();
        setupDatePicker();
        setupSubmitButtonListener();
    }

    /**
     * Loads sessions, classes and sections in one request. Only the session and class spinners are
     * filled here. The section spinner waits for a pair of session and class, and the student
     * spinner waits for a section.
     */
    private void fetchData() {
        showProgressOverlay(); // Show the progress overlay

        // Retrieve the token from SharedPreferences
        String token = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");

        // Create the API service instance
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Make the API call
        Call<SessionClassSectionSubjectResponse> call = apiService.getSessionClassSectionSubject(token);
        call.enqueue(new Callback<SessionClassSectionSubjectResponse>() {
            @Override
            public void onResponse(Call<SessionClassSectionSubjectResponse> call, Response<SessionClassSectionSubjectResponse> response) {
                hideProgressOverlay(); // Hide the progress overlay

                // A non-2xx reply, or one with no body, leaves the lists null. The listeners then
                // return early and every spinner stays empty.
                if (response.isSuccessful() && response.body() != null) {
                    // Handle successful response here
                    sessions = response.body().getSessions();
                    classes = response.body().getClasses();
                    sections = response.body().getSections();

                    // Log the fetched data
                    Log.d(TAG, "Sessions: " + sessions.size());
                    Log.d(TAG, "Classes: " + classes.size());
                    Log.d(TAG, "Sections: " + sections.size());

                    // Populate the first two spinners
                    SessionClassHelper.populateSessionSpinner(HifzDinlipiEntry.this, spinnerSession, sessions);
                    SessionClassHelper.populateClassSpinner(HifzDinlipiEntry.this, spinnerClass, classes);

                    // The rest of the spinners (section, student) will be populated based on the user's selection
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(Call<SessionClassSectionSubjectResponse> call, Throwable t) {
                hideProgressOverlay(); // Hide the progress overlay

                // Handle failure here
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    /**
     * Session and class each rebuild the section spinner when either changes. That way the section
     * list matches whichever pair is current, whichever spinner the user touches first.
     */
    private void setupListeners() {
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the lists are checked here, not the selected item. If the class adapter is
                // empty, getSelectedItem returns null and getId would throw.
                if (classes == null || classes.isEmpty()) {
                    Log.e(TAG, "Classes list is null or empty");
                    return;
                }

                // Retrieve the selected class ID
                SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                int selectedClassId = selectedClass.getId();
                SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();

                // Both session and class are needed to filter sections. If there is no session
                // yet, the section spinner keeps its earlier contents.
                if (selectedSession != null) {
                    // Filter sections based on the selected session and class
                    List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSession.getId(), selectedClassId);

                    // Populate the section spinner with the filtered sections
                    SessionClassHelper.populateSectionSpinner(HifzDinlipiEntry.this, spinnerSection, filteredSections);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sessions == null || sessions.isEmpty()) {
                    Log.e(TAG, "Sessions list is null or empty");
                    return;
                }

                // Retrieve the selected session ID
                SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                int selectedSessionId = selectedSession.getId();
                SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();

                if (selectedClass != null) {
                    // Filter sections based on the selected session and class
                    List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSessionId, selectedClass.getId());

                    // Populate the section spinner with the filtered sections
                    SessionClassHelper.populateSectionSpinner(HifzDinlipiEntry.this, spinnerSection, filteredSections);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Any section selection starts a new student fetch, including the automatic one that fires
        // when the section adapter is first set.
        spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sections == null || sections.isEmpty()) {
                    Log.e(TAG, "Sections list is null or empty");
                    return;
                }

                // Retrieve the selected session, class and section
                SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                // The section is not null-checked the way session and class are, so
                // selectedSection.getId() assumes the section spinner has an item.
                SchoolSection selectedSection = (SchoolSection) spinnerSection.getSelectedItem();

                if (selectedSession != null && selectedClass != null) {
                    // Call the fetchStudents method to get the student list based on the selected values
                    fetchStudents(selectedSession.getId(), selectedClass.getId(), selectedSection.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Each call replaces students and rebuilds the student spinner, unless the reply is for a
     * section that is no longer selected.
     */
    private void fetchStudents(int sessionId, int classId, int sectionId) {
        showProgressOverlay(); // Show the progress overlay

        // Retrieve the token from SharedPreferences
        String token = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");

        // Create the API service instance
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Make the API call
        Call<StudentResponse> call = apiService.getStudentList(token, sessionId, classId, sectionId);
        call.enqueue(new Callback<StudentResponse>() {
            @Override
            public void onResponse(Call<StudentResponse> call, Response<StudentResponse> response) {
                hideProgressOverlay(); // Hide the progress overlay
                // A reply for a section no longer selected is dropped, so a slower earlier reply
                // cannot replace the students of the section chosen since.
                if (sectionId != ((SchoolSection) spinnerSection.getSelectedItem()).getId()) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    // Handle successful response here
                    students = response.body().getData();

                    // Populate the student spinner with the fetched student names
                    populateStudentSpinner(students);
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(Call<StudentResponse> call, Throwable t) {
                hideProgressOverlay(); // Hide the progress overlay

                // Handle failure here
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    /**
     * Position 0 is always the placeholder "Select one". So spinner position p maps to
     * students.get(p - 1), which submitForm relies on. For example, position 3 is students.get(2).
     */
    private void populateStudentSpinner(List<SchoolStudent> students) {
        List<String> studentNames = new ArrayList<>();
        studentNames.add("Select one"); // Add the default text

        // This throws if the response data list is null. An empty list leaves only the
        // placeholder, and submitForm's position check then blocks submitting.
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

    private void showDatePickerDialog() {
        // The dialog opens on today's date, not on the date already shown in tvDate, so an earlier
        // pick is not pre-selected.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        // This uses the same pattern as the default date in onCreate, so tvDate
                        // always holds yyyy-MM-dd. That string is forwarded unchanged as the
                        // "date" extra.
                        String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime());
                        tvDate.setText(formattedDate);
                    }
                },
                year,
                month,
                day
        );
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
     * Position 0 is treated as "nothing chosen" for all four spinners. That is only a placeholder
     * for the student spinner, which this class fills itself. For session, class and section it
     * depends on what SessionClassHelper puts at index 0. A spinner still empty, because its
     * request has not returned or failed, has position -1 and counts as not chosen too.
     */
    private void submitForm() {
        // Validation logic
        if (spinnerSession.getSelectedItemPosition() <= 0 ||
                spinnerClass.getSelectedItemPosition() <= 0 ||
                spinnerSection.getSelectedItemPosition() <= 0 ||
                spinnerStudent.getSelectedItemPosition() <= 0 ||
                tvDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        // These casts assume the helper-filled adapters hold model objects at the selected
        // position. If an adapter's item at that position is a String, the cast throws.
        int sessionId = ((SchoolSession) spinnerSession.getSelectedItem()).getId();
        int classId = ((SchoolClass) spinnerClass.getSelectedItem()).getId();
        int sectionId = ((SchoolSection) spinnerSection.getSelectedItem()).getId();
        // The offset of 1 undoes the "Select one" placeholder added in populateStudentSpinner. It
        // is valid only while students is the same list used to build the current student adapter.
        int userID = students.get(spinnerStudent.getSelectedItemPosition() - 1).getUserID();
        String date = tvDate.getText().toString();
        String studentName = students.get(spinnerStudent.getSelectedItemPosition() - 1).getStudentName();

        // Create an intent to launch HifzDinlipiEntryForm
        Intent intent = new Intent(HifzDinlipiEntry.this, getFormClass());

        // Add the required data as extras
        intent.putExtra("session_id", sessionId);
        intent.putExtra("class_id", classId);
        intent.putExtra("section_id", sectionId);
        intent.putExtra("user_id", userID);
        intent.putExtra("date", date);
        intent.putExtra("student_name", studentName);

        // Start the activity
        startActivity(intent);
    }

    /**
     * Layout and target form of this selection screen; MonthlySobinaReportEntry overrides both.
     */
    protected int getLayoutId() {
        return R.layout.activity_hifz_dinlipi_entry;
    }

    protected Class<?> getFormClass() {
        return HifzDinlipiEntryForm.class;
    }

    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }

}
