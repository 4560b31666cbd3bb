/*
 * Holds a scheduler and a volatile screen-flash flag, which TaskRunnable step 21 sets true.
 */
package session;

import java.util.concurrent.ScheduledExecutorService;

/** Controls the screen flash. */
public final class FlashController {
    public final ScheduledExecutorService scheduler;
    public volatile boolean screenFlashOn;

    public FlashController(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }
}
