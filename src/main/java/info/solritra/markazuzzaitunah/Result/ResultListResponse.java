package info.solritra.markazuzzaitunah.Result;

import java.util.List;

/**
 * Gson model for the student's admissions that have results, plus the URL templates of the result
 * print pages. The templates hold placeholders (your_student_id, your_session_id, your_class_id,
 * your_exam_id, your_section_id) that ResultListAdapter replaces.
 */
public class ResultListResponse {
    private List<Result> data;
    /**
     * Null when the reply lacks the key; check it before reading either template.
     */
    private ResultPrintUrl result_print_url;

    public List<Result> getData() {
        return data;
    }

    public ResultPrintUrl getResult_print_url() {
        return result_print_url;
    }

    /**
     * One admission. The ids are numbers; a missing id reads as 0.
     */
    public static class Result {
        private String session_name;
        private String class_name;
        private int student_id;
        private int session_id;
        private int arabic_class_id;
        private int section_id;

        public String getSession_name() { return session_name; }

        public String getClass_name() { return class_name; }

        public int getStudent_id() { return student_id; }

        public int getSession_id() { return session_id; }

        public int getArabic_class_id() { return arabic_class_id; }

        public int getSection_id() { return section_id; }
    }

    /**
     * Either template is null when its key is missing from the reply.
     */
    public static class ResultPrintUrl {
        /**
         * A template, not a usable link: every placeholder must be replaced before the URL is
         * opened.
         */
        private String exam_wise_result_url;
        private String annual_result_url;

        public String getExam_wise_result_url() { return exam_wise_result_url; }

        public String getAnnual_result_url() { return annual_result_url; }
    }
}
