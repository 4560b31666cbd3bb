package latch;

/** Lets one signal through at a time. */
public final class Gate {
    public volatile boolean pending;
}
