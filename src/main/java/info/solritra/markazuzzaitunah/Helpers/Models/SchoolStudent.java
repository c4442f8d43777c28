package info.solritra.markazuzzaitunah.Helpers.Models;

import androidx.annotation.NonNull;

/**
 * Has no constructor or setters; all values come from deserialization and stay 0 or null if
 * absent.
 */
public class SchoolStudent {
    private int admission_id;
    private String student_name;
    private int user_id;

    public int getAdmissionId(){
        return admission_id;
    }

    public int getUserID(){
        return user_id;
    }

    // Getter for student_name
    public String getStudentName() {
        return student_name;
    }

    // Override toString() to return the student name
    @NonNull
    @Override
    public String toString() {
        // Used as the list label, so a missing name gives no readable text.
        return student_name; // This will be used as the default display text
    }
}
