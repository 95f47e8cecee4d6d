package com.prisario.weather.utils.task;

/**
 * Handed to a running BackgroundTask for reporting progress values.
 */
public interface ProgressPublisher<G> {
}
