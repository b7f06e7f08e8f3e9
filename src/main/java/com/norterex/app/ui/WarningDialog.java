/*
 * Dialog that shows the alert layout on a transparent window. It lets callers in this package set
 * its message and the labels and click actions of its two buttons. The controls are looked up once
 * in the constructor, so every setter can be called straight after construction. Clicking a button
 * runs only the listener given, so closing the dialog is up to that listener.
 */
package com.norterex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norterex.android.app.R;

/**
 * Warning dialog with a message, a positive and a negative button
 */
public class WarningDialog extends Dialog {

    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNegativeButton;

    WarningDialog(Context context) {
        super(context);

        // Transparent window background, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.alert_dlg);
        // Must follow setContentView, as the views are looked up in that content.
        initUi();
    }

    public void setMessage(int resId) {
        mMessage.setText(resId);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    void setPositiveButton(int resId, View.OnClickListener listener) {
        mPositiveButton.setText(resId);
        mPositiveButton.setOnClickListener(listener);
    }

    void setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
    }

    private void initUi() {

        mMessage = findViewById(R.id.alert_message);
        mPositiveButton = findViewById(R.id.alert_btn_ok);
        mNegativeButton = findViewById(R.id.alert_btn_cancel);
    }
}
