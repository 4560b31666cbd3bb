package session;

import camera.MeteringAction;

import java.util.concurrent.Executor;

/** Holds the current focus and metering action. */
public final class FocusController {
    public final Executor executor;
    public volatile MeteringAction action;

    public FocusController(Executor executor) {
        this.executor = executor;
    }
}
