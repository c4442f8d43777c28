/*
 * Lets a teacher write a virtual diary comment and send it to the server. At start, one request
 * loads every session, class, section and subject, and the session and class spinners are filled
 * from it. The item listeners then chain the rest: a class choice filters subjects and sections, a
 * session choice refilters sections, and a section choice loads that section's students in a
 * second request. Submitting checks the required fields, maps each spinner position back to an id
 * in the loaded lists, and posts the form with the stored token. The loaded lists and the spinners
 * are state shared by the listeners and the Retrofit callbacks, all of which run on the main
 * thread.
 */
package info.solritra.markazuzzaitunah.Teacher.VirtualDiary;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolClass;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSection;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSession;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolStudent;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSubject;
import info.solritra.markazuzzaitunah.Helpers.SessionClassHelper;
import info.solritra.markazuzzaitunah.Helpers.SessionClassSectionSubjectResponse;
import info.solritra.markazuzzaitunah.Helpers.StudentResponse;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity holding the form. Its fields keep the loaded lists that spinner positions are mapped
 * back into when the form is submitted.
 */
public class VirtualDiaryForm extends AppCompatActivity {
    private static final String TAG = "VirtualDiaryForm";

    private Toolbar toolbar;
    /**
     * The session, class and section spinners hold model objects, which are read back by casting
     * getSelectedItem. The student spinner holds plain names, so a student is found by its
     * position in students; a subject is found the same way, by position in filteredSubjects.
     */
    private Spinner spinnerSession, spinnerClass, spinnerSection, spinnerStudent, spinnerSubject, spinnerCommentType;
    private EditText etCommentDetails;
    private TextView tvDate;
    private LinearLayout dateContainer;
    private AppCompatButton btnSubmit, btnCloseModal;
    private FrameLayout progressOverlay, successModal;

    /**
     * Full lists from the single startup request. They stay null until that request succeeds,
     * which is why each listener checks its own list before using it.
     */
    private List<SchoolSession> sessions;
    private List<SchoolClass> classes;
    private List<SchoolSection> sections;
    private List<SchoolSubject> subjects;
    /**
     * Subjects of the selected class, in the order handed to the subject spinner; submitForm reads
     * it at spinner position minus one. It is empty until a class is chosen.
     */
    private List<SchoolSubject> filteredSubjects = new ArrayList<>();
    /**
     * Students of the section whose reply was last accepted, in spinner order after the
     * placeholder. Each accepted reply replaces the whole list.
     */
    private List<SchoolStudent> students;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetchData below only enqueues its request, so setupListeners still runs before the reply
        // fills the spinners. The selections made when those adapters are set therefore reach the
        // listeners.
        setContentView(R.layout.activity_virtual_diary_form);

        // Initialize views
        toolbar = findViewById(R.id.toolbar);
        spinnerSession = findViewById(R.id.spinner_session);
        spinnerClass = findViewById(R.id.spinner_class);
        spinnerSection = findViewById(R.id.spinner_section);
        spinnerStudent = findViewById(R.id.spinner_student);
        spinnerSubject = findViewById(R.id.spinner_subject);
        spinnerCommentType = findViewById(R.id.spinner_comment_type);
        etCommentDetails = findViewById(R.id.et_complaint_details);
        tvDate = findViewById(R.id.tvDate);
        dateContainer = findViewById(R.id.dateContainer);
        btnSubmit = findViewById(R.id.btn_submit_complaint);
        progressOverlay = findViewById(R.id.progress_overlay);
        successModal = findViewById(R.id.success_modal);
        btnCloseModal = findViewById(R.id.btn_close_modal);

        // Configure toolbar
        ToolbarUtil.setupToolbar(this, toolbar);

        // Populate the comment type spinner
        populateCommentTypeSpinner();

        // Fetch session, class, section, and subject data from the API
        fetchData();

        // Add item selected listeners
        setupListeners();

        // Set up date picker
        setupDatePicker();

        // Set up submit button listener
        setupSubmitButtonListener();

