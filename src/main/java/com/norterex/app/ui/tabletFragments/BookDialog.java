/*
 * Base dialog for the book reader screens. onAttach keeps the attaching activity in mBookReader
 * for subclasses, onCreate sets normal style and cancelable and gets an inflater once the activity
 * is known, and the dialog closes itself on configuration changes. The other lifecycle overrides
 * only call super and log.
 */
package com.norterex.app.ui.tabletFragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import com.norterex.app.utils.KsLog;

public class BookDialog extends DialogFragment {
    private static final String TAG = "BookDialog";
    /**
     * Set in onAttach; subclasses such as AddLinkDialogFragment use it for resources.
     */
    protected Activity mBookReader = null;
    protected LayoutInflater inflater = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "BookDialog onCreate");

        setStyle(DialogFragment.STYLE_NORMAL, 0);
        setCancelable(true);

        // onAttach runs before onCreate, so the activity is usually known here; the inflater is
        // fetched only once.
        if (mBookReader != null && inflater == null) {
            inflater = (LayoutInflater) mBookReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(TAG, "BookDialog onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KsLog.i(TAG, "BookDialog attached " );
        mBookReader = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        KsLog.i(TAG, "onStop BookDialog ");
    }


    @Override
    public void onStart() {
        super.onStart();
        KsLog.i(TAG, "onStart BookDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KsLog.i(TAG, "onDestroy BookDialog");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KsLog.i(TAG, "onDismiss" );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isVisible() && isAdded())
            dismissAllowingStateLoss();
    }


}
