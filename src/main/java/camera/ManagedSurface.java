package camera;

import impl.PendingSurface;

/** A surface that the camera manages. */
public class ManagedSurface extends PendingSurface {
}
