package unnamed;

public final class ContentDelegate extends ModifierNode
        implements Supplier {
    public ContentHolder content;

    /**
     * Always returns EmptyValue.INSTANCE, whatever content holds.
     */
    @Override
    public final Object get() {
        return EmptyValue.INSTANCE;
    }
}
