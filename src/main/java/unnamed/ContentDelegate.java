/*
 * A modifier node whose Supplier get always returns EmptyValue.INSTANCE, whatever content holds.
 */
package unnamed;

import androidx.compose.ui.Modifier;

public final class ContentDelegate extends Modifier.Node
        implements Supplier {
    public ContentHolder content;

    @Override
    public final Object get() {
        return EmptyValue.INSTANCE;
    }
}
