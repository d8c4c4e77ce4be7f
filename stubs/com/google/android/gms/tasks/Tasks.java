// Stand-in for Google Play services Tasks: finished tasks that call each listener later on the main looper, never
// inside addOnCompleteListener().
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Done<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<TResult> extends Task<TResult> {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TResult result;
        private final Exception exception;

        Done(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            // Play services throws RuntimeExecutionException for a failed task; this stub throws
            // IllegalStateException instead, which a catch for the former misses.
            if (exception != null)
                throw new IllegalStateException(exception);
            return result;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            handler.post(() -> listener.onComplete(this));
            return this;
        }
    }
}
