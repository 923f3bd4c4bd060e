/*
 * Declares an action that suspends within a CoroutineScope and resumes through a Continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

public interface SuspendingAction {
  Object invoke(CoroutineScope coroutineScope, Continuation continuation);
}
