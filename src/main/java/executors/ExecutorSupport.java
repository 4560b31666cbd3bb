/*
 * Holds one cached thread pool, made when the class loads, which every defaultExecutor call
 * returns.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorSupport {
    private static final Executor DEFAULT = Executors.newCachedThreadPool();

    /** One shared background executor. */
    public static Executor defaultExecutor() {
        return DEFAULT;
    }
}
