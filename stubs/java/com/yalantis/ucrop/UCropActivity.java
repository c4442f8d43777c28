// Stand-in for uCrop's crop screen (com.github.yalantis:ucrop). It shows no crop frame: it crops
// centred, right away, and returns.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source image, turns it upright by its EXIF orientation, cuts the largest centred
 * region of the requested aspect ratio, scales it down to fit the maximum size and writes it as
 * JPEG to the destination. The result is RESULT_OK with the output uri, or RESULT_CANCELED with no
 * data if any step fails.
 */
public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            Log.e(TAG, "Crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth, int maxHeight) throws IOException {
        ContentResolver resolver = getContentResolver();
        int rotation = readRotation(resolver, source);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode " + source);
        }
        boolean swap = rotation == 90 || rotation == 270;
        int uprightWidth = swap ? bounds.outHeight : bounds.outWidth;
        int uprightHeight = swap ? bounds.outWidth : bounds.outHeight;
        int[] cropSize = cropSize(uprightWidth, uprightHeight, ratioX, ratioY);
        float scale = scale(cropSize[0], cropSize[1], maxWidth, maxHeight);

        // Decode at a power-of-two reduction that still leaves at least the output resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropSize[0] / (options.inSampleSize * 2) >= Math.round(cropSize[0] * scale)
                && cropSize[1] / (options.inSampleSize * 2) >= Math.round(cropSize[1] * scale)) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + source);
        }
        if (rotation != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        }

        int[] size = cropSize(decoded.getWidth(), decoded.getHeight(), ratioX, ratioY);
        int left = (decoded.getWidth() - size[0]) / 2;
        int top = (decoded.getHeight() - size[1]) / 2;
        float finalScale = scale(size[0], size[1], maxWidth, maxHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(finalScale, finalScale);
        Bitmap result = Bitmap.createBitmap(decoded, left, top, size[0], size[1], matrix, true);

        try (OutputStream out = openOutput(resolver, destination)) {
            if (out == null || !result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + destination);
            }
        }
    }

    /**
     * Width and height of the largest region of ratio x:y inside width by height; a zero ratio
     * keeps the whole image.
     */
    private static int[] cropSize(int width, int height, float ratioX, float ratioY) {
        if (ratioX <= 0f || ratioY <= 0f) {
            return new int[]{width, height};
        }
        float ratio = ratioX / ratioY;
        if ((float) width / height > ratio) {
            return new int[]{Math.max(1, Math.round(height * ratio)), height};
        }
        return new int[]{width, Math.max(1, Math.min(height, Math.round(width / ratio)))};
    }

    /**
     * Factor (at most 1) that fits width by height into the maximum size; zero means no limit.
     */
    private static float scale(int width, int height, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        return scale;
    }

    private static int readRotation(ContentResolver resolver, Uri source) {
        try (InputStream in = resolver.openInputStream(source)) {
            return in == null ? 0 : new ExifInterface(in).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    private static OutputStream openOutput(ContentResolver resolver, Uri destination) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
            return new FileOutputStream(new File(destination.getPath()));
        }
        return resolver.openOutputStream(destination);
    }
}
