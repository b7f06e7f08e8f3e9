/*
 * Carries a BookReaderTablet plus eleven values captured when the listener is built: views, an
 * adapter, a string and an int. On each click it passes them, with the clicked view last, to one
 * static BookReaderTablet method, and it keeps no other state.
 */
package com.norterex.app.reader;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// Forwards the click to BookReaderTablet together with the captured views
public final class BookReaderTabletClickListener20 implements View.OnClickListener {
    public final BookReaderTablet f$0;
    public final FrameLayout f$1;
    public final ImageButton f$2;
    public final TextView f$3;
    public final ImageButton f$4;
    public final ViewFlipper f$5;
    public final TextView f$6;
    public final String f$7;
    /**
     * This is a copy of the int taken at construction, so later changes to the caller's variable
     * do not reach the click.
     */
    public final int f$8;
    public final BaseAdapter f$9;
    public final StickyListHeadersListView f$10;
    public final ListView f$11;

    /**
     * Argument order must match the call in onClick. f$2 and f$4 are both ImageButton, and f$3 and
     * f$6 are both TextView, so swapping either pair still compiles but hands views to the wrong
     * parameters.
     */
    public BookReaderTabletClickListener20(BookReaderTablet bookReaderTablet, FrameLayout frameLayout, ImageButton imageButton, TextView textView, ImageButton imageButton2, ViewFlipper viewFlipper, TextView textView2, String str, int i, BaseAdapter baseAdapter, StickyListHeadersListView stickyListHeadersListView, ListView listView) {
        this.f$0 = bookReaderTablet;
        this.f$1 = frameLayout;
        this.f$2 = imageButton;
        this.f$3 = textView;
        this.f$4 = imageButton2;
        this.f$5 = viewFlipper;
        this.f$6 = textView2;
        this.f$7 = str;
        this.f$8 = i;
        this.f$9 = baseAdapter;
        this.f$10 = stickyListHeadersListView;
        this.f$11 = listView;
    }

    @Override
    public final void onClick(View view) {
        BookReaderTablet.$r8$lambda$DOqTpJFWXONmvID2fc_FJimydlI(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
