package camera;

import impl.Payload;

/** The camera's state. */
public final class CameraPayload implements Payload {
}
