/*
 * TaskRunnable's default step writes zoom, which is volatile so other threads read the latest
 * value.
 */
package zoom;

import configkeys.ZoomValue;

import java.util.concurrent.Executor;

/** Holds the current zoom. */
public final class ZoomController {
    public final Executor executor;
    public volatile ZoomValue zoom;

    public ZoomController(Executor executor) {
        this.executor = executor;
    }
}
