/*
 * Collects ItemEntry objects built from the owner's current lock and scope.
 */
package unnamed;

import androidx.compose.runtime.Latch;
import java.util.ArrayList;

public final class ItemListBuilder {
    public final ListOwner owner;
    public final int index;
    public final ArrayList items;

    public ItemListBuilder(ListOwner listOwner, int index) {
        this.owner = listOwner;
        this.index = index;
        this.items = new ArrayList();
    }

    /**
     * Does nothing while the owner's lock is null; otherwise it appends an entry with that lock,
     * value, scope and a null last argument, in insertion order.
     */
    public final void addItem(int value) {
        ListOwner listOwner = this.owner;
        Latch lock = listOwner.lock;
        if (lock == null) return;

        CanvasScope scope = listOwner.scope;
        ItemEntry entry = new ItemEntry(lock, value, scope, null);
        this.items.add(entry);
    }
}
