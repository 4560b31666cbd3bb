/*
 * Keeps the metadata map it is given; toBuilder hands payload and map to a builder, which copies
 * the map before adding to it.
 */
package transport;

import java.util.Map;

/** An event to upload, with its metadata. */
public final class EventRecord {
    public final String payload;
    public final Map<String, String> metadata;

    public EventRecord(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public EventRecordBuilder toBuilder() {
        return new EventRecordBuilder(payload, metadata);
    }
}
