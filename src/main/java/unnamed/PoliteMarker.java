package unnamed;

/**
 * Marker whose instances are all equal; its string form is "Polite".
 */
public final class PoliteMarker {
  @Override
  public final boolean equals(Object object) {
    if (!(object instanceof PoliteMarker)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // A constant hash keeps hashing consistent with every instance being equal.
    return Integer.hashCode(0);
  }

  @Override
  public final String toString() {
    return "Polite";
  }
}
