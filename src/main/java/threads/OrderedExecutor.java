package threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs its tasks one at a time, in the order given, on one thread of its own. */
public final class OrderedExecutor implements Executor {
    private final Executor thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }
}
