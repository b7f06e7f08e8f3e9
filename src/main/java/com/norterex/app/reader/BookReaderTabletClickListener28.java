/*
 * Relays clicks to a static BookReaderTablet method, passing a BookReaderTablet and eleven views
 * captured at construction, then the clicked view. It stores the references in final public fields
 * and adds no logic.
 */
package com.norterex.app.reader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// Forwards the click to BookReaderTablet together with the captured views
public final class BookReaderTabletClickListener28 implements View.OnClickListener {
    public final BookReaderTablet f$0;
    public final TextView f$1;
    public final TextView f$2;
    public final TextView f$3;
    public final ViewFlipper f$4;
    public final TextView f$5;
    public final ImageButton f$6;
    public final FrameLayout f$7;
    public final ListView f$8;
    public final TextView f$9;
    public final StickyListHeadersListView f$10;
    public final TextView f$11;

    /**
     * Unlike BookReaderTabletClickListener24, 25 and 27, there is no second ImageButton before the
     * last three fields, so from f$9 on the indices are one lower than in those classes.
     */
    public BookReaderTabletClickListener28(BookReaderTablet bookReaderTablet, TextView textView, TextView textView2, TextView textView3, ViewFlipper viewFlipper, TextView textView4, ImageButton imageButton, FrameLayout frameLayout, ListView listView, TextView textView5, StickyListHeadersListView stickyListHeadersListView, TextView textView6) {
        this.f$0 = bookReaderTablet;
        this.f$1 = textView;
        this.f$2 = textView2;
        this.f$3 = textView3;
        this.f$4 = viewFlipper;
        this.f$5 = textView4;
        this.f$6 = imageButton;
        this.f$7 = frameLayout;
        this.f$8 = listView;
        this.f$9 = textView5;
        this.f$10 = stickyListHeadersListView;
        this.f$11 = textView6;
    }

    @Override
    public final void onClick(View view) {
        // Six TextView slots share a type, so the argument order here is checked only by position,
        // not by the compiler.
        BookReaderTablet.$r8$lambda$u3JzUPtBLdgfC91YwautsS2vQzM(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
