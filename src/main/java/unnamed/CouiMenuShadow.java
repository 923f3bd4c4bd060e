/*
 * An immutable pair of two modifiers, drawing and surface, with value equality. Two instances are
 * equal when both fields are equal, hashCode is the surface hash plus 31 times the drawing hash,
 * and toString lists both fields.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import kotlin.jvm.internal.Intrinsics;

public final class CouiMenuShadow {
    public final Modifier drawing;
    public final Modifier surface;

    public CouiMenuShadow(Modifier drawing, Modifier surface) {
        this.drawing = drawing;
        this.surface = surface;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CouiMenuShadow)) {
            return false;
        }

        CouiMenuShadow that = (CouiMenuShadow) obj;
        if (!Intrinsics.areEqual(this.drawing, that.drawing)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.surface, that.surface)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // equals compares through Intrinsics.areEqual, which accepts nulls, but this line calls
        // hashCode on each field directly, so both fields are expected to be non-null.
        return this.surface.hashCode() + (this.drawing.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CouiMenuShadow(drawing=" + this.drawing + ", surface=" + this.surface + ')';
    }
}
