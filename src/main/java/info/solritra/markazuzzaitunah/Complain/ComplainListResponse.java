package info.solritra.markazuzzaitunah.Complain;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model for the student's complaint list. getData returns null when the reply has no data.
 */
public class ComplainListResponse {
    private List<ComplainData> data;

    public List<ComplainData> getData() {
        return data;
    }

    /**
     * One complaint. It is Serializable because ComplainAdapter hands it to ViewComplainActivity as
     * an intent extra. Field names follow the snake_case keys of the response; a missing key stays
     * null.
     */
    public static class ComplainData implements Serializable {
        /**
         * Serializing the extra covers these String fields; any field added here must be
         * Serializable too, or passing it in the intent fails.
         */
        private String type;
        private String subject;
        private String date;
        /**
         * The getter is getComplainFor; the field keeps the key's snake_case.
         */
        private String complain_for;
        private String details;
        private String feedback;
        private String status;

        public String getType() { return type; }

        public String getSubject() { return subject; }

        public String getDate() { return date; }

        public String getComplainFor() { return complain_for; }

        public String getDetails() { return details; }

        public String getFeedback() { return feedback; }

        public String getStatus() { return status; }
    }
}
