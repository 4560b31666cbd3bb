/*
 * Ends a future with a JPEG of the renderer's latest frame: attachCompleter queues the encoding on
 * the GL thread and returns its label at once, and if that thread has been released,
 * FallbackAction(2) runs instead.
 */
package gl;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import callback.Completer;
import callback.FutureResolver;

import scheduling.FallbackAction;

import java.io.ByteArrayOutputStream;

/** Takes the renderer's frame as a JPEG. */
public final class CaptureCallable implements FutureResolver {
    private final GlPipeline renderer;
    private final int quality;
    /**
     * Degrees handed to Matrix.postRotate.
     */
    private final int rotation;

    public CaptureCallable(GlPipeline renderer, int quality, int rotation) {
        this.renderer = renderer;
        this.quality = quality;
        this.rotation = rotation;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        renderer.runOnGlThread(() -> {
            Bitmap frame = renderer.frame;
            Matrix turn = new Matrix();
            turn.postRotate(rotation);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The matrix turns the frame as it is copied; for 90 or 270 the new bitmap swaps
            // sides, so 640x480 turned 270 gives 480x640.
            Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), turn, true)
                    .compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            // The JPEG byte array becomes the future's value.
            completer.set(jpeg.toByteArray());
        }, new FallbackAction(2));
        // CameraSupport.toFuture stores this string as the completer's label.
        return "CaptureCallable";
    }
}
