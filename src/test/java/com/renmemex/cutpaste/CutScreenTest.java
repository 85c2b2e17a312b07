/*
 * Robolectric tests of the cut screen, driven the way a user would drive it. The screen is opened
 * with a photo path, a triangle is traced on cropView, and Cut is pressed; the feather dialog is
 * answered, and then the saved piece is checked. The piece's size, colour and alpha at chosen
 * points are checked against the triangle's geometry. The tests also cover a cut with no area,
 * Reset, EXIF rotation, and the ad popup blocking touches.
 */
package com.renmemex.cutpaste;

import static com.renmemex.cutpaste.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutScreenTest {

    /** Started as the main screen starts it, with the picked photo's path. */
    private static photocutactivity cutScreen(File photo) {
        // setup() runs the activity through create, start and resume before the queued work is
        // settled.
        photocutactivity activity = Robolectric.buildActivity(photocutactivity.class,
                new Intent().putExtra("ImagePath", photo.getPath())).setup().get();
        idle();
        return activity;
    }

    /** A finger draws a right triangle with its corner at (40, 40) and sides of 80, and lifts. */
    private static void drawTriangle(View view) {
        // These points are in view coordinates. The bounding box of the triangle is 40..120 on
        // both axes, and its long side lies on x + y = 160.
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        touch(view, MotionEvent.ACTION_MOVE, 120, 40);
        touch(view, MotionEvent.ACTION_MOVE, 40, 120);
        touch(view, MotionEvent.ACTION_UP, 40, 120);
    }

    /** Cut, then the dialog's answer; returns the saved piece once the paste screen has opened with it. */
    private static Bitmap cut(photocutactivity activity, String answer) {
        activity.findViewById(R.id.crop_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "Yes" text is on the button with the pic_dialog_no id and "No" on pic_dialog_yes, so
        // the id is chosen crosswise; the text check below keeps that pairing honest.
        TextView button = dialog.findViewById(answer.equals("Yes") ? R.id.pic_dialog_no : R.id.pic_dialog_yes);
        assertEquals(answer, button.getText());
        button.performClick();
        // The piece is saved and the paste screen started off the main thread, so the test polls
        // for the start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent paste = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), paste.getComponent().getClassName());
        File saved = storage("CutPaste/CutPics/CropedImage.png");
        assertEquals(saved.getPath(), paste.getData().getPath());
        // The cut view is expected to be reset after each cut, which is what lets the next
        // drawTriangle start from nothing.
        assertFalse(activity.cropView.isAreaSelected());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void cutAShapePlainOrFeatheredAndOpenThePasteScreen() throws Exception {
        photocutactivity activity = cutScreen(image("photo.png", 200, 100, Color.BLUE, Bitmap.CompressFormat.PNG));
        // A 200 x 100 photo is expected to be shown at 320 x 160, so the triangle's coordinates
        // refer to that enlarged image.
        assertEquals(320, activity.cropView.getWidth());
        assertEquals(160, activity.cropView.getHeight());

        drawTriangle(activity.cropView);
        Bitmap plain = cut(activity, "No");
        // The piece is the triangle's bounding box, 120 - 40 = 80 on each side.
        assertEquals(80, plain.getWidth());
        assertEquals(80, plain.getHeight());
        // Piece point (10, 10) is view point (50, 50), where x + y = 100 is inside the triangle.
        assertEquals(Color.BLUE, plain.getPixel(10, 10));
        // Piece point (75, 75) is view point (115, 115), where x + y = 230 is past the long side
        // and so outside.
        assertEquals(0, Color.alpha(plain.getPixel(75, 75)));

        drawTriangle(activity.cropView);
        Bitmap feathered = cut(activity, "Yes");
        // Piece point (40, 40) is view point (80, 80), which lies exactly on the long side, where
        // the feather gives partial alpha.
        int edge = Color.alpha(feathered.getPixel(40, 40));
        assertTrue("edge alpha " + edge, edge > 30 && edge < 225);
        assertEquals(0, Color.alpha(feathered.getPixel(75, 75)));
        // The opaque alpha bits are forced on so that only the colour is compared, whatever alpha
        // the feather left.
        assertEquals(Color.BLUE, feathered.getPixel(10, 10) | 0xFF000000);
    }

    @Test
    public void cutWithoutAnAreaToastsAndResetClearsTheShape() throws Exception {
        photocutactivity activity = cutScreen(image("photo.png", 200, 100, Color.BLUE, Bitmap.CompressFormat.PNG));
        View cut = activity.findViewById(R.id.crop_ok);

        // A tap gives one point and an area of 0, so the cut must be refused.
        touch(activity.cropView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity.cropView, MotionEvent.ACTION_UP, 50, 50);
        cut.performClick();
        assertEquals("Please select a specific area to crop.", toast());

        drawTriangle(activity.cropView);
        activity.findViewById(R.id.crop_reset).performClick();
        // Earlier toasts are cleared so the next check sees only the toast from this cut.
        ShadowToast.reset();
        cut.performClick();
        assertEquals("Please select a specific area to crop.", toast());
        assertNull(ShadowDialog.getLatestDialog());
        // After Reset there is no shape, so the view itself returns null.
        assertNull(activity.cropView.getcropedimage());
        idle();
        assertFalse(storage("CutPaste/CutPics/CropedImage.png").exists());
    }

    @Test
    public void photoTurnedByExifIsShownUpright() throws Exception {
        // The enlarged 320 x 160 size is expected with width and height swapped, because the EXIF
        // rotation is applied before display.
        photocutactivity activity = cutScreen(rotated90(image("turned.jpg", 200, 100, Color.RED, Bitmap.CompressFormat.JPEG)));
        assertEquals(160, activity.sourceBitmap.getWidth());
        assertEquals(320, activity.sourceBitmap.getHeight());
    }

    @Test
    public void adPopupOpensWithTheAdAndTheCutViewIgnoresTouchesUntilItCloses() throws Exception {
        photocutactivity activity = cutScreen(image("photo.png", 200, 100, Color.BLUE, Bitmap.CompressFormat.PNG));
        assertEquals(View.VISIBLE, activity.popupButton.getVisibility());
        activity.popupButton.performClick();
        assertEquals("Placeholder ad", ((TextView) activity.adContainer.findViewById(R.id.popup_appinstall_headline)).getText());
        drawTriangle(activity.cropView);
        // Touches are ignored while the popup is open, so the triangle leaves no closed shape
        // behind.
        assertFalse(activity.cropView.isAreaSelected());

        activity.adContainer.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        drawTriangle(activity.cropView);
        assertTrue(activity.cropView.isAreaSelected());
        idle();
        // The popup button comes back only after queued work has run, which is why idle() comes
        // first.
        assertEquals(View.VISIBLE, activity.popupButton.getVisibility());

        activity.popupButton.performClick();
        // Back with the popup open should close the popup rather than leave the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
