package camera;

/** Settings of a renderer. */
public final class RenderSettings {
}
