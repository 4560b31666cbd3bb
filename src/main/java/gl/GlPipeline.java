package gl;

import android.graphics.Bitmap;

import camera.RenderSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/** A renderer with a GL thread of its own. */
public class GlPipeline {
    public final GlContext context = new GlContext();
    /** The last frame drawn, set by the renderer (a stand-in: OpenGL is not here). */
    public volatile Bitmap frame;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    /** Runs {@code task} on the GL thread, or {@code fallback} at once when that thread no longer takes tasks. */
    public void runOnGlThread(Runnable task, Runnable fallback) {
        try {
            glThread.execute(task);
        } catch (RejectedExecutionException e) {
            fallback.run();
        }
    }

    public void release() {
        glThread.shutdown();
    }

    /** Runs on the GL thread, which it records as the context's. */
    public void init(RenderSettings settings) {
        context.glThread = Thread.currentThread();
        context.target = settings;
        context.initialized.set(true);
    }
}
