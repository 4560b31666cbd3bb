package messaging;

import collection.KeyedMap;

import java.util.Map;

/** Requests that wait for an answer, by id. */
public final class PendingRequests {
    public final Map<String, Object> requests = new KeyedMap();
}
