/*
 * Keeps a nullable value in a state cell. Reading it fails a check unless emptyLock is the
 * SENTINEL, and isSentinel tests by identity.
 */
package unnamed;

public final class ValueHolder2 extends ClampKt {
    public final MutableValue state = StateFactory.createState(null);

    @Override
    public final Object currentValue() {
        if (ComposeUtils2.emptyLock != ListFactory.SENTINEL) {
            StateChecks.fail("Check failed.");
        }
        Object value = this.state.getValue();
        return value == null ? null : value;
    }

    @Override
    public final boolean isSentinel(SnapshotToken value) {
        return value == ListFactory.SENTINEL;
    }
}
