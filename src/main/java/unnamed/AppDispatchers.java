/*
 * Static holders created when the class loads: a NodeFactory built with 21, and a root coroutine
 * scope on Dispatchers.Default.
 */
package unnamed;

public abstract class AppDispatchers {
    public static final NodeFactory jobPool = new NodeFactory(21);
    public static final CoroutineScope rootScope;

    static {
        final CoroutineScope scope = ListFactory.createScope(Dispatchers.Default);
        ListFactory.attachJob(scope, null);
        rootScope = scope;
    }
}
