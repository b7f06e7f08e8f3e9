/*
 * Stores a BookReaderTablet and six views given at construction. When clicked, it calls a static
 * BookReaderTablet method with them in field order and the clicked view last, and does nothing
 * else.
 */
package com.norterex.app.reader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

// Forwards the click to BookReaderTablet together with the captured views
public final class BookReaderTabletClickListener33 implements View.OnClickListener {
    public final BookReaderTablet f$0;
    public final ViewFlipper f$1;
    public final TextView f$2;
    public final ImageButton f$3;
    public final FrameLayout f$4;
    public final ListView f$5;
    public final TextView f$6;

    /**
     * f$2 and f$6 are both TextView, so swapping those two arguments compiles but gives the
     * handler the wrong views.
     */
    public BookReaderTabletClickListener33(BookReaderTablet bookReaderTablet, ViewFlipper viewFlipper, TextView textView, ImageButton imageButton, FrameLayout frameLayout, ListView listView, TextView textView2) {
        this.f$0 = bookReaderTablet;
        this.f$1 = viewFlipper;
        this.f$2 = textView;
        this.f$3 = imageButton;
        this.f$4 = frameLayout;
        this.f$5 = listView;
        this.f$6 = textView2;
    }

    @Override
    public final void onClick(View view) {
        BookReaderTablet.$r8$lambda$c5qD0QmkpmeJ546bVw1W5SkWVsA(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
