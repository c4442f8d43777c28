/*
 * Holds a reply shaped as one nested Data record whose fields are all text except the integer id.
 * The fields are grouped into sabak, sat_sabak, amukhta, daily_yead, tilawat_in_namaz and
 * monthly_plan_sabaki_khatomi values, plus a teacher. The outer class reads and replaces its
 * record through its data accessors. Data offers getters only, and nothing in this class assigns
 * its fields.
 */
package info.solritra.markazuzzaitunah.Dinlipi;

public class HifzDinlipiResponse {

    /**
     * Null until something sets it, so callers must check it before reading any Data value.
     */
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {

        /**
         * Left unassigned, id reads as 0 and every String field below reads as null, so readers
         * need their own default for a missing value.
         */
        private int id;
        private String admission_id;
        private String user_id;
        private String date;

        private String sabak_para;
        private String sabak_page;

        /**
         * Only the sat_sabak and amukhta groups carry a lokma value; the sabak group has para and
         * page alone.
         */
        private String sat_sabak_para;
        private String sat_sabak_page;
        private String sat_sabak_lokma;

        private String amukhta_para;
        private String amukhta_page;
        private String amukhta_lokma;

        private String daily_yead_para;

        private String tilawat_in_namaz_para;
        private String tilawat_in_namaz_page;

        private String monthly_plan_sabaki_khatomi_para;
        private String monthly_plan_sabaki_khatomi_page;

        private String teacher;

        // ===== Getters =====

        public int getId() { return id; }

        public String getAdmission_id() { return admission_id; }

        public String getUser_id() { return user_id; }

        public String getDate() { return date; }

        public String getSabak_para() { return sabak_para; }

        public String getSabak_page() { return sabak_page; }

        public String getSat_sabak_para() { return sat_sabak_para; }

        public String getSat_sabak_page() { return sat_sabak_page; }

        public String getSat_sabak_lokma() { return sat_sabak_lokma; }

        public String getAmukhta_para() { return amukhta_para; }

        public String getAmukhta_page() { return amukhta_page; }

        public String getAmukhta_lokma() { return amukhta_lokma; }

        public String getDaily_yead_para() { return daily_yead_para; }

        public String getTilawat_in_namaz_para() { return tilawat_in_namaz_para; }

        public String getTilawat_in_namaz_page() { return tilawat_in_namaz_page; }

        public String getMonthly_plan_sabaki_khatomi_para() {
            return monthly_plan_sabaki_khatomi_para;
        }

        public String getMonthly_plan_sabaki_khatomi_page() {
            return monthly_plan_sabaki_khatomi_page;
        }

        public String getTeacher() { return teacher; }
    }
}
