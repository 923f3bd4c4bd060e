// Stand-ins for two types that the decompiled fragment ItemListBuilder names and that nothing here
// defines (see DecompiledParts.kt). Java, because their fields are Compose runtime's Latch, which
// Kotlin code outside the runtime can't name. Only what ItemListBuilder uses.
package unnamed;

import androidx.compose.runtime.Latch;

public final class ListOwner {
    public Latch lock;
    public CanvasScope scope;
}

final class ItemEntry {
    ItemEntry(Latch lock, int value, CanvasScope scope, Object extra) {
    }
}
