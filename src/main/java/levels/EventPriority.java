package levels;

/** Priority of an event. */
public enum EventPriority {
    DEFAULT,
    HIGH,
    LOW
}
