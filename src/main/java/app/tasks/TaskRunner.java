/*
 * Runs work off the main thread and reports the outcome back on the main thread. A shared pool
 * runs each task's doInBackground. Its return value, or the Exception it threw, is posted through
 * a main-looper Handler to onResult or onError, unless cancel was called first.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task's doInBackground on a background thread, then hands its result to onResult, or what
 * it threw to onError, on the main thread; a cancelled task hears nothing more. Task is the same
 * thing for callers that take the result in onPostExecute.
 */
public class TaskRunner {

    /**
     * A cached pool starts a new thread whenever no idle one is free. Tasks therefore run in
     * parallel, and their results can arrive in any order.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(BackgroundTask task) {
        // The Handler is bound to the main looper, so posting from the pool thread delivers the
        // callback on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                Object result = task.doInBackground();
                main.post(() -> {
                    // Cancellation is checked only at delivery. A task cancelled while
                    // doInBackground runs still finishes its work, but no callback follows.
                    if (!task.cancelled) task.onResult(result);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (!task.cancelled) task.onError(e);
                });
            }
        });
    }

    public abstract static class BackgroundTask {
        /**
         * It is volatile, so a cancel written on one thread is seen by the delivery check on the
         * main thread.
         */
        private volatile boolean cancelled;

        public abstract Object doInBackground() throws Exception;

        public abstract void onResult(Object result);

        public void onError(Throwable t) {
            t.printStackTrace();
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public abstract static class Task extends BackgroundTask {

        public abstract void onPostExecute(Object result);

        @Override
        public void onResult(Object result) {
            onPostExecute(result);
        }
    }
}
