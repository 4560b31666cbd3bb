package camera;

/** How the output is transformed. */
public final class TransformationInfo {
    public final boolean hasTransform;

    public TransformationInfo(boolean hasTransform) {
        this.hasTransform = hasTransform;
    }
}
