package observers;

import impl.Payload;

/** An observed state. */
public final class ObservedPayload implements Payload {
}
