/*
 * Pairs a class id with its name for a spinner: toString supplies the row label and getId the
 * chosen class's id.
 */
package info.solritra.markazuzzaitunah.Helpers.Models;

import androidx.annotation.NonNull;

public class SchoolClass {
    private int id;
    private String class_name;

    public SchoolClass(int id, String class_name) {
        this.id = id;
        this.class_name = class_name;
    }

    public int getId() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return class_name; // Spinner label
    }
}
