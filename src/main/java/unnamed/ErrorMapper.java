/*
 * Contract to wrap coroutine results, unwrap values and flag fatal throwables.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ErrorMapper {
    Object wrapResult(Continuation continuation, Object obj);

    boolean isFatal(Throwable th);

    Object unwrap(Object obj);
}
