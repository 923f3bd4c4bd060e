/*
 * Holds twelve shadow parameters (elevation, two packed colors, light position and radius, a
 * layout, sdf, power, powerMix, speed and a corner flag) as an immutable value. equals, hashCode
 * and toString walk the fields in declaration order. Colors are compared and printed through
 * ColorChannels but hashed as raw longs. The mask-taking constructor supplies preset values for
 * the later fields, and copy rebuilds an instance, replacing only the fields whose mask bits are
 * clear.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * A value type. Floats compare with Float.compare, so NaN equals NaN and 0.0 differs from −0.0.
 * Colors compare through ColorChannels.sameColor.
 */
public final class CouiFloatingShadow {
    public final float elevation;
    public final long color;
    public final float lightY;
    public final float lightZ;
    public final float lightRadius;
    public final long causticColor;
    public final CouiFloatingLayout layout;
    public final float sdf;
    public final float power;
    public final float powerMix;
    public final float speed;
    public final boolean smoothCorner;

    /**
     * Stores every argument as given, with no checks; hashCode dereferences layout, so hashing
     * needs it non-null.
     */
    public CouiFloatingShadow(float f, long j, float f2, float f3, float f4, long j2, CouiFloatingLayout couiFloatingLayout, float f5, float f6, float f7, float f8, boolean z) {
        this.elevation = f;
        this.color = j;
        this.lightY = f2;
        this.lightZ = f3;
        this.lightRadius = f4;
        this.causticColor = j2;
        this.layout = couiFloatingLayout;
        this.sdf = f5;
        this.power = f6;
        this.powerMix = f7;
        this.speed = f8;
        this.smoothCorner = z;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CouiFloatingShadow)) return false;
        CouiFloatingShadow that = (CouiFloatingShadow) other;
        return Float.compare(this.elevation, that.elevation) == 0
                && ColorChannels.sameColor(this.color, that.color)
                && Float.compare(this.lightY, that.lightY) == 0
                && Float.compare(this.lightZ, that.lightZ) == 0
                && Float.compare(this.lightRadius, that.lightRadius) == 0
                && ColorChannels.sameColor(this.causticColor, that.causticColor)
                && Intrinsics.areEqual(this.layout, that.layout)
                && Float.compare(this.sdf, that.sdf) == 0
                && Float.compare(this.power, that.power) == 0
                && Float.compare(this.powerMix, that.powerMix) == 0
                && Float.compare(this.speed, that.speed) == 0
                && this.smoothCorner == that.smoothCorner;
    }

    @Override
    public final int hashCode() {
        // Folds each field as h = h * 31 + fieldHash. The helpers multiply after adding, which
        // pre-scales the result for the next field, and the closing Boolean hash is added
        // unscaled.
        int result = Float.hashCode(this.elevation);
        result = hashLong(result * 31, this.color, 31);
        result = hashFloat(this.lightY, result, 31);
        result = hashFloat(this.lightZ, result, 31);
        result = hashFloat(this.lightRadius, result, 31);
        result = hashLong(result, this.causticColor, 31);
        result = (result + this.layout.hashCode()) * 31;
        result = hashFloat(this.sdf, result, 31);
        result = hashFloat(this.power, result, 31);
        result = hashFloat(this.powerMix, result, 31);
        result = hashFloat(this.speed, result, 31);
        return result + Boolean.hashCode(this.smoothCorner);
    }

    @Override
    public final String toString() {
        String colorStr = ColorChannels.colorToString(this.color);
        String causticStr = ColorChannels.colorToString(this.causticColor);
        StringBuilder builder = new StringBuilder("CouiFloatingShadow(");
        builder.append("elevation=");
        builder.append(this.elevation);
        builder.append(", color=");
        builder.append(colorStr);
        builder.append(", lightY=");
        // Emits lightY, the lightZ label, lightZ and the lightRadius label, so the next append
        // supplies the radius value.
        appendFields(builder, this.lightY, ", lightZ=", this.lightZ, ", lightRadius=");
        builder.append(this.lightRadius);
        builder.append(", causticColor=");
        builder.append(causticStr);
        builder.append(", layout=");
        builder.append(this.layout);
        builder.append(", sdf=");
        builder.append(this.sdf);
        builder.append(", power=");
        appendFields(builder, this.power, ", powerMix=", this.powerMix, ", speed=");
        builder.append(this.speed);
        builder.append(", smoothCorner=");
        builder.append(this.smoothCorner);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Fills power, powerMix, speed and smoothCorner from the bits of i. Bit 256 set gives power
     * 0.6, else 0.3; bit 512 set gives powerMix 0.6, else 0.2; bit 1024 set gives speed 18, else
     * 1.4; bit 2048 set forces smoothCorner false, else z is used. For i = 0 the result is 0.3,
     * 0.2, 1.4 and z; for i = 256 | 1024 it is 0.6, 0.2, 18 and z.
     */
    public CouiFloatingShadow(float f, long j, float f2, float f3, float f4, long j2, CouiFloatingLayout couiFloatingLayout, float f5, boolean z, int i) {
        this(f, j, f2, f3, f4, j2, couiFloatingLayout, f5, (i & 256) != 0 ? 0.6f : 0.3f, (i & 512) == 0 ? 0.2f : 0.6f, (i & 1024) != 0 ? 18.0f : 1.4f, (i & 2048) != 0 ? false : z);
    }

    /**
     * Builds a new instance from couiFloatingShadow, keeping each field whose bit in i is set and
     * taking the argument otherwise: bit 2 keeps color (else j), bit 64 keeps layout, bit 128
     * keeps sdf (else sdfValue), and bit 2048 keeps smoothCorner (else true). Every other field is
     * always copied, so i = 2 | 64 | 2048 yields a copy that differs only in sdf.
     */
    public static CouiFloatingShadow copy(CouiFloatingShadow couiFloatingShadow, long j, CouiFloatingLayout couiFloatingLayout, float sdfValue, int i) {
        float elevation = couiFloatingShadow.elevation;
        long color = (i & 2) != 0 ? couiFloatingShadow.color : j;
        float lightY = couiFloatingShadow.lightY;
        float lightZ = couiFloatingShadow.lightZ;
        float lightRadius = couiFloatingShadow.lightRadius;
        long causticColor = couiFloatingShadow.causticColor;
        CouiFloatingLayout layout = (i & 64) != 0 ? couiFloatingShadow.layout : couiFloatingLayout;
        float sdf = (i & 128) != 0 ? couiFloatingShadow.sdf : sdfValue;
        float power = couiFloatingShadow.power;
        float powerMix = couiFloatingShadow.powerMix;
        float speed = couiFloatingShadow.speed;
        boolean smoothCorner = (i & 2048) != 0 ? couiFloatingShadow.smoothCorner : true;
        return new CouiFloatingShadow(elevation, color, lightY, lightZ, lightRadius, causticColor, layout, sdf, power, powerMix, speed, smoothCorner);
    }

    /** (hash + the colour's hash) * factor, the data-class hash step. */
    private static int hashLong(int hash, long color, int factor) {
        return (hash + Long.hashCode(color)) * factor;
    }

    /** (hash + the float's hash) * factor. */
    private static int hashFloat(float value, int hash, int factor) {
        return (hash + Float.hashCode(value)) * factor;
    }

    /**
     * Appends a, b, c, d in order, emitting a value, a label, a value and the following label in
     * one call.
     */
    private static void appendFields(StringBuilder sb, float a, String b, float c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
