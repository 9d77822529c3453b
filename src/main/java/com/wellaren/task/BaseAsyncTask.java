package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task whose background part runs off the main thread, one task at a time in the order started;
 * the hooks run on the main thread.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate() {
    }

    protected void onCancelled() {
    }
}
