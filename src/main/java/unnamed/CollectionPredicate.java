/*
 * Returns a Boolean per input: modes 0 and 1 both report whether the held collection contains the
 * input, and any other mode trims the input list, in place, to elements also in the collection and
 * reports whether that changed it.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public final class CollectionPredicate implements Effect {
    public final int mode;
    public final Collection collection;

    public CollectionPredicate(int mode, Collection collection) {
        this.mode = mode;
        this.collection = collection;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.mode) {
            case 0:
                return Boolean.valueOf(this.collection.contains(input));
            case 1:
                return Boolean.valueOf(this.collection.contains(input));
            default:
                return Boolean.valueOf(((List) input).retainAll(this.collection));
        }
    }
}
