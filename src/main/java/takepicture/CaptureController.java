package takepicture;

import capturecore.CaptureUseCase;

/** Controls the captures of its owner. */
public final class CaptureController {
    public final CaptureUseCase owner;

    public CaptureController(CaptureUseCase owner) {
        this.owner = owner;
    }
}
