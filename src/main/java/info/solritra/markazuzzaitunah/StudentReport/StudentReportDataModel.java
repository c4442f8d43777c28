/*
 * Holds one student report as plain fields, each with a getter and a setter, and no other logic.
 * It is Serializable, so a whole record can be put in an Intent extra; that is how
 * ReportDetailsActivity receives it. It is also the element type of the list carried by
 * StudentReportResponse. Every field except id is a String, including counts and marks, and the
 * detail screen hands each one straight to TextView.setText.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import java.io.Serializable;

public class StudentReportDataModel implements Serializable {

    /**
     * The only numeric field, and the detail screen never displays it. id_no, which is displayed,
     * is a separate String.
     */
    private int id;
    private String student_name;
    private String mobile_no;
    private String teacher_name;
    private String class_name;
    private String section_with_gender;
    private String month;
    /**
     * Expected to start with a yyyy-MM-dd date; ReportDetailsActivity reformats it and drops any
     * time part or trailing Z.
     */
    private String date;
    private String time;
    private String id_no;

    /**
     * Kept as text even though they hold counts, so nothing here checks that present plus absence
     * matches the total.
     */
    private String total_class;
    private String total_present;
    private String total_absence;

    private String math;
    private String total_let_present;
    private String comment;

    /**
     * Subject results as text, with no parsing or range check; math and english above are handled
     * the same way.
     */
    private String islamiat;
    private String arabic;
    private String bangla;
    private String english;

    /**
     * Behaviour ratings; any value, including null, is stored as given.
     */
    private String attentiveness;
    private String mutual_communication;
    private String manners;
    private String cleanliness;

    /**
     * Free-text notes; a null here reaches setText unchanged and shows as empty.
     */
    private String home_work;
    private String rate_of_improvement;
    private String plan;
    private String teacher_advice;
    private String parental_advice;

    // Getter & Setter
    public int getId() { return id; }
    /**
     * setId is the only setter taking a primitive; getId returns 0 until a value is set.
     */
    public void setId(int id) { this.id = id; }

    public String getStudent_name() { return student_name; }
    public void setStudent_name(String student_name) { this.student_name = student_name; }

    public String getMobile_no() { return mobile_no; }
    public void setMobile_no(String mobile_no) { this.mobile_no = mobile_no; }

    public String getTeacher_name() { return teacher_name; }
    public void setTeacher_name(String teacher_name) { this.teacher_name = teacher_name; }

    public String getClass_name() { return class_name; }
    public void setClass_name(String class_name) { this.class_name = class_name; }

    public String getSection_with_gender() { return section_with_gender; }
    public void setSection_with_gender(String section_with_gender) { this.section_with_gender = section_with_gender; }

    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }

    /**
     * Returned unchanged. formatDate in ReportDetailsActivity requires it to be non-null because
     * it calls endsWith on it.
     */
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getId_no() { return id_no; }
    public void setId_no(String id_no) { this.id_no = id_no; }

    public String getTotal_class() { return total_class; }
    public void setTotal_class(String total_class) { this.total_class = total_class; }

    public String getTotal_present() { return total_present; }
    public void setTotal_present(String total_present) { this.total_present = total_present; }

    public String getTotal_absence() { return total_absence; }
    public void setTotal_absence(String total_absence) { this.total_absence = total_absence; }

    public String getMath() { return math; }
    public void setMath(String math) { this.math = math; }

    public String getTotal_let_present() { return total_let_present; }
    public void setTotal_let_present(String total_let_present) { this.total_let_present = total_let_present; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getIslamiat() { return islamiat; }
    public void setIslamiat(String islamiat) { this.islamiat = islamiat; }

    public String getArabic() { return arabic; }
    public void setArabic(String arabic) { this.arabic = arabic; }

    public String getBangla() { return bangla; }
    public void setBangla(String bangla) { this.bangla = bangla; }

    public String getEnglish() { return english; }
    public void setEnglish(String english) { this.english = english; }

    public String getAttentiveness() { return attentiveness; }
    public void setAttentiveness(String attentiveness) { this.attentiveness = attentiveness; }

    public String getMutual_communication() { return mutual_communication; }
    public void setMutual_communication(String mutual_communication) { this.mutual_communication = mutual_communication; }

    public String getManners() { return manners; }
    public void setManners(String manners) { this.manners = manners; }

    public String getCleanliness() { return cleanliness; }
    public void setCleanliness(String cleanliness) { this.cleanliness = cleanliness; }

    public String getHome_work() { return home_work; }
    public void setHome_work(String home_work) { this.home_work = home_work; }

    public String getRate_of_improvement() { return rate_of_improvement; }
    public void setRate_of_improvement(String rate_of_improvement) { this.rate_of_improvement = rate_of_improvement; }

    public String getPlan() { return plan; }
    public void setPlan(String plan) { this.plan = plan; }

    public String getTeacher_advice() { return teacher_advice; }
    public void setTeacher_advice(String teacher_advice) { this.teacher_advice = teacher_advice; }

    public String getParental_advice() { return parental_advice; }
    /**
     * Like the other setters, stores the reference as given, with no copy or validation.
     */
    public void setParental_advice(String parental_advice) { this.parental_advice = parental_advice; }
}
