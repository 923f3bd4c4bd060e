/*
 * Node holding an ObjectState and a version; assign copies both from another node under a shared
 * static lock, and copy reuses the state under a new id.
 */
package unnamed;

public final class CacheNode extends CacheNodeBase {
    public int version;
    public ObjectState state;

    public CacheNode(long id, ObjectState state) {
        super(id);
        this.state = state;
    }

    @Override
    public final void assign(CacheNodeBase cacheNodeBase) {
        cacheNodeBase.getClass();
        CacheNode cacheNode = (CacheNode) cacheNodeBase;
        synchronized (ColorConverter.lock) {
            this.state = cacheNode.state;
            this.version = cacheNode.version;
        }
    }

    @Override
    public final CacheNodeBase copy(long id) {
        // The version is not copied, so the new node starts at 0.
        return new CacheNode(id, this.state);
    }
}
