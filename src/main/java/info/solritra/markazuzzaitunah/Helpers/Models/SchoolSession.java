/*
 * Pairs a session id with its name for a spinner, so toString gives the row label and getId the id
 * of the picked session.
 */
package info.solritra.markazuzzaitunah.Helpers.Models;

import androidx.annotation.NonNull;

public class SchoolSession {
    private int id;
    private String session_name;

    public SchoolSession(int id, String session_name) {
        this.id = id;
        this.session_name = session_name;
    }

    public int getId() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return session_name; // Spinner label
    }
}
