package info.solritra.markazuzzaitunah.Teacher.HifzDinlipi;

import info.solritra.markazuzzaitunah.R;

/**
 * Selection screen for the monthly sobina report: the same session, class, section, student and
 * date choice as HifzDinlipiEntry, but it opens MonthlySobinaReportEntryForm with the extras
 * user_id, date and student_name.
 */
public class MonthlySobinaReportEntry extends HifzDinlipiEntry {

    /**
     * Only these two hooks differ from HifzDinlipiEntry; this layout must hold every view that
     * class looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_monthly_sobina_report_entry;
    }

    @Override
    protected Class<?> getFormClass() {
        return MonthlySobinaReportEntryForm.class;
    }
}
