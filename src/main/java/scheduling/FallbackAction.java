package scheduling;

import camera.CameraSupport;

/** Runs instead of a task that the released GL thread no longer takes. */
public final class FallbackAction implements Runnable {
    private final int type;

    public FallbackAction(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        CameraSupport.debug("GlPipeline", "GL thread is released; task " + type + " skipped.");
    }
}
