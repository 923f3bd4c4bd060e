package unnamed;

public interface SuspendingAction {
  /**
   * Receives the scope and the continuation to suspend with.
   */
  Object invoke(CoroutineScope coroutineScope, ContinuationBase continuation);
}
