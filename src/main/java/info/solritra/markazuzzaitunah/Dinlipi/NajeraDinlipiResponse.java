/*
 * Wraps a reply as one nested Data record whose fields, apart from the integer id, are all text.
 * Data has a getter and a setter for every field. NajeraDinlipiActivity reads the shokal, dupur
 * and rat groups, total_page_ayat, weekly_lesson_plan and teacher, but not id, admission_id,
 * user_id or date. The activity treats a null outer data reference as no report.
 */
package info.solritra.markazuzzaitunah.Dinlipi;

public class NajeraDinlipiResponse {

    /**
     * Left null when never set, in which case the activity shows its no-data text instead of the
     * report.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * An unset id reads as 0, not null, so here a 0 cannot be told apart from a missing id.
         */
        private int id;
        private String admission_id;
        private String user_id;
        private String date;

        /**
         * The shokal, dupur and rat groups each have the same three values. The activity shows a
         * null one as "0" and converts its Latin digits to Bengali.
         */
        private String shokal_para_sura;
        private String shokal_page_ayat;
        private String shokal_lokma;

        private String dupur_para_sura;
        private String dupur_page_ayat;
        private String dupur_lokma;

        private String rat_para_sura;
        private String rat_page_ayat;
        private String rat_lokma;

        /**
         * These two get the same null-to-zero and digit handling as the groups above.
         */
        private String total_page_ayat;
        private String weekly_lesson_plan;
        /**
         * Unlike the other text fields, teacher is shown by the activity as it arrives, and a null
         * teacher is shown as nothing.
         */
        private String teacher;

        // ===== Getter and Setter =====

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAdmission_id() {
            return admission_id;
        }

        public void setAdmission_id(String admission_id) {
            this.admission_id = admission_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getShokal_para_sura() {
            return shokal_para_sura;
        }

        /**
         * The setters store the given reference as it is, with no null check or trimming.
         */
        public void setShokal_para_sura(String shokal_para_sura) {
            this.shokal_para_sura = shokal_para_sura;
        }

        public String getShokal_page_ayat() {
            return shokal_page_ayat;
        }

        public void setShokal_page_ayat(String shokal_page_ayat) {
            this.shokal_page_ayat = shokal_page_ayat;
        }

        public String getShokal_lokma() {
            return shokal_lokma;
        }

        public void setShokal_lokma(String shokal_lokma) {
            this.shokal_lokma = shokal_lokma;
        }

        public String getDupur_para_sura() {
            return dupur_para_sura;
        }

        public void setDupur_para_sura(String dupur_para_sura) {
            this.dupur_para_sura = dupur_para_sura;
        }

        public String getDupur_page_ayat() {
            return dupur_page_ayat;
        }

        public void setDupur_page_ayat(String dupur_page_ayat) {
            this.dupur_page_ayat = dupur_page_ayat;
        }

        public String getDupur_lokma() {
            return dupur_lokma;
        }

        public void setDupur_lokma(String dupur_lokma) {
            this.dupur_lokma = dupur_lokma;
        }

        public String getRat_para_sura() {
            return rat_para_sura;
        }

        public void setRat_para_sura(String rat_para_sura) {
            this.rat_para_sura = rat_para_sura;
        }

        public String getRat_page_ayat() {
            return rat_page_ayat;
        }

        public void setRat_page_ayat(String rat_page_ayat) {
            this.rat_page_ayat = rat_page_ayat;
        }

        public String getRat_lokma() {
            return rat_lokma;
        }

        public void setRat_lokma(String rat_lokma) {
            this.rat_lokma = rat_lokma;
        }

        public String getTotal_page_ayat() {
            return total_page_ayat;
        }

        public void setTotal_page_ayat(String total_page_ayat) {
            this.total_page_ayat = total_page_ayat;
        }

        public String getWeekly_lesson_plan() {
            return weekly_lesson_plan;
        }

        public void setWeekly_lesson_plan(String weekly_lesson_plan) {
            this.weekly_lesson_plan = weekly_lesson_plan;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }
    }
}
