/*
 * Holds an EventDatabase and a MetricsRecorder; the database implements MetricsRecorder itself, so
 * one instance can fill both.
 */
package scheduling;

import eventstore.EventDatabase;
import eventstore.MetricsRecorder;

/** Uploads the stored events. */
public final class Uploader {
    public final EventDatabase store;
    public final MetricsRecorder metrics;

    public Uploader(EventDatabase store, MetricsRecorder metrics) {
        this.store = store;
        this.metrics = metrics;
    }
}
