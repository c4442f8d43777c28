package info.solritra.markazuzzaitunah.Helpers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import info.solritra.markazuzzaitunah.Helpers.Models.SchoolClass;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSection;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSession;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds spinners whose first entry is a placeholder with id 0, so every selected index is one
 * more than the index in the list passed in.
 */
public class SessionClassHelper {
    public static void populateSessionSpinner(Context context, Spinner spinner, List<SchoolSession> sessions) {
        // Create a new list with a blank first item
        List<SchoolSession> sessionListWithBlank = new ArrayList<>();
        // The placeholder id 0 lets callers treat a selection with id 0 as "nothing chosen".
        sessionListWithBlank.add(new SchoolSession(0, "Select one")); // Blank item
        sessionListWithBlank.addAll(sessions);

        // Create adapter with the new list
        SchoolSessionAdapter adapter = new SchoolSessionAdapter(context, android.R.layout.simple_spinner_item, sessionListWithBlank);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static void populateClassSpinner(Context context, Spinner spinner, List<SchoolClass> classes) {
        // Create a new list with a blank first item
        List<SchoolClass> classListWithBlank = new ArrayList<>();
        classListWithBlank.add(new SchoolClass(0, "Select one")); // Blank item
        classListWithBlank.addAll(classes);

        // Create adapter with the new list
        SchoolClassAdapter adapter = new SchoolClassAdapter(context, android.R.layout.simple_spinner_item, classListWithBlank);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // Method to populate the section spinner
    public static void populateSectionSpinner(Context context, Spinner spinner, List<SchoolSection> sections) {
        // Create a new list with a blank first item
        List<SchoolSection> sectionListWithBlank = new ArrayList<>();
        // Session and class ids are 0 as well, so this entry never matches a real section filter.
        sectionListWithBlank.add(new SchoolSection(0, 0, 0, "Select one")); // Blank item
        sectionListWithBlank.addAll(sections);

        // Create adapter with the new list
        ArrayAdapter<SchoolSection> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sectionListWithBlank);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static void populateSubjectSpinner(Context context, Spinner spinner, List<SchoolSubject> subjects) {
        // Create a new list with a blank first item
        List<SchoolSubject> subjectListWithBlank = new ArrayList<>();
        // Class id 0 keeps this entry out of any class filter.
        subjectListWithBlank.add(new SchoolSubject(0, 0, "Select one")); // Blank item
        subjectListWithBlank.addAll(subjects);

        // Create adapter with the new list
        ArrayAdapter<SchoolSubject> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subjectListWithBlank);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns a new list in the original order; an empty input or no match gives an empty list,
     * never null.
     */
    public static List<SchoolSubject> filterSubjectsByClass(List<SchoolSubject> subjects, int classId) {
        List<SchoolSubject> filteredSubjects = new ArrayList<>();
        for (SchoolSubject subject : subjects) {
            if (subject.getClassId() == classId) {
                filteredSubjects.add(subject);
            }
        }
        return filteredSubjects;
    }

    /**
     * Both ids must match; a section belonging to the right class in another session is dropped.
     */
    public static List<SchoolSection> filterSectionsBySessionAndClass(List<SchoolSection> sections, int sessionId, int classId) {
        List<SchoolSection> filteredSections = new ArrayList<>();
        for (SchoolSection section : sections) {
            if (section.getSessionId() == sessionId && section.getClassId() == classId) {
                filteredSections.add(section);
            }
        }
        return filteredSections;
    }
}
