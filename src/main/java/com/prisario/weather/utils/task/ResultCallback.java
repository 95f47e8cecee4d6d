package com.prisario.weather.utils.task;

/**
 * Receives a task's result on the main thread. The activity is null once it is gone.
 */
public interface ResultCallback<A, R> {

    void onResult(A activity, R result);
}
