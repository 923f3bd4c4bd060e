/*
 * Implements jw0's field operations on plain fields. M and N write a k0 node's fields directly. q,
 * r and s each compare one field of an l0 owner and replace it only on a match, returning whether
 * the swap happened.
 */
package unnamed;

// Compare-and-set operations done under the owner's lock.
public final class ReferenceFieldUpdater extends jw0 {
    @Override
    public final void M(k0 node, k0 next) {
        node.b = next;
    }

    @Override
    public final void N(k0 node, Thread thread) {
        node.a = thread;
    }

    @Override
    public final boolean q(l0 owner, h0 expected) {
        // q takes no new value from the caller and always installs h0.b.
        h0 replacement = h0.b;
        synchronized (owner) {
            // The comparison is by reference identity, so an equal but distinct object does not
            // match and nothing is written.
            if (owner.e != expected) {
                return false;
            }
            owner.e = replacement;
            return true;
        }
    }

    @Override
    public final boolean r(l0 owner, Object expected, Object obj) {
        synchronized (owner) {
            if (owner.d != expected) {
                return false;
            }
            owner.d = obj;
            return true;
        }
    }

    @Override
    public final boolean s(l0 owner, k0 expected, k0 node) {
        synchronized (owner) {
            if (owner.f != expected) {
                return false;
            }
            owner.f = node;
            return true;
        }
    }
}
