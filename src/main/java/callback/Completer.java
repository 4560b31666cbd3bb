package callback;

import listenable.FutureHandle;

/** Ends one FutureHandle. */
public final class Completer {
    private final FutureHandle future;
    /** What the resolver returned, to name this completer. */
    public Object label;

    public Completer(FutureHandle future) {
        this.future = future;
    }

    public void set(Object value) {
        future.complete(value);
    }

    public void setException(Throwable failure) {
        future.completeExceptionally(failure);
    }
}
