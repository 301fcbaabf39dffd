/*
 * Runs one load: onPreExecute on the calling thread, doInBackground on a new thread, then
 * onPostExecute posted to the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own, and onPreExecute and onPostExecute on the main
 * thread; status is FINISHED once onPostExecute has run.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * volatile so that a status written on one thread is seen on the other.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result = doInBackground();
            mainHandler.post(() -> {
                onPostExecute(result);
                // Set only after onPostExecute returns, so a status check made during it still
                // sees RUNNING.
                status = Status.FINISHED;
            });
        }).start();
    }
}
