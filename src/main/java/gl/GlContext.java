package gl;

import camera.RenderSettings;

import glutil.InputFormat;

import java.util.concurrent.atomic.AtomicBoolean;

/** State of a renderer's GL context. */
public final class GlContext {
    public final AtomicBoolean initialized = new AtomicBoolean();
    public volatile Thread glThread;
    public volatile InputFormat inputFormat = InputFormat.DEFAULT;
    public volatile RenderSettings target;
    /** How many times reconfigure rebuilt the program. */
    public int builds;

    /**
     * Rebuilds the GL program for {@link #inputFormat}. OpenGL is a renderer and is not here: this
     * stand-in only counts the rebuilds in {@link #builds}.
     */
    public void reconfigure(RenderSettings target) {
        this.target = target;
        builds++;
    }
}
