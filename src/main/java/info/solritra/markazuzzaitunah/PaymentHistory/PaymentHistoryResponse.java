package info.solritra.markazuzzaitunah.PaymentHistory;

import java.util.List;

/**
 * Gson model for the list of past payments. getData returns null when the reply has no data.
 */
public class PaymentHistoryResponse {
    private List<PaymentData> data;

    public List<PaymentData> getData() {
        return data;
    }

    /**
     * One paid invoice. The id is the invoice id used for the details call and the print page.
     */
    public static class PaymentData {
        /**
         * A missing id reads as 0 instead of null.
         */
        private int id;
        private String date;
        /**
         * A fractional total in the reply makes Gson reject the whole response.
         */
        private int total_amount;

        public int getId() { return id; }

        public String getDate() { return date; }

        public int getTotalAmount() { return total_amount; }
    }
}
