/*
 * Robolectric tests for the payment screens. open logs in and waits for the history list's
 * progress overlay to go. A row's buttons then start either the details activity, which loads an
 * invoice's lines by its id, or WebViewActivity with the invoice URL, which prints the page once
 * it has finished loading. RecordingPrintManager replaces PrintManager.print so those calls can be
 * counted. The static WebViewActivity.SHOULD_PRINT flag is reset after every test, and a student
 * with no payments checks the empty history and the upcoming-payments screen.
 */
package info.solritra.markazuzzaitunah.PaymentHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Result.ResultListActivity;
import info.solritra.markazuzzaitunah.StandIn;
import info.solritra.markazuzzaitunah.UpcomingPayments.UpcomingPaymentActivity;
import info.solritra.markazuzzaitunah.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Runs after each test. The flag is static, so it would otherwise carry into the next test
     * that opens WebViewActivity.
     */
    @After
    public void printNoMore() {
        WebViewActivity.SHOULD_PRINT = false; // an invoice print leaves it set until a result is opened
    }

    @Test
    public void historyRowOpensTheInvoiceLines() throws Exception {
        PaymentHistoryActivity history = open("nazera01", "nazera123");
        RecyclerView list = history.findViewById(R.id.recyclerViewPaymentHistory);
        // nazera01 has two payments; row 0 is the newest, paid ten days ago.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals(LocalDate.now().minusDays(10).toString(), text(newest, R.id.tvPaymentDate));
        assertEquals("3800/=", text(newest, R.id.tvPaymentAmount));
        assertEquals("3500/=", text(row(list, 1), R.id.tvPaymentAmount));

        newest.findViewById(R.id.btnSeeReport).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        PaymentHistoryDetailsActivity details = Robolectric.buildActivity(PaymentHistoryDetailsActivity.class, next).setup().get();
        StandIn.waitUntil(() -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // The request log must show that the details screen asked for invoice 102, the newest
        // row's invoice. The trailing space keeps an id such as 1020 from matching.
        assertTrue(standIn.output().contains("student_payment_details?invoice_id=102 "));
        ViewGroup lines = details.findViewById(R.id.paymentContainer);
        String[] expected = {"Tuition Fee 2000/=", "Food Cost 1500/=", "Exam Fee 300/="};
        assertEquals(expected.length, lines.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            // Each invoice line is a group whose first child is the fee name and whose second is
            // the amount, joined here with a space.
            assertEquals(expected[i], ((TextView) line.getChildAt(0)).getText() + " " + ((TextView) line.getChildAt(1)).getText());
        }
        // The total, 2000 + 1500 + 300 = 3800, equals the history row's amount.
        assertEquals("3800/=", ((TextView) details.findViewById(R.id.tvTotalAmount)).getText().toString());
    }

    /** Robolectric has no print service (nor a renderer for the page's print adapter): record the calls. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Each entry is {job name, attributes}. The list is static because Robolectric creates the
         * shadow instance itself, so the test reaches the records only through the class.
         */
        static final List<Object[]> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(new Object[]{name, attributes});
            return null;
        }
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printLoadsTheInvoicePageAndPrintsIt() throws Exception {
        PaymentHistoryActivity history = open("nazera01", "nazera123");
        row(history.findViewById(R.id.recyclerViewPaymentHistory), 0).findViewById(R.id.btnPrintReport).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        String url = next.getStringExtra(WebViewActivity.EXTRA_URL);
        // The print button passes the invoice URL, with the app=true query, to WebViewActivity.
        assertEquals("http://localhost:8000/invoice/102?app=true", url);
        // The page is fetched directly to check its content, because the WebView here renders
        // nothing.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Invoice #102") && page.contains("<td>Exam Fee</td><td>300</td>"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        List<Object[]> jobs = RecordingPrintManager.jobs;
        // Cleared after setup, so only prints that follow from here are counted.
        jobs.clear();
        WebView webView = web.findViewById(R.id.webView);
        // Half a second of main-looper time lets the activity call loadUrl. The page has not
        // finished yet, so the overlay stays and no job is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_overlay).getVisibility());
        assertEquals(0, jobs.size());

        // onPageFinished is called by hand because the shadow WebView never finishes a load. This
        // call hides the overlay and records exactly one print.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, web.findViewById(R.id.progress_overlay).getVisibility());
        assertEquals(1, jobs.size());
        assertEquals("WebPage", jobs.get(0)[0]);
        PrintAttributes attributes = (PrintAttributes) jobs.get(0)[1];
        // The print asks for ISO A4 paper with no minimum margins.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, attributes.getMediaSize());
        assertEquals(PrintAttributes.Margins.NO_MARGINS, attributes.getMinMargins());

        // an exam-wise result opened after the print is shown, not printed
        ResultListActivity results = Robolectric.buildActivity(ResultListActivity.class).setup().get();
        RecyclerView rows = results.findViewById(R.id.recyclerViewResults);
        // Both result rows must be laid out before the first row's button can be pressed.
        StandIn.waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.btnFirstTerminal).performClick();
        WebViewActivity sheet = Robolectric.buildActivity(WebViewActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        WebView sheetView = sheet.findViewById(R.id.webView);
        shadowOf(sheetView).getWebViewClient().onPageFinished(sheetView, "http://localhost:8000/result/exam/2/2/4/1");
        assertEquals(1, jobs.size());
    }

    /** A student with no payments and nothing due. */
    @Test
    public void emptyHistoryAndNothingDue() throws Exception {
        // nazera02 has no payments, so the list stays empty and a toast says so.
        PaymentHistoryActivity history = open("nazera02", "nazera456");
        assertEquals("No payment history available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recyclerViewPaymentHistory)).getAdapter().getItemCount());

        // Uses the same login. The upcoming screen shows its scroll view once loaded, with the
        // no-data text and no payment lines.
        UpcomingPaymentActivity upcoming = Robolectric.buildActivity(UpcomingPaymentActivity.class).setup().get();
        StandIn.waitUntil(() -> upcoming.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        View noData = upcoming.findViewById(R.id.tvNoDataFound);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("No data found", ((TextView) noData).getText().toString());
        assertEquals(0, ((ViewGroup) upcoming.findViewById(R.id.paymentContainer)).getChildCount());
    }

    private PaymentHistoryActivity open(String user, String password) throws Exception {
        standIn.loginAs(user, password);
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        // The overlay hides once the history reply has been handled.
        StandIn.waitUntil(() -> activity.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the rows out
        return activity;
    }

    /** The laid-out row at this position. */
    private static View row(RecyclerView list, int position) {
        // Works only after open has let a frame pass. Before layout, the holder is null and
        // reading itemView throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
