package eventbus;

/** Takes events. */
public interface EventSink {
    void dispatch(Event event);
}
