package impl;

import takepicture.CaptureController;

/** Binds a capture to its controller. */
public final class CaptureBinding {
    public final CaptureController controller;

    public CaptureBinding(CaptureController controller) {
        this.controller = controller;
    }
}
