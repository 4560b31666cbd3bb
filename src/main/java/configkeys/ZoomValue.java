/*
 * Immutable zoom ratio, stored into ZoomController by TaskRunnable's default step.
 */
package configkeys;

/** A zoom ratio. */
public final class ZoomValue {
    public final float ratio;

    public ZoomValue(float ratio) {
        this.ratio = ratio;
    }
}
