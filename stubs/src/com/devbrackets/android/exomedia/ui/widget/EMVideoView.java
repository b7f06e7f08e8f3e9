// Stand-in for ExoMedia 3's EMVideoView (ExoMedia 3 is not served): plays a stream with android.media.MediaPlayer, showing no video.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Holds one lazily made MediaPlayer whose prepared callback sets mPrepared; until then start,
 * pause and seekTo are dropped, while ExoMedia keeps a start request and plays once ready.
 */
public class EMVideoView extends RelativeLayout {

    private static final String TAG = "EMVideoView";

    private final View mVideoControls;
    private MediaPlayer mMediaPlayer;
    private OnPreparedListener mOnPreparedListener;
    private boolean mPrepared;

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoControls = new View(context);
        addView(mVideoControls);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** Starts preparing the stream; the prepared listener is called when it can play. */
    public void setVideoURI(Uri uri) {
        MediaPlayer player = getPlayer();
        player.reset();
        mPrepared = false;
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + uri, e);
        }
    }

    public void start() {
        if (mPrepared) {
            getPlayer().start();
        }
    }

    public void pause() {
        if (mPrepared && getPlayer().isPlaying()) {
            getPlayer().pause();
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mPrepared = false;
    }

    public void seekTo(int milliseconds) {
        if (mPrepared) {
            getPlayer().seekTo(milliseconds);
        }
    }

    /** In milliseconds; 0 until prepared. */
    public int getDuration() {
        return mPrepared ? getPlayer().getDuration() : 0;
    }

    /** In milliseconds; 0 until prepared. */
    public int getCurrentPosition() {
        return mPrepared ? getPlayer().getCurrentPosition() : 0;
    }

    public void setVolume(float volume) {
        getPlayer().setVolume(volume, volume);
    }

    /**
     * A bare empty View here, where ExoMedia gives a controls widget with buttons and a seek bar.
     */
    public View getVideoControls() {
        return mVideoControls;
    }

    private MediaPlayer getPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mPrepared = true;
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared();
                    }
                }
            });
        }
        return mMediaPlayer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }
}
