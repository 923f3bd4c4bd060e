/*
 * Declares one call that builds a ContentNode from a given DispatchingProvider.
 */
package unnamed;

public interface ContentFactory {
    ContentNode create(DispatchingProvider provider);
}
