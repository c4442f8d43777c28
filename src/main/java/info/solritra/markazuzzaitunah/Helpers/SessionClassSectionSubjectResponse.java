/*
 * Groups four lookup lists (sessions, classes, sections and subjects) into one object. It has no
 * setters or constructor, so each field stays null unless something assigns it directly, and
 * callers of the getters must allow for null. SessionClassHelper builds its spinners and filters
 * from these lists.
 */
package info.solritra.markazuzzaitunah.Helpers;

import info.solritra.markazuzzaitunah.Helpers.Models.SchoolClass;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSection;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSession;
import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSubject;

import java.util.List;

public class SessionClassSectionSubjectResponse {
    private List<SchoolSession> sessions;
    private List<SchoolClass> classes;
    private List<SchoolSection> sections;
    private List<SchoolSubject> subjects;

    // Getters
    public List<SchoolSession> getSessions() {
        return sessions;
    }

    public List<SchoolClass> getClasses() {
        return classes;
    }

    public List<SchoolSection> getSections() {
        return sections;
    }

    public List<SchoolSubject> getSubjects() {
        return subjects;
    }
}
