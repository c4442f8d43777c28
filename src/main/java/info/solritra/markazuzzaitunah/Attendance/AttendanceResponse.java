/*
 * Holds the monthly attendance reply: per-day rows with morning and evening status strings, plus
 * per-session totals that AttendanceActivity adds into present, absent and late counts.
 */
package info.solritra.markazuzzaitunah.Attendance;

import java.util.List;

public class AttendanceResponse {
    public List<AttendanceData> data;
    public int total_morning_present;
    public int total_morning_absence;
    public int total_morning_late;
    public int total_evening_present;
    public int total_evening_absence;
    public int total_evening_late;

    public static class AttendanceData {
        public String day;
        public String date;
        public String attendance_morning;
        public String attendance_evening;
    }
}
