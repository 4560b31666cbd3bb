package eventbus;

/** An event. */
public final class Event {
}
