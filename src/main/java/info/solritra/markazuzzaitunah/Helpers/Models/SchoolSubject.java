/*
 * Holds one subject tied to a class id, with no setters after construction. SessionClassHelper
 * keeps the subjects whose class id matches the chosen class and lists them in a spinner under
 * their name.
 */
package info.solritra.markazuzzaitunah.Helpers.Models;

import androidx.annotation.NonNull;

public class SchoolSubject {
    private int id;
    private int class_id;
    private String subject_name;

    public SchoolSubject(int id, int class_id, String subject_name) {
        this.id = id;
        this.class_id = class_id;
        this.subject_name = subject_name;
    }

    // Getters
    public int getId() {
        return id;
    }

    public int getClassId() {
        return class_id;
    }

    public String getSubjectName() {
        return subject_name;
    }

    @NonNull
    @Override
    public String toString() {
        return subject_name; // This will be used as the default display text
    }
}
