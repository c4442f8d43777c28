// Stand-in for uCrop (com.github.yalantis:ucrop): the only served build is on the pre-AndroidX
// support library. Only the members this app calls; the crop screen is UCropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builder that starts UCropActivity for a result: the source image is cropped to the aspect ratio,
 * scaled down to the maximum size and written as JPEG to the destination uri.
 */
public class UCrop {
    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";

    private final Bundle options = new Bundle();

    private UCrop(Uri source, Uri destination) {
        options.putParcelable(EXTRA_INPUT_URI, source);
        options.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Without this call (or with a zero part) the image keeps its own proportions.
     */
    public UCrop withAspectRatio(float x, float y) {
        options.putFloat(EXTRA_ASPECT_RATIO_X, x);
        options.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Without this call (or with a zero size) the crop is not scaled down.
     */
    public UCrop withMaxResultSize(int width, int height) {
        options.putInt(EXTRA_MAX_SIZE_X, width);
        options.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(options);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The uri of the written crop from a RESULT_OK result intent, or null.
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
