/*
 * equals is not overridden, so keys match by identity: two keys with one name differ.
 */
package impl;

/** Names one option. */
public final class OptionKey {
    public final String name;

    public OptionKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
