package futures;

import listenable.FutureHandle;

/** Turns an input into a future. */
public interface FutureTransform {
    FutureHandle apply(Object input);
}
