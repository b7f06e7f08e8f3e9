// Stand-in for ExoMedia 3's OnPreparedListener (ExoMedia 3 is not served).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
