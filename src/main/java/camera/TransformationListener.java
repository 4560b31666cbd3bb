package camera;

/** Told how the output is transformed. */
public interface TransformationListener {
    void onTransformationInfo(TransformationInfo info);
}
