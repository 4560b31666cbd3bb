package eventstore;

/** Records metrics of the event store. */
public interface MetricsRecorder {
}
