package impl;

/** Options read by key. */
public interface ConfigSource {
    Object retrieveOption(OptionKey key, Object defaultValue);

    /** Calls the visitor once for each option held, in insertion order. */
    void visit(OptionVisitor visitor);
}
