/*
 * Holds a BookReaderTablet and twelve views fixed at construction, and relays each click to a
 * static BookReaderTablet method with the fields in order and the clicked view last. Because the
 * fields are final, a listener keeps the views it was built with even if the screen creates new
 * ones.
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
public final class BookReaderTabletClickListener27 implements View.OnClickListener {
    public final BookReaderTablet f$0;
    public final TextView f$1;
    public final TextView f$2;
    public final TextView f$3;
    public final ViewFlipper f$4;
    public final TextView f$5;
    public final ImageButton f$6;
    public final FrameLayout f$7;
    public final ListView f$8;
    public final ImageButton f$9;
    public final TextView f$10;
    public final StickyListHeadersListView f$11;
    public final TextView f$12;

    /**
     * Each parameter lands in the field of the same position, f$1 through f$12. Repeated TextView
     * and ImageButton types mean a reordering compiles but misroutes views.
     */
    public BookReaderTabletClickListener27(BookReaderTablet bookReaderTablet, TextView textView, TextView textView2, TextView textView3, ViewFlipper viewFlipper, TextView textView4, ImageButton imageButton, FrameLayout frameLayout, ListView listView, ImageButton imageButton2, TextView textView5, StickyListHeadersListView stickyListHeadersListView, TextView textView6) {
        this.f$0 = bookReaderTablet;
        this.f$1 = textView;
        this.f$2 = textView2;
        this.f$3 = textView3;
        this.f$4 = viewFlipper;
        this.f$5 = textView4;
        this.f$6 = imageButton;
        this.f$7 = frameLayout;
        this.f$8 = listView;
        this.f$9 = imageButton2;
        this.f$10 = textView5;
        this.f$11 = stickyListHeadersListView;
        this.f$12 = textView6;
    }

    @Override
    public final void onClick(View view) {
        // The target differs from the identically shaped BookReaderTabletClickListener24 and
        // BookReaderTabletClickListener25.
        BookReaderTablet.$r8$lambda$wjwcY3jlcVFf9w4yPGXvEI_VT0g(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, view);
    }
}
