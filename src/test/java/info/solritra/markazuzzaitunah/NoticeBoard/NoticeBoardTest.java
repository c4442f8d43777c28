/*
 * Robolectric tests for the notice board. open logs in, builds NoticeBoard and waits until its
 * list adapter has rows; row then forces a layout so that view holders exist. The tests cover the
 * order and dates of the notices, the view dialog, and the download that writes into the app's
 * Downloads folder and starts an ACTION_VIEW intent. They also cover the answers to an empty
 * description, to a file no app can open and to a file whose request gets a 404.
 */
package info.solritra.markazuzzaitunah.NoticeBoard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsNoticesNewestFirstAndOpensOne() throws Exception {
        NoticeBoard activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        String[] titles = {"Public holiday notice", "First terminal exam routine", "Guardian meeting",
                "Admission for the new session"};
        // Days before today for each expected title, newest first. Only the second notice (index
        // 1) has a file.
        int[] daysAgo = {1, 5, 12, 40};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = row(list, i);
            assertEquals(titles[i], text(row, R.id.tvNoticeTitle));
            // Rows show the date in the dd-MM-yyyy pattern, built here the same way from today
            // minus the notice's age.
            assertEquals(LocalDate.now().minusDays(daysAgo[i]).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(row, R.id.tvDate));
            // The download button shows only on the exam routine row, at index 1.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.btnDownloadFile).getVisibility());
        }

        // The view button opens a dialog; getLatestDialog returns it because it is the most
        // recently shown.
        row(list, 2).findViewById(R.id.btnViewNotice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Guardian meeting", text(dialog.getWindow().getDecorView(), R.id.tvNoticeTitle));
        // Compared after trim(), so leading or trailing whitespace in the shown details does not
        // fail the check.
        assertEquals("Guardians are invited on Saturday at 10 am.",
                text(dialog.getWindow().getDecorView(), R.id.tvNoticeDetails).trim());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadSavesTheFileAndOffersIt() throws Exception {
        NoticeBoard activity = open();
        row(activity.findViewById(R.id.recyclerView), 1).findViewById(R.id.btnDownloadFile).performClick();
        // The progress overlay going GONE marks the end of the download.
        StandIn.waitUntil(() -> activity.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);

        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "exam_routine.txt");
        // The saved file must match, byte for byte, the file under stubs/storage that the download
        // fetches.
        byte[] seed = Files.readAllBytes(Paths.get("stubs/storage/notice/exam_routine.txt"));
        assertArrayEquals(seed, Files.readAllBytes(saved.toPath()));
        assertEquals("File downloaded to: " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // getNextStartedActivity pops the view intent the download started, so a later call sees
        // only newer intents.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The Downloads file as the FileProvider (res/xml/file_paths.xml) names it.
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/downloads/exam_routine.txt", view.getData().toString());
        // The read grant lets the app that receives the content URI open the file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With no app that opens the file, it stays saved and the screen says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves fails as it
        // would on a device without a viewer. The second download must answer with the toast and
        // leave the first download's file unchanged.
        row(activity.findViewById(R.id.recyclerView), 1).findViewById(R.id.btnDownloadFile).performClick();
        StandIn.waitUntil(() -> "No app found to open this file".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(seed, Files.readAllBytes(saved.toPath()));
    }

    /** Dates are the timestamp's own day; an empty description and a missing file are answered. */
    @Test
    public void dateFormatEmptyDescriptionAndFailedDownload() throws Exception {
        NoticeBoard activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The timestamp sits in the last microsecond of its UTC day. Converting it to any zone
        // ahead of UTC would give the next day, but the row must still show the day written in the
        // string.
        NoticeDataModel gone = new Gson().fromJson("{\"title\":\"Old circular\",\"description\":\"\","
                + "\"file\":\"notice/old_circular.pdf\",\"created_at\":\"2024-03-07T23:59:59.999999Z\"}", NoticeDataModel.class);
        ((NoticeAdapter) list.getAdapter()).updateData(List.of(gone));

        View row = row(list, 0);
        assertEquals("07-03-2024", text(row, R.id.tvDate));
        row.findViewById(R.id.btnViewNotice).performClick();
        // An empty description is replaced in the dialog by a fixed message.
        assertEquals("No description to show.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvNoticeDetails));

        // This notice's file path answers 404. The download must show the failure toast, hide the
        // overlay and start no viewer.
        row.findViewById(R.id.btnDownloadFile).performClick();
        StandIn.waitUntil(() -> "Failed to download file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        // output() is passed as the assertion message, so the whole request log is printed when
        // the 404 line is absent.
        assertTrue(standIn.output(), standIn.output().contains("GET /storage/notice/old_circular.pdf HTTP/1.1\" 404"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private NoticeBoard open() throws Exception {
        standIn.loginAs("nazera01", "nazera123");
        NoticeBoard activity = Robolectric.buildActivity(NoticeBoard.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StandIn.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The row at this position, after laying the list out. */
    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 480x4000 px, tall enough for the few rows used here.
        // Without a layout, findViewHolderForAdapterPosition has no bound holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
