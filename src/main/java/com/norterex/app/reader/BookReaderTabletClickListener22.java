/*
 * Holds a BookReaderTablet and six views fixed at construction. On every click it passes them,
 * followed by the clicked view, to a static BookReaderTablet method, and it has no logic of its
 * own.
 */
package com.norterex.app.reader;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// Forwards the click to BookReaderTablet together with the captured views
public final class BookReaderTabletClickListener22 implements View.OnClickListener {
    public final BookReaderTablet f$0;
    public final TextView f$1;
    public final TextView f$2;
    public final TextView f$3;
    public final ListView f$4;
    public final StickyListHeadersListView f$5;
    public final TextView f$6;

    /**
     * Four parameters are TextView (f$1, f$2, f$3, f$6), so a mix-up in their order compiles yet
     * sends the wrong view to the handler.
     */
    public BookReaderTabletClickListener22(BookReaderTablet bookReaderTablet, TextView textView, TextView textView2, TextView textView3, ListView listView, StickyListHeadersListView stickyListHeadersListView, TextView textView4) {
        this.f$0 = bookReaderTablet;
        this.f$1 = textView;
        this.f$2 = textView2;
        this.f$3 = textView3;
        this.f$4 = listView;
        this.f$5 = stickyListHeadersListView;
        this.f$6 = textView4;
    }

    @Override
    public final void onClick(View view) {
        BookReaderTablet.$r8$lambda$F96T1sm51LhSrcocdy2ggvzOJg0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
