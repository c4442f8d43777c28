/*
 * Robolectric test, in native graphics mode so bitmaps really encode and decode, of the
 * profile-picture flow. A Dashboard opened for a student without a picture starts
 * SettingsActivity. The gallery choice starts ACTION_PICK, and a result carrying a written JPEG
 * starts UCropActivity, whose square output is handed back and uploaded. The test then waits for
 * the re-fetched cached profile to name the stored file, compares the served bytes with the
 * cropped JPEG and builds a new Dashboard that must start nothing.
 */
package info.solritra.markazuzzaitunah.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import info.solritra.markazuzzaitunah.Dashboard.Dashboard;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.StandIn;
import info.solritra.markazuzzaitunah.User.UserDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void pictureFromTheGalleryIsCroppedUploadedAndServed() throws Exception {
        // hifz01 has no picture, so the Dashboard sends him to Settings.
        standIn.loginAs("hifz01", "hifz123");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next statement can still take
        // it to build Settings.
        StandIn.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.update_profile_picture_button).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view still fires the list's click listener for that
        // position.
        choice.getListView().performItemClick(null, 0, 0); // "Gallery"
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The gallery hands back a 600x400 photo; the crop screen makes it square.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // One plain color is enough, because only the size matters to the crop check.
        photo.eraseColor(Color.BLUE);
        File picked = new File(settings.getCacheDir(), "gallery_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Written at JPEG quality 90 into the cache directory, so a file URI can serve as the
            // gallery's result.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult cropRequest = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        // Taking UCropActivity through setup already produces its result: RESULT_OK and an intent
        // naming the output file.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        File croppedFile = new File(UCrop.getOutput(cropped).getPath());
        byte[] jpeg = Files.readAllBytes(croppedFile.toPath());
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 600x400 photo cropped square gives 400x400, since the shorter side bounds the square.
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());
        // Handing the crop result back is what gives Settings the file to upload.
        shadowOf(settings).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);

        settings.findViewById(R.id.upload_button).performClick();
        // After a successful upload, Settings finishes and starts a new Dashboard.
        StandIn.waitUntil(settings::isFinishing);
        assertEquals("Profile pictures updated successfully!", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), back.getComponent().getClassName());

        // The profile is fetched again; it names the stored file, which storage/ serves as sent.
        UserDataManager users = UserDataManager.getInstance(settings);
        // The profile arrives asynchronously, so the test waits until the cached copy names a
        // picture.
        StandIn.waitUntil(() -> users.getCachedUserData().getUsersData().getProfilePicture() != null);
        String path = users.getCachedUserData().getUsersData().getProfilePicture();
        // Only the prefix is checked, because the part after the user name varies.
        assertTrue(path, path.startsWith("student/hifz01_"));
        assertArrayEquals(jpeg,
                new URL("http://localhost:8000/storage/" + path).openStream().readAllBytes());

        // The new Dashboard shows the picture and no longer sends him to Settings.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the started screens so far (the crop screen, the first Dashboard's Settings)
        }
        // Built from the intent Settings started. The loop above emptied the queue, so the check
        // below sees only this Dashboard's intents.
        Dashboard again = Robolectric.buildActivity(Dashboard.class, back).setup().get();
        // The picture's path appearing in the request log shows that the new Dashboard asked for
        // it.
        StandIn.waitUntil(() -> standIn.output().contains(path));
        Thread.sleep(300); // both of its profile replies
        StandIn.waitUntil(() -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
