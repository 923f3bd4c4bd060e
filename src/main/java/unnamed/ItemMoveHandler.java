/*
 * Passes the owner and the item's index in owner.d to the function held in the callback state.
 * Both kinds do exactly the same thing, and the result is always d32.a.
 */
package unnamed;

public final class ItemMoveHandler implements ff0 {
    public final int kind;
    public final ru owner;
    public final m01 callback;

    public ItemMoveHandler(ru owner, m01 callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    // Hands the owner and the item's position to the stored callback.
    @Override
    public final Object d(Object obj) {
        int i = this.kind;
        d32 unit = d32.a;
        at1 callbackState = this.callback;
        ru owner = this.owner;
        switch (i) {
            case 0:
                wt item = (wt) obj;
                item.getClass();
                ((jf0) (tf0) callbackState.getValue()).invoke(owner, owner.d.indexOf(item));
                return unit;
            default:
                wt item2 = (wt) obj;
                item2.getClass();
                ((jf0) (tf0) callbackState.getValue()).invoke(owner, owner.d.indexOf(item2));
                return unit;
        }
    }
}
