package camera;

import impl.PendingSurface;

/** A request for a surface. */
public final class SurfaceRequestInfo {
    public final PendingSurface source;

    public SurfaceRequestInfo(PendingSurface source) {
        this.source = source;
    }
}
