/*
 * Decodes the image file named by the launching intent, draws it into a same-sized blank bitmap,
 * adds that bitmap as the first movable piece on croppedLayout and saves it as a PNG in the
 * CutPaste/CutPics folder. A background comes either from a bundled drawable chosen in bg_gallery
 * or from a photo picked through ImagePicker. A picked photo goes through onImagesChosen,
 * loadBackground and displayBackground, where it is EXIF-rotated, sized and shown in iv_bgimage.
 * Pieces saved earlier are listed by loadCutFiles, offered in cut_gallery and added as further
 * ClipArt views. Done captures rl's drawing cache, writes it as a JPEG and opens Photoshare, whose
 * result shows the interstitial. popup_flag is shared state: while the native ad popup is open,
 * each editing handler registered in onCreate, except the popup button's own, returns early.
 */
package com.renmemex.cutpaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import c.f.a.c_2;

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
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen. The cut piece arrives as the intent data and becomes a movable ClipArt over a
 * background picked from the theme strip or the device gallery. The composite is then saved and
 * handed to Photoshare. onImagesChosen and onError are the picker callbacks it overrides.
 */
public class CropActivity extends Activity implements ImagePickerCallback {


    /**
     * Holds the inflated native ad view; whether it is VISIBLE is what onBackPressed checks to
     * decide if Back only closes the popup.
     */
    public LinearLayout adContainer;
    public UnifiedNativeAd nativeAd;
    /**
     * Set true when a native ad loads and not cleared in this class, so after the first load a
     * popup click shows whichever nativeAd arrived last.
     */
    public boolean adLoaded;
    public LinearLayout popupButton;
    public ImageView popupImage;
    public AdRequest adRequest;
    public InterstitialAd interstitialAd;
    public Context context;
    public Animation scaleAnimation;
    public Button background_btn, paste_btn, done_btn;
    /**
     * Set to screenWidth in onCreate. Theme backgrounds are scaled towards it on both sides, and a
     * picked photo has its longer side fitted to it.
     */
    public int max_scale_bitmap_widht_height_bg_bitmap;
    /**
     * Target size written by computeScaleSize and read by getScaledRotatedBitmap, so the first
     * must run before the second for the same path.
     */
    public int scaled_bitmap_height, scaled_bitmap_width;
    public Gallery cut_gallery, bg_gallery;
    /**
     * sourceBitmap is the decoded intent image, bitmapToWorkWith is a mutable copy of it, and
     * resultBitmap is a blank bitmap of the same size that onCreate draws the source onto;
     * onDestroy recycles all three.
     */
    public Bitmap bitmapToWorkWith, sourceBitmap, resultBitmap;
    /**
     * Gates the gallery entry at position 0 of the theme strip; it starts true and a camera
     * request result sets it back to true.
     */
    public Boolean isbgReady = true;
    public ImageView iv_bgimage;
    public ProgressDialog progressDialog;
    /**
     * Counter for ClipArt view ids; addClipArt assigns the current value and then increments it,
     * so ids start at 0.
     */
    public int id;
    public ThemeAdapter themeAdapter;
    public CutPieceAdapter cutPieceAdapter;
    /**
     * Set once a theme or a picked photo is shown; the paste and done buttons only show a toast
     * until it is true.
     */
    public boolean isBgSet = false;
    /**
     * Thumbnails for bg_gallery, 28 entries. Index 0 is the gallery button, and index n from 1 to
     * 27 pairs with images[n], the full-size drawable that getTheamBitmap decodes.
     */
    public int themeIds[] = new int[]{
            R.drawable.gallery_but,R.drawable.themes1, R.drawable.themes2, R.drawable.themes3,
            R.drawable.themes4, R.drawable.themes5, R.drawable.themes6,
            R.drawable.themes7, R.drawable.themes8, R.drawable.themes9,
            R.drawable.themes10, R.drawable.themes11, R.drawable.themes12,
            R.drawable.themes13, R.drawable.themes14, R.drawable.themes15,
            R.drawable.themes16, R.drawable.themes17, R.drawable.themes18,
            R.drawable.themes19, R.drawable.themes20, R.drawable.themes21,
            R.drawable.themes22, R.drawable.themes23, R.drawable.themes24,
            R.drawable.themes25, R.drawable.themes26, R.drawable.themes27

    };
    /**
     * Parallel to themeIds by index. Entry 0 is not decoded by the strip, because position 0 opens
     * the picker instead.
     */
    public int[] images = new int[]{
            R.drawable.ic_launcher, R.drawable.theam_big1, R.drawable.theam_big2,
            R.drawable.theam_big3, R.drawable.theam_big4, R.drawable.theam_big5,
            R.drawable.theam_big6, R.drawable.theam_big7, R.drawable.theam_big8,
            R.drawable.theam_big9, R.drawable.theam_big10, R.drawable.theam_big11,
            R.drawable.theam_big12, R.drawable.theam_big13, R.drawable.theam_big14,
            R.drawable.theam_big15, R.drawable.theam_big16, R.drawable.theam_big17,
            R.drawable.theam_big18, R.drawable.theam_big19, R.drawable.theam_big20,
            R.drawable.theam_big21, R.drawable.theam_big22, R.drawable.theam_big23,
            R.drawable.theam_big24, R.drawable.theam_big25, R.drawable.theam_big26,
            R.drawable.theam_big27

    };

