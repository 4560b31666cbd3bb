package transport;

/** Selects the value a LibraryVersion reports. */
public final class ValueExtractor {
    public final int kind;

    public ValueExtractor(int kind) {
        this.kind = kind;
    }
}
