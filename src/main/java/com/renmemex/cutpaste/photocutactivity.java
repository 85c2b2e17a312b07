/*
 * Loads an image path from the launching intent, decodes it scaled to the screen width and rotated
 * by its EXIF orientation, and hosts it in a SomeView where the user draws a shape to cut out. A
 * view tagged 2 asks whether to feather the edge. SaveCropTask then crops on a background thread,
 * writes a PNG under external storage and opens CropActivity with that file's URI, after an
 * interstitial if one is loaded. A native ad is fetched alongside; when it arrives a pulsing
 * button appears, and tapping it shows the ad in a container. The popupVisible flag, also passed
 * to the crop view, blocks the feather dialog and the selection toast while that ad is shown.
 */
package com.renmemex.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public  class photocutactivity extends Activity
{
	public String imagePath;
	public SomeView cropView;
	public Context context;
	/**
	 * Set from the EXIF orientation in loadImage; being static, it holds the value of the most
	 * recently loaded image for every instance.
	 */
	public static float rotation;
	public RelativeLayout containerLayout;
	/**
	 * Stays 0 if reading the display metrics fails, which then gives zero target sizes in
	 * computeTargetSize.
	 */
	public int screenWidth = 0;
	public InterstitialAd interstitialAd;
	public ImageView popUpImage;
	public AdRequest adRequest;
	/**
	 * Edge length of the square box that computeTargetSize fits the image into, whichever side is
	 * longer.
	 */
	public int viewWidth;
	public int targetWidth;
	public int targetHeight;
	public Bitmap sourceBitmap = null;
	public LinearLayout popupButton;
	public LinearLayout adContainer;
	public Animation scaleAnimation;
	/**
	 * Set true in the native ad callback; nothing in this class sets it back to false.
	 */
	public boolean adLoaded;
	public boolean popupVisible = false;
	public UnifiedNativeAd nativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);

		context = this;

		containerLayout = (RelativeLayout) findViewById(R.id.someviewlayout);

		ImageButton okButton = (ImageButton) findViewById(R.id.crop_ok);

		ImageButton resetButton = (ImageButton) findViewById(R.id.crop_reset);

		DisplayMetrics metrics = new DisplayMetrics();
		try
		{
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		catch (Exception ignored)
		{}

		screenWidth = metrics.widthPixels;
		viewWidth = screenWidth;

		// Created here, loaded in onStart and shown in SaveCropTask.onPostExecute before
		// CropActivity opens.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		adRequest = new AdRequest.Builder().build();

		// loadImage may call finish; the crop view is added only when decoding gave a bitmap, so
		// otherwise cropView stays null.
		loadImage();
		if(sourceBitmap != null){
			cropView = new SomeView(this, sourceBitmap);
			containerLayout.addView(cropView);
		}
		containerLayout.setBackgroundColor(Color.TRANSPARENT);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		adContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

		popUpImage = (ImageView)findViewById(R.id.popUpImageView) ;
		final Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.cut);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both dimensions take the drawable's width, so the popup image is square.
		params.width = bitmap.getWidth();
		params.height = bitmap.getWidth();
		popUpImage.setLayoutParams(params);
		// Hidden until the popup button is tapped; only then is the native ad inflated into it.
		adContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the pulse and hides and disables the button so it cannot be tapped again
				// until the next ad loads and shows it.
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButton.clearAnimation();
				popupButton.setVisibility(View.GONE);
				popupButton.setEnabled(false);
				adContainer.setVisibility(View.VISIBLE);
				popupVisible = true;
				cropView.setAdPopupVisible(popupVisible);

				// The visibility test already holds after the line above, so whether an ad has
				// loaded decides if the ad view is built.
				if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
					UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
							.inflate(R.layout.ad_unified, null);
					populateNativeAdView(nativeAd, adView);
					adContainer.removeAllViews();
					adContainer.addView(adView);
				}
			}
		});

		// Applied before the ad callback calls startAnimation, so the pulse repeats until the
		// button is tapped.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}

	/**
	 * Called from onCreate, on back press while the ad is open, and from the ad's close button. On
	 * a load failure it calls itself again at once, with no delay or limit.
	 */
	public final void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(context,
				"YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(
					UnifiedNativeAd unifiedNativeAd) {

				adLoaded = true;
				Bitmap bm = null;
				try {
					// Icon bitmap choice: no icon gives the bundled fallback drawable, an icon
					// without a drawable gives null, and an icon whose drawable is not a
					// BitmapDrawable throws and falls back.
					bm = (unifiedNativeAd.getIcon() != null) ? ((unifiedNativeAd
							.getIcon().getDrawable() != null) ? ((BitmapDrawable) unifiedNativeAd
							.getIcon().getDrawable()).getBitmap() : null)
							: BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_action_ads);
				} catch (Exception ignored) {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_action_ads);
				}
				popUpImage.setImageBitmap(bm);
				nativeAd = unifiedNativeAd;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);


			}

		});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadNativeAd();
			}
		}).build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * The dialog is only shown while the ad popup is hidden; otherwise it is built and dropped.
	 */
	public void showFeatherDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.pic_reset_txt);
		text.setText("Would you like to add feather effect?");

		TextView dialogButton = (TextView) dialog
				.findViewById(R.id.pic_dialog_yes);
		TextView cancelDialogButton = (TextView) dialog
				.findViewById(R.id.pic_dialog_no);

		// The view labelled "Yes" runs mode 1 (feathered crop) and the one labelled "No" runs mode
		// 2 (plain crop).
		dialogButton.setText("No");
		cancelDialogButton.setText("Yes");

		cancelDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
					new SaveCropTask().execute(1);
			}
		});

		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new SaveCropTask().execute(2);

			}
		});

		if(!popupVisible) {
			dialog.show();
		}
	}
	/**
	 * Maps the EXIF orientation tag to clockwise degrees; a missing tag, the mirrored orientations
	 * and any IOException all give 0.
	 */
	public final float getExifRotation(String imgPath) {
		try {
			ExifInterface ei = new ExifInterface(imgPath);
			int orientation =
					ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return  90.0f;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180.0f;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270.0f;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads only the header to get the ratio, then fits the image into a viewWidth square. With
	 * viewWidth 1080, a 4000x3000 image gives 1080x810 and a 3000x4000 image gives 810x1080.
	 * Square images take the else branch and become 1080x1080.
	 */
	public final void computeTargetSize(String imagePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		float w_h = (float)w/(float)h;
		if(w_h > 1) {
			//Fit width
			targetWidth = viewWidth;
			targetHeight = (int)(targetWidth/w_h);
		}
		else{
			//Fit height
			targetHeight = viewWidth;
			targetWidth = (int)(targetHeight * w_h);
		}
	}

	/**
	 * Decodes in two passes: bounds first, then pixels at a power-of-two sample size, followed by
	 * an exact scale to targetWidth x targetHeight and the rotation. computeTargetSize must run
	 * first, since the targets are read here.
	 */
	public final Bitmap loadScaledBitmap(String imagePath,float rotation){

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inJustDecodeBounds = true;
		try (FileInputStream is = new FileInputStream(imagePath)){

			BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);

		}catch (FileNotFoundException e){
			e.printStackTrace();
			return null;
		}
		catch (Exception e){
			return null;
		}

		// Rejects the file only when both reported dimensions are non-positive; a failed bounds
		// decode reports -1 for each.
		if ( bitmapFactoryOptions.outWidth <= 0 && bitmapFactoryOptions.outHeight <= 0 ) {
			return null;
		}
		int w = bitmapFactoryOptions.outWidth;
		int h = bitmapFactoryOptions.outHeight;
		// Halve the size while it stays above the target width to pick the sample size
		int scale = 1;
		// Example with a 4000x3000 file and targetWidth 1080: 4000/2 = 2000 > 1080, so w becomes
		// 2000 and scale 2; 2000/2 = 1000 is not above 1080, so the loop stops with a 2000x1500
		// estimate.
		while(true) {
			if(w/2 > targetWidth) {
				w /= 2;
				h /= 2;
				scale *= 2;
			}
			else
				break;
		}
		// Continuing the example, 1080/2000 and 810/1500 both give 0.54, so the matrix brings the
		// decoded bitmap to 1080x810. The factors come from the halved estimate, not the actual
		// decoded size.
		float widthScale = (float)targetWidth/(float)w;
		float heightScale = (float)targetHeight/(float)h;

		// The second pass decodes real pixels at the chosen sample size as ARGB_8888, with no
		// density scaling.
		bitmapFactoryOptions.inJustDecodeBounds = false;
		bitmapFactoryOptions.inDither = false;
		bitmapFactoryOptions.inSampleSize = scale;
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap=null;
		// The result of this decode is not checked for null; createBitmap then throws, and
		// loadImage catches that and reports an unsupported format.
		try (FileInputStream is = new FileInputStream(imagePath)){

			bitmap = BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);

		}catch (IOException e){
			e.printStackTrace();
			return null;
		}
		Matrix matrix = new Matrix();

		matrix.postScale(widthScale, heightScale);

		// Rotation comes after scaling, so 90 or 270 degrees swaps the final width and height.
		matrix.postRotate(rotation);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight()
				, matrix, true);
		// Returns a mutable ARGB_8888 copy of the scaled, rotated bitmap.
		return bitmap.copy(Bitmap.Config.ARGB_8888,true);
	}
	/**
	 * The file name is fixed per call, so each save overwrites the previous file of that name. The
	 * path is returned even when writing failed; callers check that the file holds data.
	 */
	public String saveBitmap(String name,int qty,Bitmap bitmap)
	{
		FileOutputStream fos;
		BufferedOutputStream bos;

		String path= Environment.getExternalStorageDirectory().toString()+"/CutPaste/CutPics/"+name+".png";
		String dirPath = Environment.getExternalStorageDirectory().toString() + "/CutPaste/CutPics/";
		File file = new File(dirPath);
		// Creates the folder and any missing parents; the result is not checked.
		file.mkdirs();
		try
		{
			File f = new File(path);
			// An existing file is deleted and created again, so a shorter image never leaves old
			// bytes behind.
			if(f.exists()){
				f.delete();
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			try
			{
				// PNG is lossless, so compress ignores the quality value.
				bitmap.compress(Bitmap.CompressFormat.PNG, qty, bos);
				bos.flush();
			}
			catch(NullPointerException npe)
			{}
			finally
			{
				bos.close();
			}

		}

		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Dispatches on the clicked view's tag parsed as an integer: 2 starts a crop, 3 clears the
	 * selection, 1 does nothing.
	 */
	public void Crop_onClick(View view)
	{

		switch (Integer.parseInt(view.getTag().toString()))
		{

			case 2:

				if(cropView.isAreaSelected())
				{
					// Saving happens only through the dialog's buttons, so no crop runs while the
					// ad popup is open.
					showFeatherDialog();
				}
				else
				{
					if (!popupVisible) {
						Toast.makeText(getApplicationContext(), "Please select a specific area to crop.", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case 1:



				break;

			case 3: //Restart Crop
				cropView.reset();
				break;
		}
	}

	/**
	 * Runs the crop and the file write off the UI thread behind a modal progress dialog, then
	 * opens CropActivity on the UI thread.
	 */
	public class SaveCropTask extends AsyncTask<Integer,Void,String>
	{
		public Bitmap bitmap = null;
		/**
		 * Kept so onPostExecute can choose its message by mode.
		 */
		public int mode = 0;
		public ProgressDialog progressDialog;

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(photocutactivity.this);
			progressDialog.setMessage("Extracting image..");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public String doInBackground(Integer... params)
		{
			// Mode 1 saves the feathered crop and mode 2 the plain crop; each falls back to the
			// whole source bitmap when the crop view returns null. Only other modes return null.
			mode = params[0];
			switch(mode){

				case 1:
					bitmap = cropView.getFeatherEffectcropedimage();

					if(bitmap!=null)
						return saveBitmap("CropedImage",100,bitmap);
					else
						return saveBitmap("CropedImage",100,sourceBitmap);

				case 2:
					bitmap = cropView.getcropedimage();
					if(bitmap!=null)
						return saveBitmap("CropedImage",100,bitmap);
					else
						return saveBitmap("CropedImage",100,sourceBitmap);
			}

			return null;
		}

		@Override
		public void onPostExecute(String path)
		{
			super.onPostExecute(path);
			try {
				progressDialog.dismiss();
				if (path != null) {
					File f = new File(path);
					// A missing or empty file means nothing was written, so nothing opens and no
					// message appears.
					if (f.length() > 0) {
						Uri uri = Uri.fromFile(f);
						final Intent i = new Intent(photocutactivity.this, CropActivity.class);
						i.setData(uri);
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							// The listener is attached after show(), and opens CropActivity when
							// the ad is dismissed; with no loaded ad CropActivity opens at once.
							interstitialAd.setAdListener(new AdListener() {
								@Override
								public void onAdClosed() {

									startActivity(i);
								}
							});
						} else {

							startActivity(i);
						}
						// The selection is cleared as soon as navigation starts, whether or not an
						// ad is showing.
						cropView.reset();
					}

				} else {
					if (mode == 2) {
						cropView.reset();
						Toast.makeText(getApplicationContext(), "Please select a specific area to crop.", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ignored){}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			releaseViews(findViewById(R.id.someviewlayout));
			System.gc();
		}catch(Exception ignored){}
	}

	/**
	 * Walks the view tree depth-first, clearing each background's callback and removing children
	 * after their own subtrees are done. The bitmap check runs on every call but recycles only
	 * once, since it nulls the field.
	 */
	public final void releaseViews(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			    releaseViews(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
		if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
			System.gc();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Shows the drawing hint on every resume, including returns from CropActivity.
		Toast.makeText(getApplicationContext(), "Draw closed shape to Cut part of the Image", Toast.LENGTH_SHORT).show();
	}
	/**
	 * The intent extra is read only while imagePath is unset. Decoding needs rotation and the
	 * target size first, which is why the three calls come in this order. Any failure,
	 * out-of-memory included, shows a toast and finishes the activity.
	 */
	public void loadImage() {

		try{
			if (imagePath == null)
				imagePath = getIntent().getStringExtra("ImagePath");
			if (imagePath != null) {

				rotation=getExifRotation(imagePath);
				computeTargetSize(imagePath);
				sourceBitmap = loadScaledBitmap(imagePath, rotation);
				if (sourceBitmap == null) {
					Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}catch (OutOfMemoryError error)
		{
			Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Requests a fresh interstitial each time the activity starts.
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * While the ad container is open, back only closes it and asks for another ad; the activity
	 * exits only when the container is hidden.
	 */
	@Override
	public void onBackPressed() {
		if(adContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			popupVisible = false;
			cropView.setAdPopupVisible(popupVisible);
		}
		else
			super.onBackPressed();
	}

	/**
	 * Fits the ad into a third of the screen height; on a 1920-pixel-high screen both the media
	 * and image views get 640 pixels. Video ads use the media view; otherwise the first image is
	 * shown in the image view.
	 */
	public void populateNativeAdView(UnifiedNativeAd nativeAd,
									 UnifiedNativeAdView adView) {
		VideoController vc = nativeAd.getVideoController();


		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();

			}
		});
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams params = mediaView.getLayoutParams();
		params.height = (int) (height / 3.0f);

		ImageView imageView = (ImageView) adView
				.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.height = params.height;

		if (vc.hasVideoContent()) {
			mediaView.setLayoutParams(params);
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setLayoutParams(imageParams);
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);
			imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable()
			);
		}

		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing does the same as back while the ad is open: clears the container, resets the
		// flag and requests a new ad.
		View closePopupImageView = adView.findViewById(R.id.close_ad_popup);
		closePopupImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				popupVisible = false;
				loadNativeAd();
				cropView.setAdPopupVisible(popupVisible);
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd
				.getCallToAction());

		// Hides the icon view when the ad has no icon, so no empty space is left.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd
					.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);

		}
		// Registers the ad once all asset views are assigned and filled.
		adView.setNativeAd(nativeAd);

	}
}
