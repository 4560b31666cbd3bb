/*
 * Reads the device's camera id list through the CameraManager system service into the shared
 * CameraRuntime, then ends the completer with null, or with the exception if the lookup throws.
 */
package camera;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import callback.Completer;

import java.util.concurrent.Executor;

/** Initialises a CameraRuntime from the Context, once, with no retry. */
public final class InitTask implements Runnable {
    private final CameraRuntime runtime;
    private final Context context;
    private final Completer completer;

    public InitTask(CameraRuntime runtime, Context context, Executor executor, int attempt, Completer completer, long startTime) {
        this.runtime = runtime;
        this.context = context;
        this.completer = completer;
    }

    @Override
    public void run() {
        try {
            // The ids are written before the completer ends, so code waiting on that future finds
            // them set.
            runtime.cameraIds = context.getSystemService(CameraManager.class).getCameraIdList();
            completer.set(null);
        } catch (Exception e) {
            completer.setException(e);
        }
    }
}
