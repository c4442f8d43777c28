package info.solritra.markazuzzaitunah.Helpers;

import info.solritra.markazuzzaitunah.Helpers.Models.SchoolStudent;

import java.util.List;

/**
 * The list is null until it is set or filled from the response.
 */
public class StudentResponse {
    private List<SchoolStudent> data; // List to hold student objects

    // Getter for data
    public List<SchoolStudent> getData() {
        return data;
    }

    // Setter for data
    public void setData(List<SchoolStudent> data) {
        this.data = data;
    }
}
