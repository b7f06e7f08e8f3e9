package com.norterex.app.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.norterex.app.utils.KsLog;

import java.util.Locale;

/**
 * Enum singleton over the platform text-to-speech engine, set up for the open book's locale.
 * Utterance progress goes to the registered listener on the main thread.
 */
public enum NorterexTextToSpeech {

    INSTANCE;

    private static final String TAG = "NorterexTextToSpeech";

    /** Seek-bar progress that gives the normal speech rate (the middle of a 0-100 bar). */
    private static final float NORMAL_SPEED_PROGRESS = 50f;
    private static final float MIN_SPEECH_RATE = 0.1f;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech mTextToSpeech;
    private volatile boolean mIsReady = false;
    private OnTtsEventListener mListener;
    private int mUtteranceCount = 0;

    /**
     * Starts the engine for the given locale; any engine from an earlier book is shut down first.
     * The engine is ready once it has started and the locale's language is available.
     */
    public void init(Context context, final Locale locale) {
        shutdown();
        mTextToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || mTextToSpeech == null) {
                    KsLog.w(TAG, "TTS engine init failed: " + status);
                    return;
                }
                int result = mTextToSpeech.setLanguage(locale);
                mIsReady = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                KsLog.i(TAG, "TTS engine ready=" + mIsReady + " for " + locale);
            }
        });
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                mMainHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onStart(utteranceId);
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                mMainHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onDone(utteranceId);
                    }
                });
            }

            @Override
            public void onError(final String utteranceId) {
                mMainHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onError(utteranceId);
                    }
                });
            }
        });
    }

    public void registerProgresListener(OnTtsEventListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Speaks the text, replacing anything being spoken. Returns TextToSpeech.SUCCESS when queued.
     */
    public int speak(String text) {
        if (mTextToSpeech == null || !mIsReady) {
            return TextToSpeech.ERROR;
        }
        String utteranceId = TAG + (++mUtteranceCount);
        return mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public void stop() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
    }

    public void shutdown() {
        mIsReady = false;
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    /**
     * Maps the settings seek bar's progress to the speech rate: the middle of the bar is the
     * normal rate 1.0.
     */
    public void setSpeed(int seekProgress) {
        if (mTextToSpeech != null) {
            mTextToSpeech.setSpeechRate(Math.max(MIN_SPEECH_RATE, seekProgress / NORMAL_SPEED_PROGRESS));
        }
    }
}
