package unnamed;

public final class CouiMenuShadow {
    public final Modifier2 drawing;
    public final Modifier2 surface;

    public CouiMenuShadow(Modifier2 drawing, Modifier2 surface) {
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
        // Both fields take part in equality, matching hashCode.
        if (!Checks.areEqual(this.drawing, that.drawing)) {
            return false;
        }
        if (!Checks.areEqual(this.surface, that.surface)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // drawing * 31 + surface. This dereferences both fields, so neither may be null here.
        return this.surface.hashCode() + (this.drawing.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CouiMenuShadow(drawing=" + this.drawing + ", surface=" + this.surface + ')';
    }
}
