/*
 * Builds the outline of a rounded rectangle whose corners follow the superellipse x^n + y^n = 1,
 * with n taken from cornerWeight, instead of circular arcs. The radius is scaled by the density
 * and clamped to half the shorter side. A zero result gives a plain rectangle; otherwise each
 * corner is sampled into straight segments and the four corners are joined clockwise into one
 * closed path.
 */
package unnamed;

public final class CornerShape implements ItemMeasurePolicy {
    public final float radius;
    public final float cornerWeight;

    public CornerShape(float radius) {
        this(radius, 2.5f);
    }

    public CornerShape(float radius, float cornerWeight) {
        this.radius = radius;
        this.cornerWeight = cornerWeight;
        // Rejects radii that are NaN, infinite or negative; NaN fails both comparisons, so the
        // first test catches it.
        if (!(Math.abs(radius) <= Float.MAX_VALUE) || !(radius >= 0.0f)) {
            Preconditions.fail("圆角半径必须为有限非负值");
            throw null;
        }
        if (!(Math.abs(cornerWeight) <= Float.MAX_VALUE) || !(cornerWeight >= 2.0f)) {
            Preconditions.fail("圆角权重必须为有限值且不小于 2, 与轮廓 Shader 保持一致");
            throw null;
        }
    }

    @Override // unnamed.ItemMeasurePolicy
    public final ContentPainter createOutline(long j, LayoutDirection layoutDirection, ItemPlacer density) {
        layoutDirection.getClass();
        density.getClass();
        float scaledRadius = this.radius * density.getDensity();
        float minDimension = CacheKey.minDimension(j);
        if (minDimension < 0.0f) {
            minDimension = 0.0f;
        }
        // Example: radius 12 at density 2 on a 40 by 20 size gives 24, which is clamped to 10.
        float q = ClampKt.coerceIn(scaledRadius, 0.0f, minDimension / 2.0f);
        if (q == 0.0f) {
            // Width comes from the high 32 bits of j and height from the low 32 bits, each read as
            // float bits.
            return new KeyedValue(new Rect2(0.0f, 0.0f, Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 4294967295L))));
        }
        // superellipse corner: x^n + y^n = 1, sampled into line segments
        double weight = this.cornerWeight;
        double inverseWeight = 1.0d / weight;
        // pow is the x, and also the y, at which the curve meets the diagonal, because pow^n =
        // 0.5.
        double pow = Math.pow(0.5d, inverseWeight);
        // Example: n 2.5 and q 10 give pow of about 0.758 and sqrt(1.5*10*0.758/0.2) of about 7.5,
        // so 8 segments.
        int segments = (int) Math.ceil(Math.sqrt((((weight - 1.0d) * q) * pow) / 0.2d));
        if (segments < 1) {
            segments = 1;
        }
        int count = segments + 1;
        double[] curve = new double[count];
        for (int k = 0; k < count; k++) {
            // curve[k] is the curve's y for x sampled evenly from 0 to pow; curve[0] is 1 and
            // curve[segments] equals pow.
            curve[k] = Math.pow(1.0d - Math.pow((k * pow) / segments, weight), inverseWeight);
        }
        Path2 path = PathFactory.newPath();
        path.moveTo(q, 0.0f);
        int corner = 0;
        while (true) {
            if (corner >= 4) {
                break;
            }
            int lastStep = segments * 2;
            if (lastStep >= 0) {
                int step = 0;
                while (true) {
                    // Each corner emits 2*segments+1 points. The first half steps x evenly up to
                    // the diagonal, and the second half reuses the samples mirrored with y stepped
                    // evenly, so both sides of the corner get the same spacing.
                    int firstHalf = step <= segments ? 1 : 0;
                    int index = step <= segments ? step : lastStep - step;
                    double t = ((index * pow) / segments);
                    double curveValue = curve[index];
                    float dx = (float) (q * (firstHalf != 0 ? t : curveValue));
                    if (firstHalf != 0) {
                        t = curveValue;
                    }
                    float dy = (float) (q * t);
                    // Corners run clockwise: top right goes from (w-q, 0) to (w, q), then bottom
                    // right and bottom left follow, and top left ends at the moveTo start (q, 0).
                    if (corner == 0) {
                        path.lineTo((Float.intBitsToFloat((int) (j >> 32)) - q) + dx, q - dy);
                    } else if (corner == 1) {
                        path.lineTo((Float.intBitsToFloat((int) (j >> 32)) - q) + dy, (Float.intBitsToFloat((int) (j & 4294967295L)) - q) + dx);
                    } else if (corner == 2) {
                        path.lineTo(q - dx, (Float.intBitsToFloat((int) (j & 4294967295L)) - q) + dy);
                    } else {
                        path.lineTo(q - dy, q - dx);
                    }
                    if (step == lastStep) {
                        break;
                    }
                    step++;
                }
            }
            corner++;
        }
        path.nativePath.close();
        return new PathPainter(path);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CornerShape) {
            CornerShape cornerShape = (CornerShape) obj;
            if (DpValue.areEqual(this.radius, cornerShape.radius) && Float.compare(this.cornerWeight, cornerShape.cornerWeight) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.cornerWeight) + (Float.hashCode(this.radius) * 31);
    }

    @Override
    public final String toString() {
        return "CouiShape(radius=" + DpValue.format(this.radius) + ", cornerWeight=" + this.cornerWeight + ')';
    }
}
