/*
 * Binds each result entry to a row showing its session and class names, with four buttons that
 * open a result page in WebViewActivity. setResults supplies both the rows and the URL templates.
 * The three terminal buttons fill the exam-wise template with the row's student, session and
 * Arabic class ids plus an exam number. The annual button fills the annual template with those ids
 * and the section id. Both open paths clear the shared SHOULD_PRINT flag before starting the
 * activity.
 */
package info.solritra.markazuzzaitunah.Result;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ResultViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before the first setResults call.
     */
    private List<ResultListResponse.Result> results = new ArrayList<>();
    private ResultListResponse.ResultPrintUrl resultPrintUrl; // Store result_print_url

    // Set results and result_print_url
    public void setResults(List<ResultListResponse.Result> results, ResultListResponse.ResultPrintUrl resultPrintUrl) {
        // The given list is kept by reference rather than copied, and notifyDataSetChanged then
        // rebinds every visible row.
        this.results = results;
        this.resultPrintUrl = resultPrintUrl;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.result_list_item, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        ResultListResponse.Result result = results.get(position);
        Context context = holder.itemView.getContext();

        holder.tvSession.setText(result.getSession_name());
        holder.tvClass.setText(result.getClass_name());

        // Handle button clicks
        holder.btnFirstTerminal.setOnClickListener(v -> openResultUrl(context, result, "1"));
        holder.btnSecondTerminal.setOnClickListener(v -> openResultUrl(context, result, "2"));
        holder.btnFinal.setOnClickListener(v -> openResultUrl(context, result, "3"));
        holder.btnAnnual.setOnClickListener(v -> openAnnualResultUrl(context, result)); // Handle Annual button
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView tvSession, tvClass;
        Button btnFirstTerminal, btnSecondTerminal, btnFinal, btnAnnual;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSession = itemView.findViewById(R.id.tvSession);
            tvClass = itemView.findViewById(R.id.tvClass);
            btnFirstTerminal = itemView.findViewById(R.id.btnFirstTerminal);
            btnSecondTerminal = itemView.findViewById(R.id.btnSecondTerminal);
            btnFinal = itemView.findViewById(R.id.btnFinal);
            btnAnnual = itemView.findViewById(R.id.btnAnnual); // Find Annual button
        }
    }

    // Open result URL in WebView
    private void openResultUrl(Context context, ResultListResponse.Result result, String examName) {
        String url = resultPrintUrl.getExam_wise_result_url();
        // Each token is swapped by plain text replacement. With student id 42, session 7, class 3
        // and the Second Terminal button, the your_student_id, your_session_id, your_class_id and
        // your_exam_id tokens become 42, 7, 3 and 2. A token the template lacks changes nothing.
        url = url.replace("your_student_id", String.valueOf(result.getStudent_id()))
                .replace("your_session_id", String.valueOf(result.getSession_id()))
                .replace("your_class_id", String.valueOf(result.getArabic_class_id()))
                .replace("your_exam_id", examName);

        Log.d("ResultURL", "openResultUrl: " + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        // Cleared here too, for the same reason given in openAnnualResultUrl.
        WebViewActivity.SHOULD_PRINT = false;
        context.startActivity(intent);
    }

    // Open Annual Result URL in WebView
    private void openAnnualResultUrl(Context context, ResultListResponse.Result result) {
        String url = resultPrintUrl.getAnnual_result_url();
        // Same substitution as openResultUrl, but the annual template takes the section id instead
        // of an exam number.
        url = url.replace("your_student_id", String.valueOf(result.getStudent_id()))
                .replace("your_session_id", String.valueOf(result.getSession_id()))
                .replace("your_class_id", String.valueOf(result.getArabic_class_id()))
                .replace("your_section_id", String.valueOf(result.getSection_id()));

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        // This static flag is shared by every WebViewActivity; a result view clears what an
        // invoice print left set.
        WebViewActivity.SHOULD_PRINT = false;
        context.startActivity(intent);
    }
}
