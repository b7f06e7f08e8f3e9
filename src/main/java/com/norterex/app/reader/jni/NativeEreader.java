/*
 * Static entry point to native code: it reports the natural width and height from native methods,
 * logging each query first, and exposes one shared object that callers can synchronize on around
 * rendering.
 */
package com.norterex.app.reader.jni;

import com.norterex.app.utils.KsLog;

public class NativeEreader {

    private static final String TAG = "NativeEreader";

    /**
     * A single static monitor shared by every caller of getRenderLock, so code that locks on it is
     * serialized process-wide.
     */
    private static Object mRenderLock = new Object();

    public static Object getRenderLock() {
        return mRenderLock;
    }

    public static int getNaturalWidth() {
        KsLog.d(TAG, "getNaturalWidth");
        return native_getNaturalWidth();
    }

    public static int getNaturalHeight() {
        KsLog.d(TAG, "getNaturalHeight");
        return native_getNaturalHeight();
    }

    private native static int native_getNaturalWidth();

    private native static int native_getNaturalHeight();

}
