package impl;

/** A surface that is active until released. */
public class PendingSurface {
    private volatile boolean released;

    public void release() {
        released = true;
    }

    public boolean isActive() {
        return !released;
    }
}
