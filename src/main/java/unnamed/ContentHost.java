/*
 * Hosts content through a ContentDelegate whose content is a HostCallback bound to this host, and
 * holds activeState and pendingState cells that both start null. Activation and deactivation both
 * post a DispatchingProvider(0, this) through TextReader.post.
 */
package unnamed;

public final class ContentHost extends ContentHostBase implements LifecycleAware, Measurable {
    public HostOwner owner;
    public final MutableValue activeState;
    public final MutableValue pendingState;

    public ContentHost(HostOwner owner) {
        this.owner = owner;
        this.activeState = StateFactory.createState(null);
        this.pendingState = StateFactory.createState(null);
        HostCallback content = new HostCallback(2, this);
        ContentDelegate original = new ContentDelegate();
        original.content = content;
        this.attachDelegate(original);
    }

    @Override
    public final void onActivate() {
        TextReader.post(this, new DispatchingProvider(0, this));
    }

    @Override
    public final void onDeactivate() {
        TextReader.post(this, new DispatchingProvider(0, this));
    }
}
