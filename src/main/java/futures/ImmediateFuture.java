package futures;

import listenable.FutureHandle;

/** A future that has already ended. */
public final class ImmediateFuture extends FutureHandle {
    /** Kind 1 is failed with {@code (Throwable) value}; any other kind is done with {@code value}. */
    public ImmediateFuture(int kind, Object value) {
        if (kind == 1) {
            completeExceptionally((Throwable) value);
        } else {
            complete(value);
        }
    }
}
