/*
 * A name and value pair compared on both fields, so matching pairs are equal and hash alike.
 */
package eventstore;

import java.util.Objects;

/** One metadata row of an event; equal rows collapse in a set. */
public final class MetadataEntry {
    public final String name;
    public final String value;

    public MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        // Objects.equals lets either field be null: two null names count as equal, and a null
        // other fails instanceof.
        return other instanceof MetadataEntry
                && Objects.equals(name, ((MetadataEntry) other).name)
                && Objects.equals(value, ((MetadataEntry) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
