package flow;

/** Takes signals. */
public interface SignalSink {
    void deliver(Signal signal);
}
