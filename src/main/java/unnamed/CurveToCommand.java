/*
 * Stores the six coordinates of an immutable curve-to path segment, with value equality, a
 * matching hash and a readable text form.
 */
package unnamed;

public final class CurveToCommand extends PathSegment {
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    public final float x3;
    public final float y3;

    public CurveToCommand(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
        super(2);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CurveToCommand)) {
            return false;
        }
        final CurveToCommand curveToCommand = (CurveToCommand) o;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, which
        // agrees with Float.hashCode, so equal objects hash alike.
        return Float.compare(this.x1, curveToCommand.x1) == 0 && Float.compare(this.y1, curveToCommand.y1) == 0 && Float.compare(this.x2, curveToCommand.x2) == 0 && Float.compare(this.y2, curveToCommand.y2) == 0 && Float.compare(this.x3, curveToCommand.x3) == 0 && Float.compare(this.y3, curveToCommand.y3) == 0;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order starting from x1, and y3 is added last
        // without a further multiplier.
        final int hash = Float.hashCode(this.x1) * 31;
        final int hash1 = OutlinedHelpers.hashStep(this.y1, hash, 31);
        final int hash2 = OutlinedHelpers.hashStep(this.x2, hash1, 31);
        final int hash3 = OutlinedHelpers.hashStep(this.y2, hash2, 31);
        final int hash4 = OutlinedHelpers.hashStep(this.x3, hash3, 31);
        return Float.hashCode(this.y3) + hash4;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = OutlinedHelpers.startBuilder("CurveTo(x1=", this.x1, ", y1=", this.y1, ", x2=");
        OutlinedHelpers.appendFields(builder, this.x2, ", y2=", this.y2, ", x3=");
        // The printed label is CurveTo, and the fields appear in the order x1, y1, x2, y2, x3, y3.
        return builder.append(this.x3).append(", y3=").append(this.y3).append(")").toString();
    }
}
