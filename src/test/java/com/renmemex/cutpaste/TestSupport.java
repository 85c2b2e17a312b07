/*
 * Helpers for Robolectric tests of MainActivity. launch registers the content providers the app
 * reads and builds the activity from a launcher intent; tests then drive the activity's lifecycle
 * through the returned controller. waitUntil and idle move the main looper's clock forward so that
 * posted work runs, such as callbacks that arrive later on the main thread. image and rotated90
 * write picture files under external storage, and pick hands such a file's Uri back as a picker
 * result. pick only works after the activity has started an activity for result, because it
 * answers the next such request.
 */
package com.renmemex.cutpaste;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part of a start, and the user's hands and files. */
final class TestSupport {
    private TestSupport() {
    }

    /** As Android does at process start: the manifest's providers, then the launcher intent. */
    static ActivityController<MainActivity> launch(Bundle extras) {
        // The authority is the package name followed by the Picasso suffix, which is the form
        // PicassoProvider uses in a merged manifest. Both providers are set up before the activity
        // is built, so its onCreate can already reach them.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renmemex.cutpaste.com.squareup.picasso");
        // Queries to the "media" authority, the MediaStore, reach EmptyMediaStore and get rows of
        // nothing.
        Robolectric.setupContentProvider(EmptyMediaStore.class, "media");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) {
            launch.putExtras(extras);
        }
        // This only builds the controller; the caller must still run create, start, resume and the
        // later steps.
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    /**
     * Each check moves the main looper 50 ms of virtual time ahead and then sleeps 10 ms of real
     * time, so work on other threads can also finish. After 15000 ms of wall-clock time the test
     * fails, which stops the loop.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of letting the loop go on.
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        // Runs every main-thread task that falls due within the next 300 ms of looper time,
        // including tasks posted with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String toast() {
        // This is null when no toast has been shown in the test.
        return ShadowToast.getTextOfLatestToast();
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static File image(String name, int width, int height, int color, Bitmap.CompressFormat format) throws Exception {
        File file = storage(name);
        // The result of mkdirs is ignored; a folder that could not be made shows up as an
        // exception from FileOutputStream.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the top of the 0 to 100 range; PNG is lossless and ignores this
            // value.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Rewrites the file in place with only the EXIF orientation set to rotate 90. The pixels stay
     * as written, so a reader that honours EXIF should show the picture with its width and height
     * swapped.
     */
    static File rotated90(File jpeg) throws Exception {
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return jpeg;
    }

    /** The device's picker answers the request that the activity started. */
    static void pick(Activity activity, Uri picked) {
        // If nothing was started for result, this throws a NullPointerException, because there is
        // no next request to read.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clears the recorded starts, so later checks see only what starts after this pick.
        shadowOf(activity).clearNextStartedActivities();
        // receiveResult looks up the request code of that intent and calls the activity's
        // onActivityResult with RESULT_OK and the picked Uri as data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (x, y) in the view's own coordinates, with down time and event time
        // both now and metaState 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The result tells whether the view or a child took the event; ClipArt, for example,
        // returns false for a DOWN that lands off its picture.
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /**
     * Pointer ids are 0 and 1. When a plain ACTION_POINTER_DOWN or ACTION_POINTER_UP is passed,
     * the action index is 0, so getActionIndex reports the first finger.
     */
    static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // After the coords the arguments are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A device's media index with nothing in it. */
    public static class EmptyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Gives a cursor with the requested columns and no rows, whatever the uri, selection
            // or order.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: an insert gives no Uri, and deletes and updates each report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
