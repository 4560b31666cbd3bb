package camera;

import java.util.concurrent.Executor;

/** The camera runtime; {@link InitTask} initialises it on its executor. */
public final class CameraRuntime {
    public final Executor executor;
    /** Ids of the device's cameras, set by InitTask. */
    public volatile String[] cameraIds;

    public CameraRuntime(Executor executor) {
        this.executor = executor;
    }
}
