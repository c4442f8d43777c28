/*
 * Shows every field of one student report received through the starting Intent. onCreate sets up
 * the toolbar with a back action and binds each TextView. It then reads the StudentReportDataModel
 * stored under the reportData extra and copies its strings into the views, passing the date
 * through formatDate to turn year-month-day into day-month-year. If the extra is absent, the views
 * keep whatever the layout gives them.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvId, tvStudentName, tvMobileNumber, tvTeacherName, tvClass,
            tvSection, tvMonth, tvDate, tvTime, tvTotalClass, tvTotalPresent,
            tvTotalAbsence, tvMath, tvEnglish, tvTotalLetPresent, tvComment,
            tvIslamiat, tvArabic, tvBangla, tvAttentiveness, tvMutualCommunication,
            tvManners, tvCleanliness, tvHomeWork, tvRateOfImprovement, tvPlan,
            tvTeacherAdvice, tvParentalAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Report Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation arrow just finishes this activity, returning to the previous screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        tvMonth = findViewById(R.id.tv_month);
        tvStudentName = findViewById(R.id.tv_student_name);
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvDate = findViewById(R.id.tv_date);
        tvClass = findViewById(R.id.tv_class);
        tvSection = findViewById(R.id.tv_section);
        tvTime = findViewById(R.id.tv_time);
        tvId = findViewById(R.id.tv_id);
        tvMobileNumber = findViewById(R.id.tv_mobile_number);
        tvTotalClass = findViewById(R.id.tv_total_class);
        tvTotalPresent = findViewById(R.id.tv_total_present);
        tvTotalAbsence = findViewById(R.id.tv_total_absence);
        tvMath = findViewById(R.id.tv_math);
        tvTotalLetPresent = findViewById(R.id.tv_total_let_present);
        tvComment = findViewById(R.id.tv_comment);
        tvIslamiat = findViewById(R.id.tv_islamiat);
        tvArabic = findViewById(R.id.tv_arabic);
        tvBangla = findViewById(R.id.tv_bangla);
        tvEnglish = findViewById(R.id.tv_english);
        tvAttentiveness = findViewById(R.id.tv_attentiveness);
        tvMutualCommunication = findViewById(R.id.tv_mutual_communication);
        tvManners = findViewById(R.id.tv_manners);
        tvCleanliness = findViewById(R.id.tv_cleanliness);
        tvHomeWork = findViewById(R.id.tv_home_work);
        tvRateOfImprovement = findViewById(R.id.tv_rate_of_improvement);
        tvPlan = findViewById(R.id.tv_plan);
        tvTeacherAdvice = findViewById(R.id.tv_teacher_advice);
        tvParentalAdvice = findViewById(R.id.tv_parental_advice);

        // The extra must be a Serializable StudentReportDataModel under the key reportData. Any
        // other type fails the cast, while a missing extra yields null.
        StudentReportDataModel report = (StudentReportDataModel) getIntent().getSerializableExtra("reportData");

        if (report != null) {
            tvMonth.setText(report.getMonth());
            tvStudentName.setText(report.getStudent_name());
            tvTeacherName.setText(report.getTeacher_name());
            // The server date is parsed as yyyy-MM-dd and shown as dd-MM-yyyy. If parsing fails,
            // formatDate returns null and the TextView shows empty text.
            tvDate.setText(formatDate(report.getDate(), "yyyy-MM-dd", "dd-MM-yyyy"));
            tvClass.setText(report.getClass_name());
            tvSection.setText(report.getSection_with_gender());
            tvTime.setText(report.getTime());
            tvId.setText(report.getId_no());
            tvMobileNumber.setText(report.getMobile_no());
            // Counts are passed as Strings; calling TextView.setText with an int would instead
            // look up a string resource by that id.
            tvTotalClass.setText(report.getTotal_class());
            tvTotalPresent.setText(report.getTotal_present());
            tvTotalAbsence.setText(report.getTotal_absence());
            tvMath.setText(report.getMath());
            tvTotalLetPresent.setText(report.getTotal_let_present());
            tvComment.setText(report.getComment());
            tvIslamiat.setText(report.getIslamiat());
            tvArabic.setText(report.getArabic());
            tvBangla.setText(report.getBangla());
            tvEnglish.setText(report.getEnglish());
            tvAttentiveness.setText(report.getAttentiveness());
            tvMutualCommunication.setText(report.getMutual_communication());
            tvManners.setText(report.getManners());
            tvCleanliness.setText(report.getCleanliness());
            tvHomeWork.setText(report.getHome_work());
            tvRateOfImprovement.setText(report.getRate_of_improvement());
            tvPlan.setText(report.getPlan());
            tvTeacherAdvice.setText(report.getTeacher_advice());
            tvParentalAdvice.setText(report.getParental_advice());
        }
    }

    /**
     * Converts dateStr between two SimpleDateFormat patterns. dateStr must not be null, since
     * endsWith is called on it first, and a single trailing Z is removed before parsing.
     * DateFormat.parse reads from the start and ignores leftover text. So a timestamp whose first
     * ten characters are year-month-day still parses with yyyy-MM-dd when a time part follows, and
     * only the date reaches the output.
     */
    public String formatDate(String dateStr, String inputFormat, String outputFormat) {
        if (dateStr.endsWith("Z")) {
            dateStr = dateStr.substring(0, dateStr.length() - 1);
        }

        // New formatters are built on every call, so no SimpleDateFormat instance is shared. Both
        // use the device's default locale.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        // On ParseException the trace is printed and null is returned instead of throwing, so the
        // caller must accept a null result.
        try {
            Date date = inputDateFormat.parse(dateStr);
            return outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