        // Set up close modal button listener
        setupCloseModalButtonListener();
    }

    /**
     * Fills the comment types from a string array resource. The selected text itself is sent as
     * comment_type, so changing the array's entries changes what the server receives.
     */
    private void populateCommentTypeSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.comment_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCommentType.setAdapter(adapter);
    }

    /**
     * Loads all four lookup lists in one call. Only the session and class spinners are filled
     * here; sections and subjects are filled later by the listeners, filtered by the current
     * selection. On an unsuccessful reply or a failure, the error is only logged and the lists
     * stay as they were.
     */
    private void fetchData() {
        showProgressOverlay();

        // Each request reads the token from the same preferences file and key; when none is
        // stored, the default is sent as is.
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<SessionClassSectionSubjectResponse> call = apiService.getSessionClassSectionSubject(token);

        call.enqueue(new Callback<SessionClassSectionSubjectResponse>() {
            @Override
            public void onResponse(@NonNull Call<SessionClassSectionSubjectResponse> call, @NonNull Response<SessionClassSectionSubjectResponse> response) {
                // The overlay is hidden before the body is checked, so it goes away on the success
                // path and the error path alike.
                hideProgressOverlay();

                if (response.isSuccessful() && response.body() != null) {
                    // Assigning the data from API response to your lists
                    sessions = response.body().getSessions();
                    classes = response.body().getClasses();
                    sections = response.body().getSections();
                    subjects = response.body().getSubjects();


                    Log.d(TAG, "Sessions: " + sessions.size());
                    Log.d(TAG, "Classes: " + classes.size());
                    Log.d(TAG, "Sections: " + sections.size());
                    Log.d(TAG, "Subjects: " + subjects.size());

                    // Populate the session and class spinners using helper methods
                    SessionClassHelper.populateSessionSpinner(VirtualDiaryForm.this, spinnerSession, sessions);
                    // Setting these adapters can fire the session and class listeners, which in
                    // turn fill the section and subject spinners from the lists stored above.
                    SessionClassHelper.populateClassSpinner(VirtualDiaryForm.this, spinnerClass, classes);
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SessionClassSectionSubjectResponse> call, @NonNull Throwable t) {
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    /**
     * Wires the cascade: class to subjects and sections, session to sections, and section to
     * students. Each listener reads what the other spinners currently show, so its result depends
     * on the selections at that moment.
     */
    private void setupListeners() {
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips selections that arrive before the lookup lists are loaded, or after that
                // load failed.
                if (classes != null && !classes.isEmpty()) {
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();

                    // Filter subjects by selected class
                    filteredSubjects = SessionClassHelper.filterSubjectsByClass(subjects, selectedClass.getId());
                    // The subject spinner is rebuilt on every class change, so an earlier subject
                    // choice is lost. filteredSubjects must stay the exact list handed to the
                    // spinner, or submitForm's offset lookup picks the wrong subject.
                    SessionClassHelper.populateSubjectSpinner(VirtualDiaryForm.this, spinnerSubject, filteredSubjects);

                    // Update sections based on selected session and class
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    // This reads the section that was selected before the section spinner is
                    // repopulated below, so the students fetched here match the previous section
                    // list. Their reply is dropped, as the repopulated spinner selects its
                    // placeholder.
                    SchoolSection selectedSection = (SchoolSection) spinnerSection.getSelectedItem();
                    // Sections depend on both session and class, so they are only refiltered once
                    // a session is selected.
                    if (selectedSession != null) {
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(VirtualDiaryForm.this, spinnerSection, filteredSections);

                        // Fetch students based on selected session, class, and section
                        if (selectedSection != null) {
                            // Repopulating the section spinner can also fire the section listener,
                            // which fetches students again. More than one fetch may run at once;
                            // only a reply for the section still selected fills the student spinner.
                            fetchStudents(selectedSession.getId(), selectedClass.getId(), selectedSection.getId());
                        }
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

        // A session change only refilters sections. Students are fetched later, when the
        // repopulated section spinner reports its selection.
        spinnerSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sessions != null && !sessions.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();

                    // Update sections based on selected session and class
                    if (selectedClass != null) {
                        List<SchoolSection> filteredSections = SessionClassHelper.filterSectionsBySessionAndClass(sections, selectedSession.getId(), selectedClass.getId());
                        SessionClassHelper.populateSectionSpinner(VirtualDiaryForm.this, spinnerSection, filteredSections);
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

        // For a plain section choice, this is the place students are requested. It uses the ids
        // the session and class spinners show at that moment.
        spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Checks the full section list, not the filtered list shown in the spinner.
                if (sections != null && !sections.isEmpty()) {
                    SchoolSession selectedSession = (SchoolSession) spinnerSession.getSelectedItem();
                    SchoolClass selectedClass = (SchoolClass) spinnerClass.getSelectedItem();
                    SchoolSection selectedSection = (SchoolSection) spinnerSection.getSelectedItem();

                    // Fetch students based on selected session, class, and section
                    if (selectedSession != null && selectedClass != null) {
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
     * Loads the students of one session, class and section. The captured sectionId is compared
     * with the section spinner's current selection when the reply arrives. Only a matching,
     * successful reply replaces students and the student spinner; otherwise the previous list and
     * spinner are kept.
     */
    private void fetchStudents(int sessionId, int classId, int sectionId) {
        showProgressOverlay();

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<StudentResponse> call = apiService.getStudentList(token, sessionId, classId, sectionId);

        call.enqueue(new Callback<StudentResponse>() {
            @Override
            public void onResponse(@NonNull Call<StudentResponse> call, @NonNull Response<StudentResponse> response) {
                hideProgressOverlay();
                // A reply for a section no longer selected is dropped, so a slower earlier reply
                // cannot replace the students of the section chosen since.
                if (sectionId != ((SchoolSection) spinnerSection.getSelectedItem()).getId()) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    // The student list is replaced wholesale, so submitForm's offset lookup always
                    // uses the list of the section selected.
                    students = response.body().getData();
                    populateStudentSpinner(students);
                } else {
                    Log.e(TAG, "Response unsuccessful or body is null");
                }
            }

            @Override
            public void onFailure(@NonNull Call<StudentResponse> call, @NonNull Throwable t) {
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
            }
        });
    }

    /**
     * Puts "Select one" first, so spinner position p maps to students.get(p - 1). For example,
     * position 3 is the third student, at index 2.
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

    private void setupSubmitButtonListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * The whole date row opens the picker. tvDate is written only by the picker and cleared after
     * a successful submit.
     */
    private void setupDatePicker() {
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * The picker opens on the current date each time, not on a date chosen earlier.
     */
    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the + 1. The parts are not zero-padded,
                // so a month index of 0 with day 7 gives a string ending in -1-7.
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                tvDate.setText(date);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Validates the form, builds the form map and posts it. The required fields are checked first,
     * so nothing is sent and no overlay is shown when one is missing.
     */
    private void submitForm() {
        // Position 0 counts as "not chosen" for session, class and section, so each of those
        // spinners must keep a placeholder at index 0; an empty spinner (-1) is not chosen either.
        // Student and subject are optional and are not checked here.
        if (spinnerSession.getSelectedItemPosition() <= 0 ||
                spinnerClass.getSelectedItemPosition() <= 0 ||
                spinnerSection.getSelectedItemPosition() <= 0 ||
                etCommentDetails.getText().toString().isEmpty() ||
                tvDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        showProgressOverlay();

        // These casts rely on the three spinners holding model objects, as filled by the helper.
        int sessionId = ((SchoolSession) spinnerSession.getSelectedItem()).getId();
        int classId = ((SchoolClass) spinnerClass.getSelectedItem()).getId();
        int sectionId = ((SchoolSection) spinnerSection.getSelectedItem()).getId();
        // -1 marks that no student was chosen, and 0 marks that no subject was chosen. The
        // matching keys are then left out of the map, so the server receives only the ids that
        // were actually picked.
        int admissionId = -1;
        if (spinnerStudent.getSelectedItemPosition() > 0) {
            // Example: student position 2 reads students.get(1), the second entry after the
            // placeholder.
            admissionId = students.get(spinnerStudent.getSelectedItemPosition() - 1).getAdmissionId();
        } // Adjust for the "Select one" item
        int subjectId = 0;
        if (spinnerSubject.getSelectedItemPosition() != 0) {
            subjectId = filteredSubjects.get(spinnerSubject.getSelectedItemPosition() - 1).getId();
        } // Adjust for the "Select one" item
        // The comment type has no placeholder check; whatever entry is shown is sent as its
        // displayed text.
        String commentType = spinnerCommentType.getSelectedItem().toString();
        String comment = etCommentDetails.getText().toString();
        String date = tvDate.getText().toString();

        // Create a map of form data
        Map<String, String> formData = new HashMap<>();
        // Every value is sent as a string; the map goes to the service along with the token.
        formData.put("session_id", String.valueOf(sessionId));
        formData.put("class_id", String.valueOf(classId));
        formData.put("section_id", String.valueOf(sectionId));
        if (admissionId != -1) {
            formData.put("admission_id", String.valueOf(admissionId));
        }
        if (subjectId != 0) {
            formData.put("subject_id", String.valueOf(subjectId));
        }
        formData.put("comment_type", commentType);
        formData.put("comment", comment);
        formData.put("date", date);

        // Get the token from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<TeacherStoreVirtualDiaryResponse> call = apiService.teacherStoreVirtualDiary(token, formData);

        call.enqueue(new Callback<TeacherStoreVirtualDiaryResponse>() {
            @Override
            public void onResponse(@NonNull Call<TeacherStoreVirtualDiaryResponse> call, @NonNull Response<TeacherStoreVirtualDiaryResponse> response) {
                hideProgressOverlay();

                // Success needs a 2xx reply whose body has a non-null success field. A 2xx body
                // without that field gets the generic error toast, because Retrofit's errorBody is
                // null for successful replies.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess() != null) {
                    // Show success modal
                    showSuccessModal();
                    // Clear the form fields
                    clearFormFields();
                } else if (response.errorBody() != null) {
                    // The raw error body text is shown to the user. Reading it can throw; in that
                    // case only the stack trace is printed and no toast appears.
                    try {
                        String errorResponse = response.errorBody().string();
                        Toast.makeText(VirtualDiaryForm.this, errorResponse, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(VirtualDiaryForm.this, "Error submitting form", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<TeacherStoreVirtualDiaryResponse> call, @NonNull Throwable t) {
                hideProgressOverlay();
                // Network errors and failures to convert the response end here, and the
                // throwable's message is shown to the user.
                Toast.makeText(VirtualDiaryForm.this, "API call failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The modal stays visible until the close button hides it; nothing hides it automatically.
     */
    private void showSuccessModal() {
        successModal.setVisibility(View.VISIBLE);
    }

    private void hideSuccessModal() {
        successModal.setVisibility(View.GONE);
    }

    /**
     * The spinners return to position 0, which submitForm treats as not chosen for session, class
     * and section. Changing a selection this way can fire the listeners above, which refilter
     * sections and subjects and may start a student fetch.
     */
    private void clearFormFields() {
        etCommentDetails.setText("");
        tvDate.setText("");
        spinnerSession.setSelection(0);
        spinnerClass.setSelection(0);
        spinnerSection.setSelection(0);
        spinnerStudent.setSelection(0);
        spinnerSubject.setSelection(0);
        spinnerCommentType.setSelection(0);
    }

    private void setupCloseModalButtonListener() {
        btnCloseModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSuccessModal();
            }
        });
    }

    /**
     * Shown before each request and hidden by that request's callback. One overlay serves every
     * request, so with overlapping fetches the first reply hides it while another may still be
     * running.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }
}
