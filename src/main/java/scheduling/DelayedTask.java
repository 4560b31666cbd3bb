/*
 * Resolver for CameraSupport.toFuture that schedules the completer to end after delayMillis with
 * ResultHolder.result as read when the delay runs out, so a write to the holder during the delay
 * is the one delivered.
 */
package scheduling;

import callback.Completer;
import callback.FutureResolver;
import callback.ResultHolder;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Completes with the holder's result after a delay. */
public final class DelayedTask implements FutureResolver {
    private final ResultHolder holder;
    private final ScheduledExecutorService executor;
    private final long delayMillis;

    public DelayedTask(ResultHolder holder, ScheduledExecutorService executor, long delayMillis, int type) {
        this.holder = holder;
        this.executor = executor;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        executor.schedule(() -> completer.set(holder.result), delayMillis, TimeUnit.MILLISECONDS);
        // The label names the delay; 500 gives "DelayedTask(500 ms)".
        return "DelayedTask(" + delayMillis + " ms)";
    }
}
