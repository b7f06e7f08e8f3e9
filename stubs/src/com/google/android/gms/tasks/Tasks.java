// Stand-in for Google Play services' Tasks (Play services are not available): makes finished tasks.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new FinishedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new FinishedTask<>(null, exception);
    }

    private static class FinishedTask<TResult> extends Task<TResult> {
        private final TResult mResult;
        private final Exception mException;

        FinishedTask(TResult result, Exception exception) {
            mResult = result;
            mException = exception;
        }

        @Override
        public boolean isSuccessful() {
            return mException == null;
        }

        @Override
        public TResult getResult() {
            if (mException != null) {
                // Wraps the failure in IllegalStateException, where Play services throws
                // RuntimeExecutionException.
                throw new IllegalStateException(mException);
            }
            return mResult;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FinishedTask.this);
                }
            });
            return this;
        }
    }
}
