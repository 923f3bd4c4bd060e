/*
 * transform delegates to the source and wraps its result in a DelayedResult carrying delayMillis.
 * Equality requires the same delay and sources that Checks.o accepts, and hashCode combines the
 * same two fields.
 */
package unnamed;

/**
 * Wraps the result of the given source together with a time offset.
 */
public final class TimeOffsetSource implements ValueTransform {
  public final ValueTransform source;
  public final long delayMillis;

  public TimeOffsetSource(ValueSource valueSource, long delayMillis) {
    this.source = valueSource;
    this.delayMillis = delayMillis;
  }

  @Override
  public final TransformResult transform(RenderContext renderContext) {
    TransformResult result = source.transform(renderContext);
    return new DelayedResult(result, delayMillis);
  }

  @Override
  public final boolean equals(Object object) {
    if (!(object instanceof TimeOffsetSource)) {
      return false;
    }
    TimeOffsetSource delayedValueSource = (TimeOffsetSource) object;
    return delayedValueSource.delayMillis == delayMillis && Checks.o(delayedValueSource.source, source);
  }

  @Override
  public final int hashCode() {
    // The source hash times 31 plus Long.hashCode(delayMillis); a source hash of 2 with delay 100
    // gives 62 + 100 = 162.
    int hash = source.hashCode() * 31;
    return Long.hashCode(delayMillis) + hash;
  }
}
