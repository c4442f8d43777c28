package info.solritra.markazuzzaitunah.UpcomingPayments;

import java.util.List;

/**
 * Gson model for the payments due in a month: one line per payment category and their total.
 */
public class UpcomingPaymentResponse {
    private List<PaymentData> data;
    /**
     * Sent by the server, not summed from the lines; a missing key reads as 0.
     */
    private int total_amount;

    public List<PaymentData> getData() {
        return data;
    }

    public int getTotalAmount() {
        return total_amount;
    }

    public static class PaymentData {
        private String payment_category;
        /**
         * An int, so a fractional amount in the reply fails Gson parsing.
         */
        private int amount;

        public String getPaymentCategory() { return payment_category; }

        public int getAmount() { return amount; }
    }
}
