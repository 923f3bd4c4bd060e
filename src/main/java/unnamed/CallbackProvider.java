package unnamed;

/**
 * Mode 0 ends the drag, any other mode cancels it.
 */
public final class CallbackProvider implements ThunkAction {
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
  public final Object provide() {
    int mode = this.mode;
    UnitValue unit = UnitValue.INSTANCE;
    DragCallback dragCallback = this.callback;
    switch (mode) {
      case 0:
        dragCallback.onDragEnd();
        break;
      default:
        dragCallback.onCancel();
        break;
    }
    // Always returns UnitValue.INSTANCE, whichever callback ran.
    return unit;
  }
}
