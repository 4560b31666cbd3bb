/*
 * Immutable; withPriority makes a new target. EventDatabase.loadEvents matches rows on the
 * priority's ordinal, so reordering EventPriority changes which rows load.
 */
package transport;

import levels.EventPriority;

/** Where events go, and at what priority. */
public final class TransportTarget {
    public final String name;
    public final EventPriority priority;

    public TransportTarget(String name, EventPriority priority) {
        this.name = name;
        this.priority = priority;
    }

    public TransportTarget withPriority(EventPriority priority) {
        return new TransportTarget(name, priority);
    }
}
