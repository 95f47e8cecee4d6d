package com.prisario.weather.utils.task;

/**
 * The work of a task, run off the main thread. The activity is null once it is gone.
 *
 * @param <A> the activity the task belongs to
 * @param <P> the parameters
 * @param <G> the progress values
 * @param <R> the result
 */
public interface BackgroundTask<A, P, G, R> {

    R doInBackground(A activity, ProgressPublisher<G> publisher, P... params);
}
