/*
 * Adapts a ReferenceHolder to Watcher: dispose releases its source, and refresh reloads the source
 * only while a pending value exists.
 */
package unnamed;

public final class WatcherDelegate implements Watcher {
	public final ReferenceHolder delegate;

	public WatcherDelegate(ReferenceHolder delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void dispose() {
		this.delegate.source.release();
	}

	@Override
	public final void refresh() {
		ReferenceHolder self = this.delegate;
		if ((Pending) self.pending.get() != null) {
			self.source.reload();
		}
	}
}
