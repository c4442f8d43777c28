package info.solritra.markazuzzaitunah.VirtualDiary;

import java.util.List;

/**
 * Gson model for show_student_diary: the diary entries written for the student on one date.
 */
public class VirtualDiaryResponse {
    /**
     * Null when the reply lacks data; the activity then shows its no-data text.
     */
    private List<DiaryData> data;

    public List<DiaryData> getData() {
        return data;
    }

    /**
     * One entry as the teacher wrote it in VirtualDiaryForm. subject_name is null for an entry
     * that is not about a single subject.
     */
    public static class DiaryData {
        private String subject_name;
        private String comment_type;
        private String comment;

        /**
         * May be null; the diary row hides its subject line then.
         */
        public String getSubject_name() { return subject_name; }

        public String getComment_type() { return comment_type; }

        public String getComment() { return comment; }
    }
}
