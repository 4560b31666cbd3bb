package impl;

import java.util.LinkedHashMap;

/** Options kept in insertion order. */
public class ImmutableOptions implements ConfigSource {
    final LinkedHashMap<OptionKey, Object> options = new LinkedHashMap<>();

    /** Makes a copy, so later changes to {@code source} do not reach it. */
    public static ImmutableOptions from(ConfigSource source) {
        ImmutableOptions copy = new ImmutableOptions();
        source.visit(key -> copy.options.put(key, source.retrieveOption(key, null)));
        return copy;
    }

    @Override
    public Object retrieveOption(OptionKey key, Object defaultValue) {
        return options.getOrDefault(key, defaultValue);
    }

    @Override
    public void visit(OptionVisitor visitor) {
        for (OptionKey key : options.keySet()) {
            visitor.onOption(key);
        }
    }
}
