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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source image, cuts the largest centred region of the requested aspect ratio,
 * scales it down to fit the maximum size and writes it as JPEG to the destination. The result is RESULT_OK with the output uri, or RESULT_CANCELED with no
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
            // Real uCrop also puts the crop's aspect ratio, size and offset in the result. This
            // stub puts only the output uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            Log.e(TAG, "Crop failed", e);
            // Real uCrop reports a failure as UCrop.RESULT_ERROR with the error in the result
            // intent. This stub gives RESULT_CANCELED, as if the user had backed out.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth, int maxHeight) throws IOException {
        ContentResolver resolver = getContentResolver();
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + source);
        }
        int[] size = cropSize(decoded.getWidth(), decoded.getHeight(), ratioX, ratioY);
        int left = (decoded.getWidth() - size[0]) / 2;
        int top = (decoded.getHeight() - size[1]) / 2;
        float scale = scale(size[0], size[1], maxWidth, maxHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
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

    private static OutputStream openOutput(ContentResolver resolver, Uri destination) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
            return new FileOutputStream(new File(destination.getPath()));
        }
        return resolver.openOutputStream(destination);
    }
}
