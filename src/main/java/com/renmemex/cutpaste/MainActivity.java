/*
 * Runs the launcher screen of an image cut-and-paste app. onCreate starts a full-screen
 * interstitial behind a loading overlay, and when that ad closes or fails to load, readFcmIntent
 * turns push extras in the launch intent into a promotion dialog. The start button checks storage
 * permissions and opens ImagePicker. Its result goes through onActivityResult into picker.submit,
 * then back through onImagesChosen or onError, and a decodable image path is passed to
 * photocutactivity. A native ad reloads each time its popup is closed and shows a pulsing popup
 * button when ready. Back press deletes two working folders under external storage, and the flags
 * actionBusy, pickerBusy and startPending stop taps from acting twice.
 */
package com.renmemex.cutpaste;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apputils.common.Constants;
import com.apputils.common.StartupHelper;
import com.apputils.common.MediaScanner;
import com.adhelper.core.AdHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.renmemex.cutpaste.fcm.AppInstalledReciever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Main screen. It starts image picking, sets up the interstitial and native ads, shows the pushed
 * app promotion dialog and, on back, clears the working folders before offering to exit. The image
 * list callback onImagesChosen and onError come from ImagePickerCallback.
 */
public class MainActivity extends Activity implements OnClickListener, ImagePickerCallback{
    public ImageView moreButton;
    public ImageView freeButton;
    public ImageView startButton;
    public ImageView popUpImageView;
    public RelativeLayout adLoadingLayout;
    public InterstitialAd interstitialAd;
    public AdRequest adRequest;
    /**
     * Set true in loadNativeAd's load callback and not reset in this class; onClick inflates the
     * ad view into the popup only once this is set.
     */
    public boolean nativeAdLoaded;

    /**
     * Created in onCreate and rebuilt in onActivityResult if null, because submit needs a picker
     * with this activity as its callback.
     */
    public ImagePicker picker;
    /**
     * Carried across activity recreation under the key picker_path by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public String pickerPath;
    /**
     * Holds the original path of the first chosen image; the rest of a multi-image result is
     * ignored.
     */
    public String pickedImagePath;
    /**
     * Passed to MediaScanner.scanFile when a file has no media-store row; refreshed in onCreate
     * and at the start of deleteRecursive.
     */
    public int sdkVersion;
    public ProgressDialog progressDialog;
    /**
     * Set from display.getWidth and then replaced by DisplayMetrics.widthPixels in onCreate; it
     * sizes the promotion image in showFcmDialog.
     */
    public int screenWidth;
    /**
     * Used as the height of the ad loading overlay, so the overlay covers the whole screen while
     * the interstitial loads.
     */
    public int screenHeight;
    /**
     * True while the picker is open, so a second tap cannot launch another picker; cleared when
     * the PICK_IMAGE_DEVICE result comes back.
     */
    public boolean pickerBusy = false;
    public Context context;
    public LinearLayout popupButton;
    public LinearLayout popupContainer;
    public UnifiedNativeAd nativeAd;
    public Animation scaleAnimation;
    /**
     * One-second debounce for the start button: set on the first tap and cleared by a delayed
     * runnable posted on the button.
     */
    public boolean startPending;

    /**
     * Set back to true whenever request CropActivity.CAMERA_REQUEST_CODE returns, whatever the
     * result.
     */
    public boolean ready=true;
    /**
     * True while the native ad popup is open; onClick ignores every button while it is set, and
     * the close icon or back press clears it.
     */
    public boolean actionBusy=false;
    public FirebaseAnalytics analytics;
    public Display display;
    /**
     * Package name and image URL from push extras; the promotion dialog needs both to be non-null
     * before it is shown.
     */
    public String fcmPackageName = null;
    public String fcmUrl = null;
    /**
     * Index 0 is write and index 1 is read; both are requested together with request code 132,
     * which onRequestPermissionsResult matches.
     */
    public static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Registered in onCreate for package-added and package-install broadcasts; onDestroy
     * unregisters it only when it is non-null, which covers an onCreate that returned early.
     */
    public AppInstalledReciever installReceiver = null;

    /**
     * Built in onCreate with the exit-dialog ad unit and used by showExitDialog to fill the
     * dialog's ad container.
     */
    public AdHelper adHelper = null;

    public Typeface typeface;

    /**
     * Called from the interstitial listener when the ad closes or fails, so the promotion dialog
     * appears only after the interstitial phase. The dialog is shown first, and then the package
     * name is stored in shared preferences under appPackageNameFromFCM.
     */
    public void readFcmIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            fcmPackageName = intent.getStringExtra(Constants.EXTRA_APP_PACKAGE_NAME);
            fcmUrl    = intent.getStringExtra(Constants.EXTRA_APP_IMAGE_URL);


