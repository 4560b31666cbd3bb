/*
 * A volatile open flag: stop clears it, and restart sets it and returns an already-completed
 * future holding null.
 */
package session;

import futures.FutureUtils;

import listenable.FutureHandle;

/** A capture session, open until stopped. */
public final class CaptureSession {
    public volatile boolean open = true;

    public void stop() {
        open = false;
    }

    public FutureHandle restart() {
        open = true;
        return FutureUtils.completed(null);
    }
}
