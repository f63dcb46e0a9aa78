/*
 * Maps an index back to an array element, giving null instead of throwing; index 5 in a five-value
 * array gives null.
 */
package unnamed;

public final class EnumLookup {

    public static final EnumLookup INSTANCE = new EnumLookup();

    /** The value at index, or null when there is none. */
    public <T> T fromIndex(int index, T[] values) {
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
