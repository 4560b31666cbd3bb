package impl;

/** Called once for each option of a {@link ConfigSource}. */
public interface OptionVisitor {
    void onOption(OptionKey key);
}
