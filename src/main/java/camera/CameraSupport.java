package camera;

import android.util.Log;

import callback.Completer;
import callback.FutureResolver;

import listenable.FutureHandle;

public final class CameraSupport {
    /** Makes a future and hands its completer to {@code resolver}; the future fails if the resolver throws. */
    public static FutureHandle toFuture(FutureResolver resolver) {
        FutureHandle future = new FutureHandle();
        Completer completer = new Completer(future);
        try {
            completer.label = resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return future;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