            // If either extra is missing, nothing is shown and nothing is stored, so a plain
            // launcher start skips this block.
            if(fcmPackageName != null && fcmUrl != null) {

                showFcmDialog();

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
            }
        }
        Log.d("onCreate","appPackageUrlFromFCM: " + fcmPackageName) ;

    }

    // Recursively releases background callbacks and removes all child views.
    public final void clearViewTree(View view) {
        // CLEAR DRAWABLE CALLBACK
        final Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.setCallback(null);

        // CLEAR CHILD VIEWS IF APPLICABLE
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;

            // Children are cleared while still attached, and removeAllViews runs only after the
            // loop, so the indexes stay stable during the walk.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                clearViewTree(child);
            }

            viewGroup.removeAllViews();
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a
     * given {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // The media view gets a third of the screen height; for example, a 1920-pixel-tall screen
        // gives a 640-pixel media area.
        int sizeAd = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        mediaView.getLayoutParams().height  = (int) (sizeAd / 3f) ;
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // The close icon empties and hides the popup, clears actionBusy and requests a new native
        // ad, so the popup button can come back once that ad loads.
        View imageView = adView.findViewById(R.id.close_ad_popup);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupContainer.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                actionBusy = false;
                loadNativeAd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // An ad without an icon hides the icon view instead of leaving an empty image in the
        // layout.
        if (nativeAd.getIcon() == null) {
           adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the ad object is bound to the
        // finished view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Deletes a directory recursively
     *
     * @param fileOrDirectory file or directory to delete
     */
    public void deleteRecursive(File fileOrDirectory)
    {


        // deleteMediaFile passes sdkVersion to the media scanner, so it is set before any file is
        // handled.
        this.sdkVersion = Build.VERSION.SDK_INT;
        // Children are handled depth first, because File.delete removes a directory only once it
        // is empty; the directory itself is deleted after its contents.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
            {
                deleteRecursive(child);
                deleteMediaFile(child.getPath());
            }

        fileOrDirectory.delete();
        // Removes the media-store row for the path, or rescans it when no row exists, so the
        // gallery stops listing deleted images.
        deleteMediaFile(fileOrDirectory.getPath());
    }
    /**
     * Opens the market URL in the market app
     */
    public void openMarketUrl(String packageURl)
    {


        // Without a connected network, a toast is shown and no intent is fired.
        if (isNetworkAvailable()) {

            // Any failure to start the view intent, such as no app handling the market scheme, is
            // swallowed and the user sees nothing.
            try
            {
                Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(packageURl));
                startActivity(intent);
            }
            catch (Exception e)
            {
            }
        } else {
            Toast.makeText(MainActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Called through picker.submit after a successful pick. It dismisses the progress dialog that
     * onActivityResult opened. An empty list throws in get(0) and ends in the unsupported-format
     * toast.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        progressDialog.dismiss();
        try {
            pickerBusy = false;
            pickedImagePath = list.get(0).getOriginalPath();

            showImage(pickedImagePath);
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "image format not supported", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Both buttons finish the activity; the yes button opens a market search first. isInternet
     * decides whether adHelper fills the ad container. The dialog is cancelable, so back closes
     * only the dialog and the activity stays open.
     */
    public final void showExitDialog(boolean isInternet) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        // Animation and transparent-background setup are wrapped so that a failure here is only
        // logged and the dialog still opens.
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.exit_confirm_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        // set the custom dialog components - text, image and button

        TextView dYes = (TextView)dialog.findViewById(R.id.btnYes);
        // if button is clicked, close the custom dialog
        dYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                openMarketUrl("market://search?q=pub:Acme Labs");
                MainActivity.this.finish();
            }
        });

        TextView dNo = (TextView)dialog.findViewById(R.id.btnNo);
        // if button is clicked, close the custom dialog
        dNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });

        LinearLayout adWrapper =  (LinearLayout) dialog.findViewById(R.id.layoutContainer_dialog);

        if (isInternet) {
            adHelper.showAd(adWrapper);
        }

        dialog.show();

    }
    /**
     * Deletes information about a specific media file
     *
     * @param path path of image that needs to be deleted
     */
    public final void deleteMediaFile(String path)
    {

        String whereClause= Images.Media.DATA + " = ?";
        String[] whereArgs = new String[]
                { path };
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolve = getContentResolver();

        Cursor c = resolve.query(imageUri, new String[]{ BaseColumns._ID }, whereClause, whereArgs,null );
        if (c.moveToFirst())
        {
            // We found the ID, delete the item via the content provider

            long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,id);
            resolve.delete(deleteUri,null,null);
        }
        else
        {
            // File not found in media store DB. But still delete the file
            File file = new File(path);
            file.delete();
            MediaScanner scanner = new MediaScanner();
            scanner.scanFile(context,path,sdkVersion);
        }
        c.close();

    }

    /**
     * Checks if the app needs to run the runtime permission checks
     *
     * @return boolean value representing if we need to perform runtime permission checks
     */
    public final boolean needsRuntimePermission(){

        // Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1 (22), so only
        // those devices need the checks.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; no manager, no network info or any
     * exception counts as offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Checks if a particular permission is available
     *
     * @param permission the permission to check
     * @return boolean value indicating if that permission is available or not;
     * returns true if we don't need runtime permission checks, else returns actual permission status
     */
    public final boolean hasPermission(String permission){

        // checkSelfPermission exists only from API 23, so older devices report every permission as
        // granted, matching their install-time model.
        if(needsRuntimePermission()){

            return checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }





    /**
     * Opens the Media editor and passes it the path of the picked image
     *
     * @param path path of the picked image
     */
    public final void openEditor(String path)
    {



        // The picked path travels to the editor in the ImagePath extra; this activity stays on the
        // back stack beneath it.
        Intent intent = new Intent(this,photocutactivity.class);
        intent.putExtra("ImagePath",path);
        startActivity(intent);

        System.gc();
    }


    /**
     * Opens a full-screen promotion dialog for the pushed package. The later setCancelable(true)
     * wins over the earlier false, so back dismisses it. Its close icon appears once the image
     * load finishes, whether it succeeds or fails.
     */
    public void showFcmDialog() {
        final Dialog showAppDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        showAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAppDialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        showAppDialog.setContentView(R.layout.launch_fcm_dialog);
        showAppDialog.setCancelable(false);
        showAppDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        showAppDialog.setCancelable(true);
        final ImageView ad_close = (ImageView) showAppDialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showAppDialog.dismiss();
            }
        });

        FrameLayout adWrapper = (FrameLayout) showAppDialog.findViewById(R.id.layoutContainer_dialog);
        adWrapper.setVisibility(View.VISIBLE);

        final ImageView image = (ImageView) adWrapper.findViewById(R.id.image);
        // The image is 90 percent of the screen width wide and a full screen width tall; for
        // example, width 1080 gives 1080 - 108 = 972 by 1080 pixels, and Picasso resizes to the
        // same size.
        image.getLayoutParams().width = screenWidth - screenWidth/10;
        image.getLayoutParams().height = screenWidth;
        try {

            // With no URL nothing is loaded, but the click handler below is still attached.
            if (fcmUrl != null) {

                RequestCreator requestCreator = Picasso.get().load(fcmUrl);



                requestCreator.resize((screenWidth - screenWidth/10),screenWidth);
                requestCreator.placeholder(R.drawable.progress_animation);
                requestCreator.error(R.drawable.error);
                // NO_CACHE skips the memory cache lookup and NO_STORE keeps the result out of it,
                // so each dialog fetches the pushed image fresh.
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE});
                requestCreator.into(image ,new Callback() {
                    @Override
                    public void onSuccess() {
                        ad_close.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        ad_close.setVisibility(View.VISIBLE);
                    }
                });
            }



            // A tap opens the promoted package's market page where a market app can take it,
            // closes the dialog and logs SELECT_CONTENT. An analytics failure is only printed and
            // does not undo the navigation.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + fcmPackageName));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    showAppDialog.dismiss();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fcmPackageName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked" );
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch( Exception e) {
            e.printStackTrace();
        }

        showAppDialog.show();

    }


    /**
     * Checks if the image at the given path can be decoded, i.e. has a positive width and height
     * (a failed decode reports -1).
     *
     * @param path Path of the picked image
     * @return boolean value indicating if the image is valid or not
     */
    public final boolean isImageSupported(String path)
    {
        boolean draw = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the header is read, because inJustDecodeBounds allocates no pixels;
        // try-with-resources closes the stream, and an IOException leaves the out sizes unset so
        // the check below returns false.
        try (FileInputStream in = new FileInputStream(path))
        {
            BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (options.outWidth <= 0 || options.outHeight <= 0)
            draw = false;

        return draw;
    }
    /**
     * Each call builds a new loader. On success the ad is stored, its icon is shown on the popup
     * button and the button starts pulsing. On failure the method calls itself again at once, so
     * loading repeats until an ad arrives.
     */
    public final void loadNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        nativeAdLoaded = true;
                        Bitmap iconBitmap = null;

                        try {

                            // A BitmapDrawable icon is used as it is; no icon, or a cast that
                            // throws, falls back to ic_action_ads. An icon with a null drawable
                            // leaves the bitmap null and clears the image.
                            if (unifiedNativeAd.getIcon() != null) {
                                if(unifiedNativeAd.getIcon().getDrawable() != null){
                                    iconBitmap =  ((BitmapDrawable)unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                                }

                            }else{
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);

                            }
                        } catch (Exception ex) {
                            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);

                        }
                        popUpImageView.setImageBitmap(iconBitmap);

                        nativeAd = unifiedNativeAd;
                        popupButton.setVisibility(View.VISIBLE);
                        popupButton.setEnabled(true);
                        popupButton.startAnimation(scaleAnimation);

                    }
                });


        // Video ads start muted, and the options are attached to the builder before build so they
        // apply to this request.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retry loading the native ad.
                loadNativeAd();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Opens the editor for the picked image if its valid or shows a toast indicating invalid image
     *
     * @param path path of the picked image
     */
    public final void showImage(String path)
    {
        if(path != null)
        {

            if(!isImageSupported(path))
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context,"Image format not supported..",Toast.LENGTH_SHORT).show();
                    }
                });



            }
            else
            {

                runOnUiThread(new Runnable() {
                    public void run() {
                        openEditor(path);
                    }
                });



            }
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context,"Image format not supported..",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }



    /**
     * Shows the full-height overlay, then loads the interstitial. onAdLoaded shows it at once, and
     * closing the ad or a failed load both hide the overlay and continue with readFcmIntent.
     * onStop nulls interstitialAd, so a load that completes later fails the null check and is not
     * shown.
     */
    public final void loadInterstitialAd() {
        adLoadingLayout = (RelativeLayout)findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
        layoutParams.height = screenHeight;
        adLoadingLayout.setLayoutParams(layoutParams);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                readFcmIntent();
            }
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoadingLayout.setVisibility(View.GONE);
                readFcmIntent();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try{


                    if(interstitialAd != null && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }



                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

        });

        adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

    }



    /**
     * Initializes a dialog to show the progress of the download
     */
    public final void showDownloadProgress()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }




    //handle results from the image picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Picker.PICK_IMAGE_DEVICE){
            pickerBusy = false;
            if(resultCode == Activity.RESULT_OK) {

                if (picker == null) {
                    picker = new ImagePicker(this);
                    picker.setImagePickerCallback(this);
                }
                // The dialog must exist before the picker call, since the later image or error
                // callback dismisses it.
                showDownloadProgress();
                picker.submit(data);
            }
        }
        if (requestCode == CropActivity.CAMERA_REQUEST_CODE) {
            if(!ready){
                ready=true;
            }


        }
    }

    @Override
    public void onBackPressed() {



        // For example, this resolves to the external storage root followed by /CutPaste/CutPaste
        // Pictures/; the folder is deleted only if it exists.
        String path = Environment.getExternalStorageDirectory() + "/CutPaste/CutPaste Pictures/";


        try {

            File fileOrDirectory = new File(path);
            if (fileOrDirectory.exists()) {
                deleteRecursive(fileOrDirectory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pathCut = Environment.getExternalStorageDirectory() + "/CutPaste/CutPics/";

        try {

            File fileOrDirectoryCut = new File(pathCut);
            if (fileOrDirectoryCut.exists()) {
                deleteRecursive(fileOrDirectoryCut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // popupContainer starts INVISIBLE in onCreate, so only a popup opened from the popup
        // button matches VISIBLE here.
        if (popupContainer.getVisibility() == View.VISIBLE) {
            loadNativeAd();
            popupContainer.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            actionBusy = false;
            return;
        }

        if (adLoadingLayout.getVisibility() == View.GONE)  {
            showExitDialog(adHelper.isInternetOn());
        } else {
            adLoadingLayout.setVisibility(View.GONE);
        }


    }


    /**
     * {@inheritDoc}
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(actionBusy){
            return;
        }

        switch(id)
        {
            // Stops the pulse and hides the button so it cannot be tapped again. The ad view is
            // inflated only if an ad has loaded; otherwise the container is shown empty until back
            // or close.
            case R.id.popupButton:
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();
                popupButton.setVisibility(View.GONE);
                popupButton.setEnabled(false);

                popupContainer.setVisibility(View.VISIBLE);

                actionBusy = true;
                if (popupContainer.getVisibility() == View.VISIBLE && nativeAdLoaded) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAd(nativeAd, adView);
                    popupContainer.removeAllViews();
                    popupContainer.addView(adView);
                }
                break;



            // A second tap within 1000 ms returns here. On API 23 and above, a missing permission
            // triggers a request with code 132 and the pick continues in
            // onRequestPermissionsResult. Older devices go straight to pickImage.
            case R.id.start:
                if(startPending)return;
                startPending=true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPending = false;
                    }
                }, 1000);

                if (needsRuntimePermission()) {

                    if (! hasPermission(storagePermissions[0]) ||
                            ! hasPermission(storagePermissions[1]) ) {


                        requestPermissions(storagePermissions, 132);

                        return;
                    }

                    if (pickerBusy) {
                        return;
                    }

                    pickerBusy = true;
                }
                picker.pickImage();
                break;
            case R.id.pic_dialog_yes:
                openMarketUrl("market://search?q=pub:Acme Labs");
                // falls through to finish the activity
            case R.id.pic_dialog_no:
                finish();
                break;
            case R.id.btnFree:

                openMarketUrl("market://search?q=pub:Acme Labs");

                break;
            case R.id.btnMore:
                openMarketUrl("market://search?q=pub:Jane+Doe");
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        context = this;
        adHelper = new AdHelper(context, "YOUR_EXIT_DIALOG_AD_UNIT_ID");
        adLoadingLayout =  (RelativeLayout) findViewById(R.id.ad_loading_layout);
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        analytics = FirebaseAnalytics.getInstance(this);
        loadInterstitialAd();
        // A launcher MAIN intent arriving on top of an existing task finishes this new instance,
        // so the screen already open is shown instead of a second copy.
        if (! isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();

            if(intent
                    .hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null
                    && action.equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }
        }
        picker = new ImagePicker(this);
        picker.shouldGenerateThumbnails(false);
        picker.shouldGenerateMetadata(false);
        picker.setImagePickerCallback(this);

        this.sdkVersion = Build.VERSION.SDK_INT;


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Replaces the earlier width from display.getWidth with the DisplayMetrics width.
        screenWidth = metrics.widthPixels;

        Typeface.createFromAsset(getAssets(), Constants.APP_FONT);
        moreButton = (ImageView)findViewById(R.id.btnMore);
        freeButton  = (ImageView)findViewById(R.id.btnFree);
        startButton = (ImageView)findViewById(R.id.start);



        moreButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);


        StartupHelper startupHelper = new StartupHelper(context);
        startupHelper.start();



        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        popupButton = (LinearLayout) findViewById(R.id.popupButton);
        popupContainer = (LinearLayout) this.findViewById(
                R.id.layoutContainer);

        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        popUpImageView = (ImageView)findViewById(R.id.popUpImageView);
        // The popup icon is a square whose side is 80 percent of the free drawable's width; for
        // example, a 200-pixel-wide drawable gives 200 - 40 = 160 by 160 pixels.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.free);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width =originalBitmap.getWidth() - originalBitmap.getWidth()/5 ;

        params.height = originalBitmap.getWidth() - originalBitmap.getWidth()/5;

        popUpImageView.setLayoutParams(params);

        popupContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // Infinite repeat keeps the button pulsing until onClick cancels the animation.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();

        installReceiver = new AppInstalledReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        // The package data scheme is required for package broadcasts, whose data URI carries the
        // package name.
        intentFilter.addDataScheme("package");
        registerReceiver(installReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unregister the receiver and release the view tree.
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }

            clearViewTree((findViewById(R.id.RelativeLayout1)));

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String message) {
        progressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            if(bundle.containsKey("type")
                    && bundle.getString("type").equals("test type")) {

                Toast.makeText(this,bundle.getString("message") ,Toast.LENGTH_SHORT).show();

             }

            fcmPackageName = intent.getStringExtra(Constants.EXTRA_APP_PACKAGE_NAME);
            fcmUrl    = intent.getStringExtra(Constants.EXTRA_APP_IMAGE_URL);
            Log.d("onNewIntent","appPackageNameFromFCM: " + fcmPackageName) ;
            if(fcmPackageName != null && fcmUrl != null) {

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
                showFcmDialog();

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if(requestCode == 132){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (pickerBusy) {
                    return;
                }

                pickerBusy = true;
                picker.pickImage();
            }


        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {


        // The saved path is restored before super so it is set before the framework restores the
        // views.
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");

        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Written before super so the path lands in the same bundle the framework saves.
        outState.putString("picker_path", pickerPath);


        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStop() {
        super.onStop();

        try {

            // Make Ad loading layout gone
            adLoadingLayout.setVisibility(View.GONE);

            // Null the interstitial object.
            interstitialAd = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
