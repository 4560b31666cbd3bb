package listenable;

import java.util.concurrent.CompletableFuture;

/** The future every job returns. */
public class FutureHandle extends CompletableFuture<Object> {
}
