package info.solritra.markazuzzaitunah.PaymentHistory;

import java.util.List;

/**
 * Gson model for one invoice: its lines by payment category and the invoice total.
 */
public class PaymentHistoryDetailsResponse {
    private List<PaymentDetail> data;
    /**
     * An int: a fractional amount in the reply fails Gson parsing, and a missing key reads as 0.
     */
    private int total_amount;

    public List<PaymentDetail> getData() {
        return data;
    }

    public int getTotalAmount() {
        return total_amount;
    }

    public static class PaymentDetail {
        private String payment_category;
        private int amount;

        public String getPaymentCategory() { return payment_category; }

        public int getAmount() { return amount; }
    }
}
