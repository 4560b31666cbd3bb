package flow;

/** A signal. */
public final class Signal {
}
