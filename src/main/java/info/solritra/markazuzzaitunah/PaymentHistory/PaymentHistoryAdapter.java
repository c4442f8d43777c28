/*
 * Binds payment records to rows inflated from payment_list_item, showing each record's date and
 * its amount followed by "/=". Each row has two tappable areas. One opens
 * PaymentHistoryDetailsActivity for the record's id, passing the id both in that activity's static
 * field and in the "invoice_id" extra. The other builds an invoice URL from the base_url resource
 * and opens it in WebViewActivity with the print flag set. The list is held by reference and is
 * only ever replaced whole, through updateData.
 */
package info.solritra.markazuzzaitunah.PaymentHistory;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.WebViewActivity;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    /**
     * This holds the caller's list itself, not a copy, and must not be null because getItemCount
     * calls size on it.
     */
    private List<PaymentHistoryResponse.PaymentData> paymentDataList;

    public PaymentHistoryAdapter(List<PaymentHistoryResponse.PaymentData> paymentDataList) {
        this.paymentDataList = paymentDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Inflating against
        // parent still applies the layout params from the row XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so both listeners are set again on every bind. Because the final
        // paymentData is captured, each click acts on the record currently bound to this row.
        final PaymentHistoryResponse.PaymentData paymentData = paymentDataList.get(position);
        holder.tvPaymentDate.setText(paymentData.getDate());
        // For example, a total of 1500 is shown as "1500/=".
        holder.tvPaymentAmount.setText(paymentData.getTotalAmount() + "/=");

        // Set onClick listener for the btnSeeReport button
        holder.btnSeeReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf turns an id of 42 into "42", and the same string goes into both
                // the static field and the extra that onCreate reads back.
                PaymentHistoryDetailsActivity.INVOICE_ID = String.valueOf(paymentData.getId());
                view.getContext().startActivity(new Intent(view.getContext(), PaymentHistoryDetailsActivity.class)
                        .putExtra("invoice_id", PaymentHistoryDetailsActivity.INVOICE_ID));
            }
        });

        holder.btnPrintReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String baseUrl = view.getContext().getString(R.string.base_url);
                // No slash is inserted between the two parts, so base_url must end in one for the
                // path to read ".../invoice/<id>?app=true".
                String url = baseUrl + "invoice/" + paymentData.getId() + "?app=true";

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }

                Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                // The print flag is a static on WebViewActivity, set before launch and cleared
                // once the page prints.
                WebViewActivity.SHOULD_PRINT = true;
                intent.putExtra(WebViewActivity.EXTRA_URL, url);
                view.getContext().startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return paymentDataList.size();
    }

    public void updateData(List<PaymentHistoryResponse.PaymentData> newPaymentDataList) {
        paymentDataList = newPaymentDataList;
        // notifyDataSetChanged makes every visible row rebind, because no per-item differences are
        // computed.
        notifyDataSetChanged();
    }

    /**
     * Each row's views are looked up once when the row is inflated, so onBindViewHolder only sets
     * text and listeners on them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPaymentDate;
        TextView tvPaymentAmount;
        LinearLayout btnPrintReport;
        LinearLayout btnSeeReport;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPaymentDate = itemView.findViewById(R.id.tvPaymentDate);
            tvPaymentAmount = itemView.findViewById(R.id.tvPaymentAmount);
            btnPrintReport = itemView.findViewById(R.id.btnPrintReport);
            btnSeeReport = itemView.findViewById(R.id.btnSeeReport);
        }
    }
}
