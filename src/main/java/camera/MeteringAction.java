package camera;

/** A focus and metering action. */
public final class MeteringAction {
}