    /**
     * Points at the most recently added piece, or at the placeholder built in onCreate; the ad
     * popup code calls only this one, not the other pieces.
     */
    public ClipArt clipArt;
    public Uri imageUri;
    /**
     * True while the native ad popup is open.
     */
    public boolean popup_flag = false;

    public ImagePicker imagePicker;
    public String mediaPath;
    /**
     * List from the last successful remote fetch; the same list is also stored as JSON in
     * preferences.
     */
    public List<c_2> apps;

    public RelativeLayout rl;
    /**
     * Only compared in onActivityResult, where a match resets isbgReady whatever the result code.
     */
    static final int CAMERA_REQUEST_CODE = 291;


    /**
     * Decodes images[i] and scales it with a matrix. The matrix uses the width after repeated
     * halving, but it is applied to the full decoded bitmap, so both sides end up as a power of
     * two times the max. Example with max 720: a 1000x800 drawable needs no halving and becomes
     * 720x720. A 2000x1000 drawable halves once to 1000x500, giving factors 0.72 and 1.44, so the
     * output is 1440x1440.
     */
    public final Bitmap getTheamBitmap(int i) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), images[i]);
        int actualWidth = bm.getWidth();
        int actualHeight = bm.getHeight();

        while (actualWidth / 2 > max_scale_bitmap_widht_height_bg_bitmap) {
            actualWidth /= 2;
            actualHeight /= 2;
        }

        Matrix sm = new Matrix();
        sm.postScale((float) max_scale_bitmap_widht_height_bg_bitmap
                        / (float) actualWidth,
                (float) max_scale_bitmap_widht_height_bg_bitmap
                        / (float) actualHeight);

        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), sm, true);
        return bm;

    }

    /**
     * Same halving-and-scale scheme as getTheamBitmap with a w by h target. Example with 200 by
     * 200: 900x600 halves to 450x300 and then to 225x150. The factors 0.889 and 1.333 are applied
     * to the full 900x600, giving 800x800. While the popup is open, it also calls a() on the
     * current clipArt before returning.
     */
    public final Bitmap getScaledBitmap(Bitmap src, int w, int h) {

        Bitmap bm = src;
        int actualWidth = bm.getWidth();
        int actualHeight = bm.getHeight();
        while (actualWidth / 2 > w) {
            actualWidth /= 2;
            actualHeight /= 2;
        }

        Matrix sm = new Matrix();
        sm.postScale((float) w / (float) actualWidth,
                (float) h / (float) actualHeight);

        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), sm, true);
        if (popup_flag) {
            clipArt.a();
        }
        return bm;
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, and the second decodes at a
     * power-of-two sample size and then scales to scaled_bitmap_width by scaled_bitmap_height.
     * Example: a 4000x3000 photo with a 1080x810 target halves once (sampleSize 2), decodes as
     * 2000x1500, and scales by 0.54 on both axes to 1080x810.
     */
    public final Bitmap getScaledRotatedBitmap(String imagePath, float angle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap b = null;
        try {
            int sampleSize = 1;
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(imagePath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            int targetWidth = scaled_bitmap_width;
            int targetHeight = scaled_bitmap_height;

            // halve the sample size until the image is close to the target width
            while (actualWidth / 2 > targetWidth) {
                actualWidth /= 2;
                actualHeight /= 2;
                sampleSize *= 2;
            }

            // The pixel pass decodes at 1/sampleSize, so the bitmap is about actualWidth by
            // actualHeight. The matrix then scales by at least 0.5, or upscales when the image is
            // smaller than the target.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inScaled = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream in = new FileInputStream(imagePath)) {
                b = BitmapFactory.decodeStream(in, null, options);
            }

            Matrix sm = new Matrix();
            sm.postScale((float) targetWidth / (float) actualWidth,
                    (float) targetHeight / (float) actualHeight);
            // Rotation is applied after scaling, so 90 or 270 degrees swaps the output sides, for
            // example 1080x810 becomes 810x1080.
            sm.postRotate(angle);

            // A decode that returns null leaves b null, so this call throws NullPointerException.
            // The IOException catch below doesn't handle that; displayBackground's catch does.
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), sm, true);
        } catch (IOException e) {

            // A file that cannot be opened or read gives the caller null.
            return null;
        }
        return b;
    }


    /**
     * Starts an asynchronous Retrofit call obtained from c.f.a.l. On a successful response, the
     * body's a() list replaces apps and is written by Gson into the "user" preferences under
     * json_stringphotoapp. A non-successful response or a failure leaves both apps and the stored
     * JSON unchanged.
     */
    public final void fetchRemoteItems() {
        c.f.a.l.a().b().enqueue(new Callback<c.f.a.d_2>() {

            @Override
            public void onResponse(Call<c.f.a.d_2> call, Response<c.f.a.d_2> response) {

                if (response.isSuccessful()) {
                    c.f.a.d_2 doc = response.body();
                    apps = doc.a();
                    Gson gson = new Gson();
                    String json = gson.toJson(apps);

                    SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefs_editor = prefs.edit();
                    prefs_editor.putString("json_stringphotoapp", json);
                    // commit writes synchronously and its boolean result is ignored.
                    prefs_editor.commit();

                }
            }

            @Override
            public void onFailure(Call<c.f.a.d_2> call, Throwable t) {


            }
        });

    }

    /**
     * Deletes MediaStore Files rows whose DATA column equals the file's canonical path. If
     * canonicalisation throws, the absolute path is used instead.
     */
    @SuppressLint("NewApi")
    public void removeMediaEntry(ContentResolver cr, File file) {

        String canonical_path;
        try {
            canonical_path = file.getCanonicalPath();
        } catch (IOException e) {

            canonical_path = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        final String whereClause = MediaStore.Files.FileColumns.DATA + "=?";
        final int numDeleted = cr.delete(uri, whereClause, new String[]{canonical_path});
        // Retries with the absolute path only when nothing matched and the two spellings differ,
        // for example when a symlinked storage root resolves to another canonical path.
        if (numDeleted == 0 && !file.getAbsolutePath().equals(canonical_path)) {
            cr.delete(uri, whereClause, new String[]{file.getAbsolutePath()});
        }
    }


    /**
     * Runs deselectClipArts on the existing pieces, measures the full display size, and builds a
     * ClipArt from the bitmap and those sizes. The new view is added to croppedLayout and becomes
     * the one held in clipArt.
     */
    @SuppressLint("NewApi")
    public void addClipArt(Context context, Bitmap bitmap) {
        deselectClipArts();
        int width = 0, height = 0;

        DisplayMetrics metrics = new DisplayMetrics();

        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        Method mGetRawH = null, mGetRawW = null;

        // real screen size; older devices expose it only through hidden methods
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                display.getRealMetrics(metrics);
                width = metrics.widthPixels;
                height = metrics.heightPixels;

            } else {

                mGetRawH = Display.class.getMethod("getRawHeight");
                mGetRawW = Display.class.getMethod("getRawWidth");

                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);

            }
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // width and height are still 0 here if either reflective lookup failed, and ClipArt
        // receives those zeros.
        clipArt = new ClipArt(context, bitmap, width, height);

        croppedLayout.addView(clipArt);
        // Each piece gets a distinct id from the running counter.
        clipArt.setId(id++);

        // A click on any piece runs deselectClipArts across all pieces.
        clipArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectClipArts();
            }
        });
    }


    /**
     * Recycles bit unless it is null or already recycled. Clearing rl's disappearing children and
     * destroying its drawing cache happen in every case. shareImage passes rl's own drawing cache
     * here, so that bitmap is recycled before destroyDrawingCache drops it.
     */
    public final void recycleBitmap(Bitmap bit) {
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
            System.gc();
        }
        rl.clearDisappearingChildren();
        rl.destroyDrawingCache();
    }

    /**
     * Recursively detaches every background drawable's callback, then removes all children of each
     * ViewGroup. The loop walks the children before removeAllViews, so the indices stay valid
     * during the walk.
     */
    public final void unbindView(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindView(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();

        }

    }


    /**
     * Fills an inflated ad layout: either the MediaView or the ImageView is shown at one third of
     * the screen height, depending on whether the ad has video. Headline, body, call to action and
     * icon are then bound, and the ad is attached last.
     */
    public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {

                super.onVideoEnd();
            }

        });
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();


        int height = displaymetrics.heightPixels;
        // Example: a 1920-pixel-high screen gives h = 640 for whichever media view is kept.
        int h = (int) (height / 3.0f);

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.height = h;


        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = h;

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(mediaParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            // Without video, this expects the ad to carry at least one image; an empty list makes
            // get(0) throw.
            imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing the popup clears and hides the container, resets popup_flag, requests a fresh ad
        // and passes the new flag to the current piece, as onBackPressed does.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                popup_flag = false;
                loadAd();
                clipArt.setNativeAdVisibility(popup_flag);
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // An ad without an icon hides the icon view instead of leaving a stale image.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Fits the image's stored width and height, without EXIF rotation, so that the longer side
     * equals the max. Example with max 1080: 4000x3000 (aspect 1.33) gives 1080x810; 3000x4000
     * (aspect 0.75) gives 810x1080; a square goes to the else branch and gets 1080x1080. An
     * unreadable file gives 0/0, which is NaN; that fails the > 1 test, so the height becomes the
     * max and the width casts to 0.
     */
    public final void computeScaleSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float bitmapAspect = (float) options.outWidth / (float) options.outHeight;
        float outputWidth;
        float outputHeight;
        if (bitmapAspect > 1) {
            outputWidth = max_scale_bitmap_widht_height_bg_bitmap;
            outputHeight = outputWidth / bitmapAspect;
        } else {
            outputHeight = max_scale_bitmap_widht_height_bg_bitmap;
            outputWidth = outputHeight * bitmapAspect;
        }

        scaled_bitmap_width = (int) outputWidth;
        scaled_bitmap_height = (int) outputHeight;
    }


    /**
     * Saves bmp as a quality-100 JPEG into the albumname folder and starts Photoshare with the
     * file's Uri. It then recycles bmp. filename is used only as the appname extra.
     */
    public final void shareImage(String albumname, String filename, Bitmap bmp) {
        String fileNameToBeShared = saveBitmapAsJpeg(albumname, 100, bmp);

        File file2share = new File(fileNameToBeShared);
        Uri testUri = null;
        // A zero-length or missing file leaves testUri null, so Photoshare is started with no data
        // Uri.
        if (file2share.length() > 0) {
            testUri = Uri.fromFile(file2share);

        }

        Intent shareIntent = new Intent(CropActivity.this, Photoshare.class);
        shareIntent.setData(testUri);
        shareIntent.putExtra("NativeAdId", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        shareIntent.putExtra("AdmobAdId", "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        shareIntent.putExtra("appname", filename);
        // Uses shareRequestCode, so returning from Photoshare reaches the interstitial branch of
        // onActivityResult.
        startActivityForResult(shareIntent, shareRequestCode);
        System.gc();
        // bmp is rl's drawing cache here; recycling it happens after the save has already
        // compressed it.
        recycleBitmap(bmp);

    }


    /**
     * Picker callback. The progress dialog shown in onActivityResult is dismissed first. An empty
     * list makes get(0) throw and ends in the toast.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {


        progressDialog.dismiss();
        try {
            ChosenImage image = list.get(0);
            mediaPath = image.getOriginalPath();
            loadBackground(mediaPath);
        } catch (Exception e) {
            Toast.makeText(CropActivity.this, "image format not supported", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Writes bmp as albumName.png into CutPaste/CutPics, the same folder loadCutFiles lists, and
     * asks the media scanner to index it. A null bmp is caught as NullPointerException, leaving an
     * empty file. IO errors are swallowed, and the method returns true on every path.
     */
    public boolean saveBitmapAsPng(final String albumName, final int compressionPer, Bitmap bmp) {


        String path = Environment.getExternalStorageDirectory().toString() + "/CutPaste/CutPics/";

        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        try {
            File file1 = new File(path, albumName + ".png");

            FileOutputStream fOut = new FileOutputStream(file1);
            BufferedOutputStream bos = new BufferedOutputStream(
                    fOut);
            try {
                // PNG is lossless, so compressionPer does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, compressionPer, bos);

                bos.flush();

            } catch (NullPointerException e) {

            } finally {
                bos.close();
            }

            // save media
            MediaScannerConnection.scanFile(this, new String[]{file1.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (java.io.IOException p) {

        }
        return true;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Any other value,
     * including mirrored orientations and a missing tag, gives 0, and so does an IOException.
     */
    public final float exifRotation(String imagePath) {
        float exifRotation = 0;
        ExifInterface ei;
        try {
            ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270;
                    break;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }


        return exifRotation;
    }


    /**
     * Returns the intended path even when writing failed, so callers check that the file holds
     * data, as shareImage does. Names are epoch seconds, so a second save into the same album
     * within one second replaces the first.
     */
    public final String saveBitmapAsJpeg(final String albumName, final int compressionPer, Bitmap bmp) {
        String imagePath = null;

        // The folder is CutPaste/<albumName> under external storage; mkdirs creates any missing
        // parents.
        String path = Environment.getExternalStorageDirectory() + File.separator + "CutPaste" + File.separator + albumName + File.separator;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        long timeStamp = System.currentTimeMillis() / 1000;
        String filenm = timeStamp + "";

        path += filenm + ".jpg";

        imagePath = path;

        file = new File(path);

        // A file with the same second's name is deleted and recreated empty before writing.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();

            } catch (IOException e) {

                e.printStackTrace();
            }

        } else {
            try {
                file.createNewFile();

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(
                    fOut);
            try {
                // compressionPer is the JPEG quality from 0 to 100; shareImage passes 100.
                bmp.compress(Bitmap.CompressFormat.JPEG, compressionPer, bos);

                bos.flush();

            } catch (NullPointerException e) {

            } finally {
                bos.close();
            }

            // save media
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (java.io.IOException p) {

        }
        return imagePath;
    }

    /**
     * Calls a() on every ClipArt child of croppedLayout; non-ClipArt children are skipped. The
     * child count is read once, before the loop.
     */
    public void deselectClipArts() {

        int clipartLen = croppedLayout.getChildCount();
        for (int s = 0; s < clipartLen; s++) {
            if (croppedLayout.getChildAt(s) instanceof ClipArt) {
                ClipArt clpArt = (ClipArt) croppedLayout.getChildAt(s);
                clpArt.a();
            }
        }
    }


    /**
     * Decodes the whole file at full size as ARGB_8888 with no density scaling, and returns a
     * mutable copy. It returns null when the file is missing or the bounds pass throws.
     */
    public final Bitmap decodeBitmap(String imagePath) {
        Bitmap b;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(imagePath)) {


            // In this bounds-only pass b is null; it only confirms that the file opens, and the
            // sizes it fills in are not used afterwards.
            b = BitmapFactory.decodeStream(in, null, options);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return null;

        } catch (Exception e) {
            return null;
        }

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try (FileInputStream in = new FileInputStream(imagePath)) {
            b = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {

            e.printStackTrace();
            return null;

        }

        // If the pixel pass returns null, this copy throws NullPointerException; the method
        // doesn't catch it, and onCreate's catch does.
        return b.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Absolute paths listed from CutPics, which back CutPieceAdapter; entries are only appended.
     */
    public ArrayList<String> paths = new ArrayList<String>();
    public File[] files;

    /**
     * Appends the absolute path of every entry in external CutPaste/CutPics, including non-image
     * files. Calling it twice would list each file twice. A missing folder adds nothing.
     */
    public void loadCutFiles() {
        File sd = new File(Environment.getExternalStorageDirectory(), "/CutPaste/CutPics/");
        if (sd.isDirectory()) {
            files = sd.listFiles();
            for (int i = 0; i < files.length; i++) {
                // add images list to our
                // paths arraylist
                String path = files[i].getAbsolutePath();
                paths.add(path);
            }

        }

    }

    /**
     * Feeds bg_gallery with one new ImageView per position from themeIds. getItem and getItemId
     * both return the position, which the click handler uses to index images.
     */
    public class ThemeAdapter extends BaseAdapter {

        public int backgroundResource;
        public Context context;


        public ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return themeIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(themeIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(10, 10, 10, 10);

            // While backgroundResource holds its default 0, setBackgroundResource clears the
            // background.
            imageView.setBackgroundResource(backgroundResource);
            return imageView;

        }

    }

    /**
     * Feeds cut_gallery from paths, decoding each file in full on every getView call and shrinking
     * it to a square thumbnail.
     */
    public class CutPieceAdapter extends BaseAdapter {

        public Context context;

        public CutPieceAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            try {
                // Example: a 1080-pixel screen gives 108x108 thumbnails. A file that fails to
                // decode makes createScaledBitmap throw NullPointerException, which is caught.
                imageView.setImageBitmap(Bitmap.createScaledBitmap(
                        BitmapFactory.decodeFile(paths.get(position)), screenWidth / 10, screenWidth / 10, true));

                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(5, 5, 5, 5);
                imageView.setBackgroundColor(Color.TRANSPARENT);

            } catch (OutOfMemoryError e) {

            } catch (NullPointerException pE) {

            }
            // After a caught error, the ImageView is returned with no image.
            return imageView;
        }

    }

    public FrameLayout croppedLayout;
    public int screenWidth;

    /**
     * Value 3; the share launch and the onActivityResult branch both rely on it.
     */
    public static int shareRequestCode = 3;


    /**
     * Reads only the bounds and treats the path as valid unless both decoded sides are 0. A
     * missing file is caught, leaves both at 0 and so returns false.
     */
    public final boolean isvalidImage(String imagePath) {

        boolean isOk = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(imagePath)) {


            BitmapFactory.decodeStream(in, null, options);

        } catch (IOException e) {

            e.printStackTrace();

        }
        if (options.outWidth == 0 && options.outHeight == 0) {

            isOk = false;
        }

        return isOk;
    }

    /**
     * All UI work is posted with runOnUiThread, so this can be called from any thread. A null path
     * gets the format toast. An invalid path returns early with its own toast.
     */
    public final void loadBackground(final String mediaPath) {

        Runnable toRun = null;
        if (mediaPath != null) {

            // isvalidImage runs on the calling thread; only the toast and displayBackground are
            // posted to the UI thread.
            if (!isvalidImage(mediaPath)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "image path not found..", Toast.LENGTH_SHORT).show();
                    }
                });

                return;

            }
            toRun = new Runnable() {

                @Override
                public void run() {
                    displayBackground(mediaPath);

                }
            };
        } else {


            toRun = new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();

                }
            };

        }
        runOnUiThread(toRun);

    }

    /**
     * Order matters: the rotation and computeScaleSize come first, so that getScaledRotatedBitmap
     * finds the target size for this path. croppedLayout's params are then resized in place to the
     * final bitmap. Any exception, including a null bitmap, ends in the toast.
     */
    public final void displayBackground(String mediaPath) {

        try {

            float rotation = exifRotation(mediaPath);

            // Sets scaled_bitmap_width and scaled_bitmap_height, which the next call reads.
            computeScaleSize(mediaPath);


            Bitmap bitmap = getScaledRotatedBitmap(mediaPath, rotation);


            iv_bgimage.setImageBitmap(bitmap);


            isBgSet = true;


            // The params object is changed in place rather than passed back through
            // setLayoutParams.
            ViewGroup.LayoutParams layoutParams = croppedLayout.getLayoutParams();
            layoutParams.height = bitmap.getHeight();
            layoutParams.width = bitmap.getWidth();
        } catch (Exception e) {
            Toast.makeText(this, "image path not found..", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests one unified native ad with video starting muted. On load, it stores the ad, shows
     * its icon on popupButton and starts the pulse animation. A failed load calls loadAd again at
     * once, with no delay or limit.
     */
    public final void loadAd() {


        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Set before the icon work, so a later failure in that work still leaves
                        // the ad counted as loaded.
                        adLoaded = true;
                        Bitmap icon;
                        try {
                            // Icon choice: the ad's drawable as a bitmap when there is one, null
                            // when the icon has no drawable, and the bundled ads icon when there
                            // is no icon or the cast or lookup throws.
                            if (unifiedNativeAd.getIcon() != null) {
                                if (unifiedNativeAd.getIcon().getDrawable() != null) {
                                    BitmapDrawable bd = (BitmapDrawable) unifiedNativeAd
                                            .getIcon().getDrawable();
                                    icon = bd.getBitmap();
                                } else {
                                    icon = null;
                                }
                            } else {
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);

                            }
                        } catch (Exception e) {
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                        }
                        popupImage.setImageBitmap(icon);
                        nativeAd = unifiedNativeAd;
                        popupButton.setVisibility(View.VISIBLE);
                        popupButton.setEnabled(true);
                        popupButton.startAnimation(scaleAnimation);

                    }
                });


        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();


        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                loadAd();
            }
        }).build();
        AdRequest.Builder request = new AdRequest.Builder();

        adLoader.loadAd(request.build());


    }

    /**
     * Creates a new non-cancellable dialog each call and replaces the reference; onImagesChosen
     * and onError dismiss the one created last.
     */
    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(CropActivity.this);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Three independent checks. A successful PICK_CUT_IMAGE_CODE result is handed to imagePicker
     * behind a progress dialog; the camera code resets isbgReady; and the share code shows the
     * interstitial if it has loaded. The last two run whatever the result code.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_CUT_IMAGE_CODE) {

                if (imagePicker == null) {
                    // imagePicker is rebuilt only if it is null. The dialog shown next is
                    // dismissed in onImagesChosen or onError.
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                showProgressDialog();
                imagePicker.submit(data);

            }
        }
        // Runs regardless of resultCode.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (!isbgReady) {
                isbgReady = true;
            }

        }

        // Runs regardless of resultCode; the interstitial is requested in onStart.
        if (requestCode == shareRequestCode) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        }
    }


    /**
     * With the ad popup open, Back only closes it, as the popup's close button does, and is
     * consumed. Otherwise the intent's file is removed from MediaStore on API 16 and above, or
     * deleted directly on older devices, before the normal Back handling.
     */
    @Override
    public void onBackPressed() {
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
            loadAd();
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            popup_flag = false;
            clipArt.setNativeAdVisibility(popup_flag);
            return;
        }
        try {
            // A null imageUri throws here and is swallowed, so Back still proceeds.
            File updated_file = new File(imageUri.getPath());

            if (updated_file.exists()) {
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    removeMediaEntry(getApplicationContext().getContentResolver(), updated_file);

                } else {
                    updated_file.delete();
                }

            }

        } catch (Exception e) {
        }


        super.onBackPressed();
    }

    /**
     * Copy of Build.VERSION.SDK_INT taken in onCreate; onBackPressed compares it.
     */
    public int sdkVersion;

    /**
     * Builds the editor. Setup order: picker, cut file list, the intent image decoded into
     * sourceBitmap and resultBitmap, screen metrics, and adapters. Everything after that,
     * including listeners, the first piece, the PNG save and ads, runs only if resultBitmap was
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_activity);


        // Built without thumbnails or metadata, with this activity as the callback for
        // onImagesChosen and onError.
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.setImagePickerCallback(this);

        sdkVersion = Build.VERSION.SDK_INT;
        // Runs before this session's piece is saved below, so the new PNG is not in paths until
        // the activity is created again.
        loadCutFiles();
        context = this;
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // Placeholder so clipArt has a value before addClipArt replaces it with the first real
        // piece.
        clipArt = new ClipArt(context);

        background_btn = (Button) findViewById(R.id.background);
        paste_btn = (Button) findViewById(R.id.pastebtn);
        cut_gallery = (Gallery) findViewById(R.id.cropedimggallery);
        croppedLayout = (FrameLayout) findViewById(R.id.croppedimagelayout);
        rl = (RelativeLayout) findViewById(R.id.rl);
        bg_gallery = (Gallery) findViewById(R.id.bg_gallery);
        done_btn = (Button) findViewById(R.id.done);

        iv_bgimage = (ImageView) findViewById(R.id.bgimage);

        rl.setBackgroundColor(Color.TRANSPARENT);


        Intent intent;
        try {
            intent = getIntent();
            imageUri = intent.getData();


            // A missing intent Uri throws NullPointerException here, which the empty catch
            // swallows, leaving sourceBitmap null.
            String orignalPath = imageUri.getPath();
            if (orignalPath != null) {
                sourceBitmap = decodeBitmap(orignalPath);
            }


        } catch (Exception e) {
        }
        Display display = null;
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
        } catch (Exception e) {
        }
        screenWidth = metrics.widthPixels;
        // If reading the metrics fails, both values stay 0.
        max_scale_bitmap_widht_height_bg_bitmap = screenWidth;

        cut_gallery.setVisibility(View.GONE);


        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cut_gallery.getLayoutParams();
        // Shifts the cut strip left by half the screen, for example a -540 left margin on a
        // 1080-pixel screen.
        mlp.setMargins(-(screenWidth / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        cutPieceAdapter = new CutPieceAdapter(this);
        themeAdapter = new ThemeAdapter(this);


        try {
            // A null sourceBitmap throws NullPointerException here, so resultBitmap stays null,
            // the format toast shows and the block below is skipped.
            bitmapToWorkWith = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    bitmapToWorkWith.getConfig());

        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Insufficient Memory Error", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
        }

        // Without resultBitmap, no listeners, ads or remote fetch are set up.
        if (resultBitmap != null) {

            if (sourceBitmap != null) {
                Canvas canvas = new Canvas(resultBitmap);
                // Both offsets are 0 because resultBitmap was created with sourceBitmap's size, so
                // the source is drawn at the origin.
                int left = canvas.getWidth() - (sourceBitmap.getWidth());
                int top = canvas.getHeight() - (sourceBitmap.getHeight());
                canvas.setBitmap(resultBitmap);
                canvas.drawBitmap(sourceBitmap, left, top, null);
            }

            // resultBitmap is also recycled in onDestroy after the views are unbound.
            addClipArt(getApplicationContext(), resultBitmap);

            // The PNG is named by epoch seconds, in the folder later listed by loadCutFiles.
            saveBitmapAsPng("" + System.currentTimeMillis() / 1000, 100, resultBitmap);

            background_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Every editing handler below starts with this guard, so nothing changes while
                    // the ad popup is open.
                    if (popup_flag) {
                        return;
                    }

                    bg_gallery.setAdapter(themeAdapter);
                    bg_gallery.setVisibility(View.VISIBLE);
                    cut_gallery.setVisibility(View.GONE);
                }
            });

            bg_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if (popup_flag) {
                        return;
                    }


                    cut_gallery.setVisibility(View.GONE);
                    // Position 0 is the gallery button: the picker opens only while isbgReady is
                    // true, and the result comes back through onImagesChosen.
                    if (position == 0) {
                        if (isbgReady) {
                            imagePicker.pickImage();
                        }
                    } else {
                        Bitmap b = null;
                        try {


                            // Decodes images[position]; an exception leaves b null, and an
                            // OutOfMemoryError also shows a toast.
                            b = getTheamBitmap(position);

                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {
                            Toast.makeText(getApplicationContext(), "Insufficient memory space.", Toast.LENGTH_SHORT).show();

                        }
                        if (b == null) {
                            return;
                        }

                        ViewGroup.LayoutParams lay = croppedLayout.getLayoutParams();
                        lay.height = b.getHeight();
                        lay.width = b.getWidth();

                        iv_bgimage.setImageBitmap(b);
                        isBgSet = true;

                    }
                }
            });


            paste_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popup_flag) {
                        return;
                    }

                    // The paste strip needs at least one saved piece and a background before it is
                    // shown.
                    if (paths.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No cut parts to paste", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (isBgSet) {
                        bg_gallery.setVisibility(View.GONE);
                        cut_gallery.setAdapter(cutPieceAdapter);
                        cut_gallery.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(getApplicationContext(), "Add background first ", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            cut_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if (popup_flag) {
                        return;
                    }

                    try {
                        // paths.get(position) matches the strip because cutPieceAdapter is built
                        // from the same list.
                        Bitmap b = BitmapFactory.decodeFile(paths.get(position));
                        if (b == null) {
                            return;
                        }

                        // Per getScaledBitmap's scheme, the result is square, with each side a
                        // power of two times 200.
                        Bitmap newBitmap = getScaledBitmap(b, 200, 200);
                        croppedLayout.refreshDrawableState();
                        addClipArt(getApplicationContext(), newBitmap);

                    } catch (OutOfMemoryError e) {
                        Toast.makeText(getApplicationContext(), "Insufficient memory space", Toast.LENGTH_SHORT).show();
                        System.gc();
                        Runtime.getRuntime().gc();
                    }


                }
            });

            croppedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (popup_flag) {
                        return;
                    }
                    deselectClipArts();

                }
            });

            done_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (popup_flag) {
                        return;
                    }

                    if (!isBgSet) {
                        Toast.makeText(getApplicationContext(), "Add background to paste", Toast.LENGTH_SHORT).show();
                    } else {

                        bg_gallery.setVisibility(View.GONE);
                        cut_gallery.setVisibility(View.GONE);

                        deselectClipArts();

                        // Deselection comes first, then the drawing cache of rl, which holds the
                        // background and pieces, is taken as the composite.
                        rl.setDrawingCacheEnabled(true);
                        Bitmap composite = rl.getDrawingCache();


                        // The composite is saved in the CutPaste album, shared, and then recycled
                        // by shareImage.
                        shareImage("CutPaste", "CutPaste", composite);

                    }

                }
            });

            // Returning true consumes touches while the popup is open, so the strip cannot be
            // scrolled behind it.
            bg_gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popup_flag) {
                        return true;
                    } else {
                        return false;
                    }

                }
            });

            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            popupButton = findViewById(R.id.popupButton1);
            adContainer = findViewById(R.id.layoutContainer1);
            scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.scale);

            popupImage = findViewById(R.id.popUpImageView1);
            LinearLayout.LayoutParams layoutParams;
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.cut);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both sides use the icon's width, so the popup image is square; for example, a
            // 96-pixel-wide drawable gives 96x96.
            layoutParams.width = icon.getWidth();
            layoutParams.height = (icon.getWidth());

            popupImage.setLayoutParams(layoutParams);
            // Starts INVISIBLE, so Back does not treat it as an open popup until the popup button
            // makes it VISIBLE.
            adContainer.setVisibility(View.INVISIBLE);
            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    scaleAnimation.cancel();
                    scaleAnimation.reset();
                    popupButton.clearAnimation();
                    popupButton.setVisibility(View.GONE);
                    popupButton.setEnabled(false);
                    adContainer.setVisibility(View.VISIBLE);
                    popup_flag = true;
                    clipArt.setNativeAdVisibility(popup_flag);
                    // The container was just made VISIBLE, so the inner branch depends only on
                    // adLoaded; without a loaded ad the container opens empty.
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        if (adLoaded) {
                            clipArt.a();
                            clipArt.setNativeAdVisibility(popup_flag);

                            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                            // Reuses the stored nativeAd and replaces any earlier ad view in the
                            // container.
                            populateNativeAdView(nativeAd, unifiedNativeAdView);
                            adContainer.removeAllViews();
                            adContainer.addView(unifiedNativeAdView);
                        }
                    }
                }
            });
            // The pulse repeats until the popup click cancels it.
            scaleAnimation.setRepeatCount(Animation.INFINITE);

            // Ad loading and the remote fetch start last, after all the views they touch are
            // found.
            loadAd();
            fetchRemoteItems();


        }
    }

    /**
     * Unbinds the whole layout tree first, then recycles each of the three owned bitmaps that is
     * not null and not already recycled, and drops the references to them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A missing root view is caught, so the bitmaps are still recycled.
            unbindView(findViewById(R.id.cutLayout));

            System.gc();
        } catch (Exception e) {
        }

        if (bitmapToWorkWith != null && !bitmapToWorkWith.isRecycled()) {
            bitmapToWorkWith.recycle();
            bitmapToWorkWith = null;

            System.gc();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;

            System.gc();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();

            resultBitmap = null;

            System.gc();
        }


    }



    /**
     * Compared in onActivityResult; a successful result with this code is handed to
     * imagePicker.submit.
     */
    static final int PICK_CUT_IMAGE_CODE = 3111;

    /**
     * Picker failure: the dialog from showProgressDialog is closed and the picker's message is
     * shown as a toast.
     */
    @Override
    public void onError(String s) {
        progressDialog.dismiss();
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();

    }

    /**
     * Requests a new interstitial on every start with the shared adRequest, so the share-return
     * branch of onActivityResult can show it.
     */
    @Override
    public void onStart() {
        super.onStart();

        interstitialAd.loadAd(adRequest);

    }


}
