/*
 * Wraps the report list returned by getStudentReports; data stays null unless set, which
 * ReportActivity checks.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import java.util.List;

public class StudentReportResponse {
    private List<StudentReportDataModel> data;

    public List<StudentReportDataModel> getData() {
        return data;
    }

    public void setData(List<StudentReportDataModel> data) {
        this.data = data;
    }
}
