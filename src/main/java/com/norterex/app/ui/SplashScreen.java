/*
 * Custom FrameLayout that inflates the splash layout and shows the bundled splash image. It
 * exposes a progress bar with a percentage caption and an error message for the caller to drive.
 * Progress is advanced by incrementLoadingStage and completed by setLoadingStage with the last
 * stage. hideLoadingStage or an out-of-range stage resets and hides it.
 */
package com.norterex.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.utils.KsLog;

public class SplashScreen extends FrameLayout {

	private static final String TAG = "SplashScreen";

	/**
	 * Valid stages are 0 to 3, and only stage 3 changes the display.
	 */
	private static final int LOADING_STAGES_LENGTH = 4;
	private static final int LAST_STAGE = 3;

	private ProgressBar 	mProgressBar;
	private TextView 		mProgressText;
	private TextView 		mTxvErrMsg;

	public SplashScreen(Context context) {
		super(context);
		initUi(context, null);
	}

	public SplashScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi(context, attrs);
	}

	public SplashScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context, attrs);
	}

	/**
	 * Set loading stage. Stages outside the valid range hide the progress.
	 * @param stage loading stage
	 * @return true if the last stage was received.
	 *
	 */

	public boolean setLoadingStage(int stage) {

		Log.d(TAG, " stage  = " + stage);
		// Stages 0 to 2 fall through and return false without touching the bar; for example 2
		// returns false, 3 fills the bar and returns true, and 4 or -1 hides it.
		if (stage >= 0 && stage < LOADING_STAGES_LENGTH) {
			if (stage == LAST_STAGE) {
				KsLog.d(TAG, "received last stage in loading");
				mProgressBar.setProgress(mProgressBar.getMax());
				mProgressText.setText("100%");
				return true;
			}
		} else {
			hideLoadingStage();
		}

		return false;
	}

	/**
	 * Advances the loading progress bar
	 * @param numOfPages	Amount added to the progress
	 */
	public void incrementLoadingStage(int numOfPages){
		Log.d(TAG, " loading progress = " + numOfPages);
		mProgressBar.incrementProgressBy(numOfPages);
		// Restores the bar and caption after hideLoadingStage made them invisible.
		if(mProgressBar.getVisibility() == View.INVISIBLE)
			mProgressBar.setVisibility(View.VISIBLE);
		if(mProgressText.getVisibility() == View.INVISIBLE)
			mProgressText.setVisibility(View.VISIBLE);

		// Percentage of max; for example progress 30 with max 120 gives 25.0, shown as "25%".
		// Because of rounding, 99.6 already shows "100%".
		float num = ((float)mProgressBar.getProgress() / (float)mProgressBar.getMax()) * 100;
		KsLog.d(TAG, "text percentage = " + num);
		mProgressText.setText(Math.round(num) + "%");
	}

	public void hideLoadingStage() {
		mProgressBar.setProgress(0);
		// INVISIBLE rather than GONE, so the layout keeps their space.
		mProgressBar.setVisibility(View.INVISIBLE);
		mProgressText.setVisibility(View.INVISIBLE);
	}

	public void showErrorMessage() {
		mTxvErrMsg.setVisibility(View.VISIBLE);
	}

	public void hideSplashCaption() {
	}

	/**
	 * Returns null when decoding runs out of memory, in which case the image view keeps whatever
	 * the layout gives it.
	 */
	private Bitmap getDefaultSplashBitmap(Context context) {

		try {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.classoos_splash);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void initUi(Context context, AttributeSet attrs) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.splash_screen, this, true);

		Bitmap splash = null;

		ImageView splashView = findViewById(R.id.splashscreen);

		mProgressBar = findViewById(R.id.progressBar);
		ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
		mProgressBar.setLayoutParams(lp);
		mProgressText = findViewById(R.id.caption);

		if (attrs == null) {
			/* there are no attributes - we use default bitmap */
			splash = getDefaultSplashBitmap(context);
		} else {

			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SplashScreen, 0, 0);

			try {
				splash = getDefaultSplashBitmap(context);
			} finally {
				// Recycled in finally so the TypedArray is released even if loading the bitmap
				// throws.
				a.recycle();
			}
		}

		if (splash != null)
			splashView.setImageBitmap(splash);

		mTxvErrMsg = findViewById(R.id.txvErrMsg);
	} 
}
