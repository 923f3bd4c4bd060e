/*
 * Carries the state of a suspended RangeUtil.k call. invokeSuspend saves the resumed value, sets
 * the sign bit of labelState and re-enters RangeUtil.k with this object.
 */
package unnamed;

public final class MeasureContinuation extends ContinuationBase {
  public Effect measurer;
  public MeasureNode measureState;
  public long timeMillis;
  public ObjectBox request;
  public MeasureOwner owner;
  public Object resultValue;
  public int labelState;

  @Override
  public final Object invokeSuspend(Object object) {
    this.resultValue = object;
    this.labelState |= Integer.MIN_VALUE;
    return (RangeUtil.k(null, null, 0L, null, this));
  }

  public MeasureContinuation(Continuation continuation) {
    super(continuation);
  }
}
