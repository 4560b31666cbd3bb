/*
 * Made only through EventRecord.toBuilder, as its constructor is package-private; addMetadata
 * chains and replaces the value of a name already present.
 */
package transport;

import java.util.HashMap;
import java.util.Map;

/** Builds an EventRecord. */
public final class EventRecordBuilder {
    private final String payload;
    private final Map<String, String> metadata;

    EventRecordBuilder(String payload, Map<String, String> metadata) {
        this.payload = payload;
        // The copy keeps addMetadata off the source record's map; a null map throws here.
        this.metadata = new HashMap<>(metadata);
    }

    public EventRecordBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventRecord build() {
        return new EventRecord(payload, metadata);
    }
}
