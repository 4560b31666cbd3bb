package futures;

import listenable.FutureHandle;

public final class FutureUtils {
    public static ImmediateFuture completed(Object value) {
        return new ImmediateFuture(0, value);
    }

    /** Returns a new handle that ends as {@code future} ends; cancelling it leaves {@code future} running. */
    public static FutureHandle wrap(FutureHandle future) {
        FutureHandle handle = new FutureHandle();
        future.handle((value, failure) -> failure != null ? handle.completeExceptionally(failure) : handle.complete(value));
        return handle;
    }
}
