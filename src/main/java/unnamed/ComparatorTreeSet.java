/*
 * A TreeSet whose element order comes entirely from the supplied comparator, not from the
 * elements' natural ordering.
 */
package unnamed;

import java.util.Comparator;
import java.util.TreeSet;

public final class ComparatorTreeSet extends TreeSet {


    public ComparatorTreeSet(Comparator comparator) {
        super(comparator);
    }
}
