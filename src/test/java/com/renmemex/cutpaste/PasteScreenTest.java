/*
 * Robolectric tests of the paste screen, which is opened with a saved red 60 x 40 piece. They
 * drag, pinch and turn the piece, and choose themed or gallery backgrounds. They also paste saved
 * pieces, save the composite and share it, block input with the ad popup, and store the
 * promoted-apps list fetched from a local HTTP server. Pixels are checked by rendering views into
 * bitmaps. A cyan pixel is taken as the mark of a selected piece.
 */
package com.renmemex.cutpaste;

import static com.renmemex.cutpaste.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PasteScreenTest {

    /** Started as the cut screen starts it, with the saved piece, a red 60 x 40 picture. */
    private static CropActivity pasteScreen() throws Exception {
        File piece = image("CropedImage.png", 60, 40, Color.RED, Bitmap.CompressFormat.PNG);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent().setData(Uri.fromFile(piece))).setup().get();
        idle();
        return activity;
    }

    /**
     * Renders the view into a bitmap of its own size, so pixel positions are in the view's
     * coordinates.
     */
    private static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Scans every pixel for exact cyan, taken as the selection frame being drawn.
     */
    private static boolean hasFrame(View piece) {
        Bitmap shot = shot(piece);
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) == Color.CYAN) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void chooseTheme(CropActivity activity, int position) {
        activity.background_btn.performClick();
        assertEquals(View.VISIBLE, activity.bg_gallery.getVisibility());
        // Position 0 of the 28 entries opens the photo picker; the other positions are built-in
        // themes.
        assertEquals(28, activity.bg_gallery.getAdapter().getCount());
        activity.bg_gallery.performItemClick(null, position, position);
        idle();
    }

    private static Bitmap background(CropActivity activity) {
        return ((BitmapDrawable) activity.iv_bgimage.getDrawable()).getBitmap();
    }

    private static int twoFingerAction(int action) {
        // Puts pointer index 1 into the action bits, so the POINTER_DOWN or POINTER_UP refers to
        // the second finger.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void thePieceIsDraggedScaledTurnedAndDeselectedByATapOnTheBackground() throws Exception {
        CropActivity activity = pasteScreen();
        ClipArt piece = activity.clipArt;
        assertSame(activity.croppedLayout, piece.getParent());
        // The piece starts at the top-left, so its centre is (30, 20).
        assertEquals(Color.RED, shot(piece).getPixel(30, 20));
        ViewGroup layout = activity.croppedLayout;

        touch(layout, MotionEvent.ACTION_DOWN, 30, 20);
        // Dragging by (100, 100) moves the centre to (130, 120).
        touch(layout, MotionEvent.ACTION_MOVE, 130, 120);
        touch(layout, MotionEvent.ACTION_UP, 130, 120);
        assertEquals(Color.RED, shot(piece).getPixel(130, 120));
        assertNotEquals(Color.RED, shot(piece).getPixel(30, 20));

        // fingers 40 apart on the piece spread to 80, then turn a quarter round its middle (130, 120)
        touch(layout, MotionEvent.ACTION_DOWN, 110, 120);
        twoFingers(layout, twoFingerAction(MotionEvent.ACTION_POINTER_DOWN), 110, 120, 150, 120);
        twoFingers(layout, MotionEvent.ACTION_MOVE, 90, 120, 170, 120);
        // The fingers go from horizontal to vertical, a quarter turn. The piece is scaled twice to
        // 120 x 80 and then turned, so it covers x 90..170 and y 60..180.
        twoFingers(layout, MotionEvent.ACTION_MOVE, 130, 80, 130, 160);
        twoFingers(layout, twoFingerAction(MotionEvent.ACTION_POINTER_UP), 130, 80, 130, 160);
        touch(layout, MotionEvent.ACTION_UP, 130, 80);
        Bitmap moved = shot(piece);
        // Both (130, 175) and (130, 65) fall inside the turned span of 60..180, while x = 75 falls
        // left of 90.
        assertEquals(Color.RED, moved.getPixel(130, 175));
        assertEquals(Color.RED, moved.getPixel(130, 65));
        assertNotEquals(Color.RED, moved.getPixel(75, 120));
        assertTrue(hasFrame(piece));

        // A tap away from the piece is expected to remove its selection frame.
        touch(layout, MotionEvent.ACTION_DOWN, 300, 10);
        touch(layout, MotionEvent.ACTION_UP, 300, 10);
        idle();
        assertFalse(hasFrame(piece));
    }

    @Test
    public void pasteNeedsABackgroundThenAddsASavedPiece() throws Exception {
        // A green 400 x 400 piece is saved before the screen opens, so the paste gallery has
        // something to list.
        image("CutPaste/CutPics/1.png", 400, 400, Color.GREEN, Bitmap.CompressFormat.PNG);
        CropActivity activity = pasteScreen();
        activity.paste_btn.performClick();
        // Paste is refused until a background is set, and the gallery stays hidden.
        assertEquals("Add background first ", toast());
        assertNotEquals(View.VISIBLE, activity.cut_gallery.getVisibility());

        chooseTheme(activity, 3);
        // The background is expected to be the theme drawable, compared at one pixel.
        int themeColor = BitmapFactory.decodeResource(activity.getResources(), R.drawable.themes3).getPixel(0, 0);
        assertEquals(themeColor, background(activity).getPixel(100, 100));
        assertEquals(activity.screenWidth, activity.croppedLayout.getLayoutParams().width);

        activity.paste_btn.performClick();
        assertEquals(View.VISIBLE, activity.cut_gallery.getVisibility());
        assertEquals(1, activity.cut_gallery.getAdapter().getCount());
        // Choosing a saved piece is expected to add it as the last child and make it the current
        // clipArt.
        activity.cut_gallery.performItemClick(null, 0, 0);
        idle();
        View pasted = activity.croppedLayout.getChildAt(activity.croppedLayout.getChildCount() - 1);
        assertNotSame(activity.clipArt, activity.croppedLayout.getChildAt(1));
        assertSame(activity.clipArt, pasted);
        // The pasted piece is expected to be green at (195, 195) but not at (205, 205).
        assertEquals(Color.GREEN, shot(pasted).getPixel(195, 195));
        assertNotEquals(Color.GREEN, shot(pasted).getPixel(205, 205));
    }

    @Test
    public void pasteWithNoSavedPiecesToasts() throws Exception {
        CropActivity activity = pasteScreen();
        chooseTheme(activity, 1);
        activity.paste_btn.performClick();
        assertEquals("No cut parts to paste", toast());
        // the incoming piece is saved where the next start reads saved pieces
        assertTrue(storage("CutPaste/CutPics").list()[0].matches("\\d+\\.png"));
    }

    @Test
    public void galleryPhotoBecomesTheUprightFittedBackground() throws Exception {
        CropActivity activity = pasteScreen();
        // as the main screen's Start left them
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.storagePermissions);
        chooseTheme(activity, 0);
        // Position 0 launches the picker with the request code asserted here.
        assertEquals(3111, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        pick(activity, Uri.fromFile(rotated90(image("turned.jpg", 200, 100, Color.RED, Bitmap.CompressFormat.JPEG))));
        waitUntil(() -> activity.isBgSet);
        // A 200 x 100 photo turned by EXIF becomes 100 x 200; fitted to the screen width as
        // height, it is half as wide.
        assertEquals(activity.screenWidth / 2, background(activity).getWidth());
        assertEquals(activity.screenWidth, background(activity).getHeight());

        File text = storage("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // Picking a file that is not an image ends with a toast and the progress dialog hidden
        // again.
        activity.bg_gallery.performItemClick(null, 0, 0);
        pick(activity, Uri.fromFile(text));
        waitUntil(() -> "image path not found..".equals(toast()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void backClosesAPasteScreenWhosePieceFailedToDecode() throws Exception {
        // An empty file cannot be decoded, yet Back must still close the screen.
        File empty = storage("CutPaste/CutPics/CropedImage.png");
        empty.getParentFile().mkdirs();
        Files.write(empty.toPath(), new byte[0]);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent().setData(Uri.fromFile(empty))).setup().get();
        assertEquals("Image format not supported", toast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneSavesTheCompositeAndTheShareScreenSendsIt() throws Exception {
        CropActivity activity = pasteScreen();
        activity.done_btn.performClick();
        // Done without a background shows a toast and saves nothing.
        assertEquals("Add background to paste", toast());
        assertFalse(storage("CutPaste/CutPaste").exists());

        chooseTheme(activity, 1);
        // Touching the piece selects it, so its frame is drawn on screen.
        touch(activity.croppedLayout, MotionEvent.ACTION_DOWN, 30, 20);
        assertTrue(hasFrame(activity.clipArt));
        activity.done_btn.performClick();
        Intent shareIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), shareIntent.getComponent().getClassName());
        File saved = new File(shareIntent.getData().getPath());
        assertEquals(storage("CutPaste/CutPaste"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        Bitmap composite = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(activity.screenWidth, composite.getWidth());
        // (30, 1) sits on the piece's top edge, where a frame would show; expecting red means the
        // frame is left out of the composite.
        int pieceTop = composite.getPixel(30, 1);
        assertTrue(Color.red(pieceTop) > 200 && Color.green(pieceTop) < 60);
        int themeColor = BitmapFactory.decodeResource(activity.getResources(), R.drawable.themes1).getPixel(0, 0);
        // The composite is saved as JPEG, so the theme colour is compared with a tolerance of 8.
        assertEquals(Color.red(themeColor), Color.red(composite.getPixel(200, 200)), 8);

        // The share screen is started with the same intent that Done sent, as the system would
        // start it.
        Photoshare share = Robolectric.buildActivity(Photoshare.class, shareIntent).setup().get();
        ViewGroup content = share.findViewById(android.R.id.content);
        TextView shareButton = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Share", shareButton.getText());
        shareButton.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("CutPaste", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is expected to be the saved file's URI, sent as JPEG.
        assertEquals(shareIntent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(activity.interstitialAd.isLoaded());
        share.onBackPressed();
        assertTrue(share.isFinishing());
        shadowOf(activity).receiveResult(shareIntent, Activity.RESULT_CANCELED, null);
        // After returning from the share screen, the interstitial is expected to be no longer
        // loaded.
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void adPopupBlocksTheButtonsAndPiecesUntilItCloses() throws Exception {
        CropActivity activity = pasteScreen();
        assertEquals(View.VISIBLE, activity.popupButton.getVisibility());
        activity.popupButton.performClick();
        assertEquals("Placeholder ad", ((TextView) activity.adContainer.findViewById(R.id.popup_appinstall_headline)).getText());
        activity.done_btn.performClick();
        assertNull(toast());
        // While the popup is open, the piece declines touches, so touch returns false.
        assertFalse(touch(activity.clipArt, MotionEvent.ACTION_DOWN, 30, 20));

        activity.adContainer.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertTrue(touch(activity.clipArt, MotionEvent.ACTION_DOWN, 30, 20));
        idle();
        activity.popupButton.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void promotedAppsListIsStoredWhenTheServerAnswers() throws Exception {
        byte[] list = Files.readAllBytes(new File("stubs/server/apps.json").toPath());
        // Port 0 lets the system choose a free port, which is then put into the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.start();
        // The c.f.a.l property points the fetch at this server for the rest of the test.
        System.setProperty(c.f.a.l.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            CropActivity activity = pasteScreen();
            // The stored value is expected to be just the "apps" element of the served JSON.
            waitUntil(() -> activity.getSharedPreferences("user", 0).getString("json_stringphotoapp", null) != null);
            assertEquals(new JsonParser().parse(new String(list)).getAsJsonObject().get("apps"),
                    new JsonParser().parse(activity.getSharedPreferences("user", 0).getString("json_stringphotoapp", null)));

            server.stop(0);
            // With the server stopped, the earlier stored value must survive a failed fetch.
            activity.getSharedPreferences("user", 0).edit().putString("json_stringphotoapp", "earlier").commit();
            CropActivity again = pasteScreen();
            // The wait gives the failing request time to finish before the check.
            Thread.sleep(1000);
            idle();
            assertEquals("earlier", again.getSharedPreferences("user", 0).getString("json_stringphotoapp", null));
        } finally {
            // The server is stopped and the property cleared even when an assertion fails, so
            // later tests are unaffected.
            server.stop(0);
            System.clearProperty(c.f.a.l.BASE_URL_PROPERTY);
        }
    }
}
