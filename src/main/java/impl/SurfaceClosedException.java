package impl;

/** A surface was closed before it could be used. */
public final class SurfaceClosedException extends Exception {
    public final PendingSurface surface;

    public SurfaceClosedException(String message, PendingSurface surface) {
        super(message);
        this.surface = surface;
    }
}
