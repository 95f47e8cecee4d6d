/*
 * Runs one background job through a fluent chain: with stores a weak reference to the activity,
 * setTask and setCallback fill in the rest, and execute sends the work to ThreadPoolManager and
 * posts the result back through MainHandler. The builder carries its state into both threads, so
 * it is set up in full before execute is called.
 */
package com.prisario.weather.utils.task;

import com.lb.library.MainHandler;
import com.lb.library.executor.ThreadPoolManager;

import java.lang.ref.WeakReference;

/**
 * Runs a BackgroundTask on the pool and hands its result to a ResultCallback on the main thread.
 * The activity is held weakly, so a task outliving its screen does not keep it alive.
 */
public class TaskBuilder<A, P, G, R> {

    private final WeakReference<A> activityRef;
    private BackgroundTask<A, P, G, R> task;
    private ResultCallback<A, R> callback;
    private P[] params;

    private TaskBuilder(A activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static <A> TaskBuilder<A, ?, ?, ?> with(A activity) {
        return new TaskBuilder<>(activity);
    }

    /**
     * The cast changes only the compile-time type parameters, which are erased, so the same
     * builder is returned with its activity reference kept; no copy is made.
     */
    @SuppressWarnings("unchecked")
    public <P2, G2, R2> TaskBuilder<A, P2, G2, R2> setTask(BackgroundTask<A, P2, G2, R2> task) {
        TaskBuilder<A, P2, G2, R2> builder = (TaskBuilder<A, P2, G2, R2>) this;
        builder.task = task;
        return builder;
    }

    public TaskBuilder<A, P, G, R> setCallback(ResultCallback<A, R> callback) {
        this.callback = callback;
        return this;
    }

    @SafeVarargs
    public final void execute(P... params) {
        this.params = params;
        // The publisher has no methods yet, so the task gets an object it cannot report progress
        // through.
        final ProgressPublisher<G> publisher = new ProgressPublisher<G>() {
        };
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The activity is read here on the worker thread and again on the main thread, so
                // either read may give null if the screen has been collected in between.
                final R result = task.doInBackground(activityRef.get(), publisher, TaskBuilder.this.params);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback field is read only after the result is posted, so a
                        // callback set after execute but before the post runs is still used.
                        if (callback != null) {
                            callback.onResult(activityRef.get(), result);
                        }
                    }
                });
            }
        });
    }
}
