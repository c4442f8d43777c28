/*
 * Robolectric test of the exam result list. After logging in and waiting for two admission rows,
 * it taps each exam button through open. open checks the intent that starts WebViewActivity and
 * the URL its WebView loads, then downloads the same URL to check the sheet's content. Each URL
 * path is built from the student, session, class and section ids plus an exam number, as the
 * inline comments give them.
 */
package info.solritra.markazuzzaitunah.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;
import info.solritra.markazuzzaitunah.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultListTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void examButtonsOpenTheirResultSheets() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        ResultListActivity screen = Robolectric.buildActivity(ResultListActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerViewResults);
        // The current admission is the first row and an earlier one the second.
        StandIn.waitUntil(() -> rows.getChildCount() == 2);
        View now = rows.getChildAt(0), before = rows.getChildAt(1);
        assertEquals("2024-2025 Nazera", text(now, R.id.tvSession) + " " + text(now, R.id.tvClass));

        // student 2, session 2, class 4 (Nazera), section 3; exams 1 to 3
        String sheet = open(screen, now, R.id.btnFirstTerminal, "exam/2/2/4/1");
        assertTrue(sheet, sheet.contains("First Terminal Examination Result") && sheet.contains("<td>Quran Nazera</td><td>78</td>"));
        sheet = open(screen, now, R.id.btnSecondTerminal, "exam/2/2/4/2");
        assertTrue(sheet, sheet.contains("Second Terminal") && sheet.contains("<td>Tajweed</td><td>69</td>"));
        sheet = open(screen, now, R.id.btnFinal, "exam/2/2/4/3");
        assertTrue(sheet, sheet.contains("Final Examination Result") && sheet.contains("No result has been published"));
        // The annual sheet uses the annual path and lists one mark per exam. The current year has
        // two marks, because the final has none published, while the earlier year has three.
        sheet = open(screen, now, R.id.btnAnnual, "annual/2/2/4/3");
        assertTrue(sheet, sheet.contains("Annual Result") && sheet.contains("<td>Quran Nazera</td><td>78</td><td>81</td>"));
        // the earlier admission: session 1, class 3, section 1
        sheet = open(screen, before, R.id.btnAnnual, "annual/2/1/3/1");
        assertTrue(sheet, sheet.contains("Session: 2023-2024") && sheet.contains("<td>Noorani Qaida</td><td>82</td><td>76</td><td>88</td>"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button, checks WebViewActivity loads the expected sheet URL and returns the page the stand-in serves there. */
    private static String open(ResultListActivity screen, View row, int button, String path) throws Exception {
        row.findViewById(button).performClick();
        // getNextStartedActivity removes the intent, so each call sees only the intent from this
        // tap.
        Intent started = shadowOf(screen).getNextStartedActivity();
        String url = "http://localhost:8000/result/" + path;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra(WebViewActivity.EXTRA_URL));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Half a second of main-looper time lets the activity call loadUrl before getLastLoadedUrl
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The WebView renders nothing here, so the page is fetched over HTTP to read its text.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
