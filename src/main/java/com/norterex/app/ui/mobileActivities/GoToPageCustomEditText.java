/*
 * An EditText that catches the Back key before the input method sees it and closes its hosting
 * GoToPageActivity instead.
 */
package com.norterex.app.ui.mobileActivities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class GoToPageCustomEditText extends EditText {
	public GoToPageCustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// The context must be a GoToPageActivity or the cast throws; returning true stops Back
		// from reaching the keyboard.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			((GoToPageActivity)getContext()).finishActivity();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
