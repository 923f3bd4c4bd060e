/*
 * An Executor with no added methods, serving as a separate named type.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
