package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 ends the drag, any other mode cancels it.
 */
public final class CallbackProvider implements Function0 {
  public final int mode;
  public final DragCallback callback;

  /**
   * The arguments come callback first and mode second, the reverse of the field order.
   */
  public CallbackProvider(DragCallback callback, int mode) {
    this.mode = mode;
    this.callback = callback;
  }

  @Override
  public final Object invoke() {
    int mode = this.mode;
    Unit unit = Unit.INSTANCE;
    DragCallback dragCallback = this.callback;
    switch (mode) {
      case 0:
        dragCallback.onDragEnd();
        break;
      default:
        dragCallback.onCancel();
        break;
    }
    // Always returns Unit.INSTANCE, whichever callback ran.
    return unit;
  }
}
