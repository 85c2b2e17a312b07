/*
 * Robolectric tests of the main screen. They cover how it starts, the Free and More store
 * searches, and the permission-then-picker flow that copies the photo and opens the cut screen.
 * They also cover the native ad popup, the Back key's cleanup and exit dialog, and promotions
 * delivered as intent extras. Most tests first let queued work settle and then read the next
 * started activity from the shadow's queue. Promotions are stored under "appPackageNameFromFCM",
 * and the last test confirms that AppInstalledReciever logs and clears that entry.
 */
package com.renmemex.cutpaste;

import static com.renmemex.cutpaste.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apputils.common.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the launch through setup and lets queued work finish, so the ad loading layout has
     * already gone.
     */
    private static MainActivity started() {
        MainActivity activity = launch(null).setup().get();
        idle();
        return activity;
    }

    /**
     * Marks every network as disconnected, so the screen's connectivity check fails from then on.
     */
    private static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsTheMainScreen() {
        // The lifecycle is stepped by hand so the screen can be checked before any queued work has
        // run.
        ActivityController<MainActivity> controller = launch(null).create().start().postCreate(null).resume();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.adLoadingLayout.getVisibility());
        // The loading layout is expected to cover the full screen height.
        assertEquals(activity.screenHeight, activity.adLoadingLayout.getLayoutParams().height);
        assertSame(activity, shadowOf(activity.startButton).getOnClickListener());
        assertSame(activity, shadowOf(activity.freeButton).getOnClickListener());
        assertSame(activity, shadowOf(activity.moreButton).getOnClickListener());

        // Once queued work runs, the loading layout is expected to disappear, and no interstitial
        // should be loaded.
        idle();
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void freeAndMoreOpenMarketSearchesOrToastOffline() {
        MainActivity activity = started();
        activity.freeButton.performClick();
        // Free and More are expected to open store searches for two different publisher names.
        assertEquals("market://search?q=pub:Acme Labs", nextStarted(activity).getDataString());
        activity.moreButton.performClick();
        assertEquals("market://search?q=pub:Jane+Doe", nextStarted(activity).getDataString());

        offline();
        activity.moreButton.performClick();
        // Offline, a tap on More starts nothing and shows a toast instead.
        assertNull(nextStarted(activity));
        assertEquals("Please Check Internet Connection..", toast());
    }

    private static MainActivity pickerOpened() {
        MainActivity activity = started();
        activity.startButton.performClick();
        // The first tap on Start asks for storage permission, with the request code asserted here;
        // the picker opens only after the grant below.
        assertEquals(132, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.storagePermissions);
        // The permission result is delivered directly, since Robolectric does not answer
        // permission requests itself.
        activity.onRequestPermissionsResult(132, MainActivity.storagePermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // peek leaves the picker request in the queue for the pick helper to answer.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertEquals(3111, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        return activity;
    }

    @Test
    public void startPicksAPhotoAndOpensTheCutScreen() throws Exception {
        MainActivity activity = pickerOpened();
        File photo = image("photo.jpg", 40, 30, Color.BLUE, Bitmap.CompressFormat.JPEG);
        pick(activity, Uri.fromFile(photo));

        // The copy is made off the main thread, so the test polls until the cut screen has been
        // started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cut = nextStarted(activity);
        assertEquals(photocutactivity.class.getName(), cut.getComponent().getClassName());
        File copy = new File(cut.getStringExtra("ImagePath"));
        // where Back clears it
        assertEquals(storage("CutPaste/CutPaste Pictures"), copy.getParentFile());
        // The copy must be byte-for-byte identical to the picked file, not re-encoded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void nonImageToastsAndCancelledPickLetsStartPickAgain() throws Exception {
        MainActivity activity = pickerOpened();
        File text = storage("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        pick(activity, Uri.fromFile(text));
        // A file that is not an image only shows the toast and the progress dialog is hidden
        // again.
        waitUntil(() -> "Image format not supported..".equals(toast()));
        assertNull(nextStarted(activity));
        assertFalse(activity.progressDialog.isShowing());

        // The earlier tap is still inside the one-second guard, so time is moved past it first.
        pastStartPending();
        activity.startButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick should start nothing, and Start should work again once the guard has
        // passed.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        pastStartPending();
        activity.startButton.performClick();
        assertEquals(3111, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
    }

    /** Start drops repeat taps for a second. */
    private static void pastStartPending() {
        // 1100 ms is just past the one-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void nativeAdPopupOpensClosesAndBlocksTaps() {
        MainActivity activity = started();
        assertEquals(View.VISIBLE, activity.popupButton.getVisibility());
        activity.popupButton.performClick();
        // Opening the popup is expected to hide its own button.
        assertEquals(View.VISIBLE, activity.popupContainer.getVisibility());
        assertEquals(View.GONE, activity.popupButton.getVisibility());
        View ad = activity.popupContainer.getChildAt(0);
        assertEquals("Placeholder ad", ((TextView) ad.findViewById(R.id.popup_appinstall_headline)).getText());
        assertEquals("Ads are not served in this build.", ((TextView) ad.findViewById(R.id.popup_appinstall_body)).getText());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.popup_appinstall_call_to_action)).getText());

        activity.freeButton.performClick();
        // While the popup is open, other buttons start nothing.
        assertNull(nextStarted(activity));

        ad.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(View.GONE, activity.popupContainer.getVisibility());
        // The popup button comes back only after queued work has run.
        idle();
        assertEquals(View.VISIBLE, activity.popupButton.getVisibility());
        activity.freeButton.performClick();
        assertNotNull(nextStarted(activity));

        activity.popupButton.performClick();
        // Back with the popup open closes the popup without showing the exit dialog or finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.popupContainer.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClearsWorkingFoldersThenOffersToExit() throws Exception {
        MainActivity activity = started();
        File pieces = storage("CutPaste/CutPics");
        File pictures = storage("CutPaste/CutPaste Pictures/old");
        // Files are placed in both working folders to show that Back removes folders that are not
        // empty.
        pieces.mkdirs();
        pictures.mkdirs();
        new FileOutputStream(new File(pieces, "1.png")).close();
        new FileOutputStream(new File(pictures, "2.jpg")).close();

        activity.onBackPressed();
        assertFalse(pieces.exists());
        // The whole CutPaste Pictures folder is expected to go, not just its old subfolder.
        assertFalse(storage("CutPaste/CutPaste Pictures").exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout adWrapper = dialog.findViewById(R.id.layoutContainer_dialog);
        // Online, the exit dialog holds an ad view whose first child reads "Ad".
        assertEquals("Ad", ((TextView) adWrapper.getChildAt(0)).getText());

        // Yes is expected to open the first publisher's search and finish the activity.
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals("market://search?q=pub:Acme Labs", nextStarted(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogOfflineHasNoAdAndNoJustFinishes() {
        MainActivity activity = started();
        offline();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Offline, the ad container in the exit dialog stays empty.
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.layoutContainer_dialog)).getChildCount());
        dialog.findViewById(R.id.btnNo).performClick();
        assertNull(nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the extras a promotion arrives with; the dialog appears only when both values are
     * present.
     */
    private static Bundle promotion(String packageName, String imageUrl) {
        Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_APP_PACKAGE_NAME, packageName);
        extras.putString(Constants.EXTRA_APP_IMAGE_URL, imageUrl);
        return extras;
    }

    /**
     * Reads the same preference key that AppInstalledReciever matches and then removes.
     */
    private static String storedPromotion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
    }

    @Test
    public void promotionAtLaunchShowsItsImageAfterTheInterstitial() throws Exception {
        File banner = image("banner.png", 50, 50, Color.GREEN, Bitmap.CompressFormat.PNG);
        MainActivity activity = launch(promotion("com.example.promoted",
                Uri.fromFile(banner).toString())).setup().get();
        // The promotion dialog is expected only once its close button has become visible.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        assertEquals("com.example.promoted", storedPromotion());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.image);
        // The image width is the screen width minus a tenth of it, using integer division: for
        // example, 1080 - 108 = 972.
        assertEquals(activity.screenWidth - activity.screenWidth / 10, image.getLayoutParams().width);
        assertNotNull(image.getDrawable());

        ShadowLog.clear();
        image.performClick();
        // Tapping the image opens the store details page for the promoted package, closes the
        // dialog and logs a select_content event.
        assertEquals("market://details?id=com.example.promoted", nextStarted(activity).getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(0).msg.startsWith("select_content"));
    }

    @Test
    public void promotionNeedsBothExtrasAndArrivesWhileRunning() {
        // A package name without an image URL shows no dialog and stores nothing.
        MainActivity activity = launch(promotion("com.example.promoted", null)).setup().get();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(storedPromotion());

        // An intent carrying only a message is expected to show that message as a toast.
        activity.onNewIntent(new Intent().putExtra("type", "test type").putExtra("message", "hello"));
        assertEquals("hello", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // A promotion that arrives while the screen is running shows its dialog at once and stores
        // the package name.
        activity.onNewIntent(new Intent().putExtras(promotion("com.example.other", "http://127.0.0.1:9/x.png")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.other", storedPromotion());
        // The close button is expected to appear even though this URL yields no image.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);
    }

    @Test
    public void installOfThePromotedAppIsLoggedOnce() {
        MainActivity activity = launch(null).setup().get();
        activity.onNewIntent(new Intent().putExtras(promotion("com.example.promoted", "http://127.0.0.1:9/x.png")));
        ShadowLog.clear();

        // A different package being added neither logs anything nor clears the stored name.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.unrelated")));
        idle();
        assertEquals("com.example.promoted", storedPromotion());
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).isEmpty());

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted")));
        idle();
        // A matching install clears the stored name, so a second broadcast would log nothing.
        assertNull(storedPromotion());
        String event = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(0).msg;
        assertTrue(event, event.contains("item_id=com.example.promoted") && event.contains("item_name=installed"));
    }
}
