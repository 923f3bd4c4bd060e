/*
 * Immutable value of nine layout measurements: positions, origins and the pivot delta are packed
 * longs, and scale, translation, start, clip height and padding are floats. Equality compares the
 * packed fields through tl0.a, t12.a and s31.c and the floats through Float.compare. hashCode
 * mixes the fields with a multiplier of 31 through v2 helpers, and toString formats the packed
 * fields through tl0.d, t12.b and s31.h.
 */
package unnamed;

public final class SubMenuLayout {

    public final long childPosition;

    public final float mainScale;

    public final long mainOrigin;

    public final long childOrigin;

    public final float mainTranslationY;

    public final float childStartY;

    public final float clipHeight;

    public final float padding;

    public final long pivotDelta;

    public SubMenuLayout(long childPosition, float mainScale, long mainOrigin, long childOrigin, float mainTranslationY, float childStartY, float clipHeight, float padding, long pivotDelta) {
        this.childPosition = childPosition;
        this.mainScale = mainScale;
        this.mainOrigin = mainOrigin;
        this.childOrigin = childOrigin;
        this.mainTranslationY = mainTranslationY;
        this.childStartY = childStartY;
        this.clipHeight = clipHeight;
        this.padding = padding;
        this.pivotDelta = pivotDelta;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubMenuLayout)) {
            return false;
        }
        SubMenuLayout subMenuLayout = (SubMenuLayout) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as distinct from -0.0, which matches
        // how the float hashes behave.
        return tl0.a(this.childPosition, subMenuLayout.childPosition) && Float.compare(this.mainScale, subMenuLayout.mainScale) == 0 && t12.a(this.mainOrigin, subMenuLayout.mainOrigin) && t12.a(this.childOrigin, subMenuLayout.childOrigin) && Float.compare(this.mainTranslationY, subMenuLayout.mainTranslationY) == 0 && Float.compare(this.childStartY, subMenuLayout.childStartY) == 0 && Float.compare(this.clipHeight, subMenuLayout.clipHeight) == 0 && Float.compare(this.padding, subMenuLayout.padding) == 0 && s31.c(this.pivotDelta, subMenuLayout.pivotDelta);
    }

    @Override
    public final int hashCode() {
        // childPosition's hash times 31 starts the chain. v2.b and v2.e each take the next field,
        // the running value and 31, and the Long hash of pivotDelta is added at the end without a
        // further multiply.
        int iB = Long.hashCode(this.childPosition) * 31;
        iB = v2.e(v2.e(v2.b(this.mainScale, iB, 31), this.mainOrigin, 31), this.childOrigin, 31);
        iB = v2.b(this.mainTranslationY, iB, 31);
        iB = v2.b(this.childStartY, iB, 31);
        iB = v2.b(this.clipHeight, iB, 31);
        iB = v2.b(this.padding, iB, 31);
        return Long.hashCode(this.pivotDelta) + iB;
    }

    @Override
    public final String toString() {
        // The packed longs are converted to strings first, so they print in their helpers' format
        // rather than as raw long numbers.
        String strD = tl0.d(this.childPosition);
        String strB = t12.b(this.mainOrigin);
        String strB2 = t12.b(this.childOrigin);
        String strH = s31.h(this.pivotDelta);
        StringBuilder sb = new StringBuilder("SubMenuLayout(childPosition=");
        sb.append(strD);
        sb.append(", mainScale=");
        sb.append(this.mainScale);
        sb.append(", mainOrigin=");
        v2.y(sb, strB, ", childOrigin=", strB2, ", mainTranslationY=");
        v2.w(sb, this.mainTranslationY, ", childStartY=", this.childStartY, ", clipHeight=");
        v2.w(sb, this.clipHeight, ", padding=", this.padding, ", pivotDelta=");
        return v2.l(sb, strH, ")");
    }
}
