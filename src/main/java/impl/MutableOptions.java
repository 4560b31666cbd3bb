/*
 * Writes into the inherited ordered map; inserting a key again replaces its value but keeps its
 * place.
 */
package impl;

/** Options that can be inserted. */
public class MutableOptions extends ImmutableOptions {
    public static MutableOptions create() {
        return new MutableOptions();
    }

    public void insertOption(OptionKey key, Object value) {
        options.put(key, value);
    }
}
