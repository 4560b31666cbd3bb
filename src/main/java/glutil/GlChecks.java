/*
 * Guards for GL code that throw IllegalStateException when a flag's state or the calling thread is
 * not the expected one.
 */
package glutil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GlChecks {
    public static void checkInitialized(AtomicBoolean flag, boolean expected) {
        if (flag.get() != expected) {
            throw new IllegalStateException("GL initialized is " + flag.get() + ", expected " + expected);
        }
    }

    public static void checkThread(Thread thread) {
        // A null thread, as before GlPipeline.init records one, always fails this check.
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Not on the GL thread");
        }
    }
}
