/*
 * Mutable pair of IntCell references exposed as a PairSource; both start null.
 */
package unnamed;

public final class IntPair implements PairSource {
    public IntCell first;
    public IntCell second;
}
