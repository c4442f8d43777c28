/*
 * Holds one section of a class within a session, keyed by its own id and by the session and class
 * ids it belongs to, with no setters after construction. SessionClassHelper filters these by both
 * ids and lists them in a spinner by name.
 */
package info.solritra.markazuzzaitunah.Helpers.Models;

import androidx.annotation.NonNull;

public class SchoolSection {
    private int id;
    private int session_id;
    private int class_id;
    private String section_name;

    public SchoolSection(int id, int session_id, int class_id, String section_name) {
        this.id = id;
        this.session_id = session_id;
        this.class_id = class_id;
        this.section_name = section_name;
    }

    // Getters
    public int getId() {
        return id;
    }

    public int getSessionId() {
        return session_id;
    }

    public int getClassId() {
        return class_id;
    }

    public String getSectionName() {
        return section_name;
    }

    @NonNull
    @Override
    public String toString() {
        return section_name; // This will be used as the default display text
    }
}
