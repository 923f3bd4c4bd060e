/*
 * Draw callback with three behaviours chosen by kind: kind 0 fills a rectangle on the native
 * canvas with a Paint, kind 1 draws an arc from a state value, and any other kind draws two
 * full-height bars sized by start and end insets. For kind 0 the packed long carries two floats as
 * raw bits in its high and low 32 bits; for the other kinds it goes to the l70 drawing calls as a
 * color. The second constructor always sets kind to 1.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class DrawAction implements ff0 {

    public final int kind;

    // Packed size for kind 0, color otherwise.
    public final long packedValue;

    public final Object target;

    @Override
    public final Object d(Object obj) {
        int i = this.kind;
        d32 unit = d32.a;
        Object obj2 = this.target;
        switch (i) {
            case 0: {
                Paint paint = (Paint) obj2;
                cp0 scope = (cp0) obj;
                scope.getClass();
                scope.b();
                if (paint != null) {
                    Canvas canvasA = z2.a(scope.m0().n());
                    long j = this.packedValue;
                    // The high 32 bits are the rectangle's width and the low 32 bits its height,
                    // as raw float bits, drawn from the top-left origin; for example width 100f
                    // and height 50f give a rectangle from (0,0) to (100,50).
                    canvasA.drawRect(0.0f, 0.0f, Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 4294967295L)), paint);
                }
                return unit;
            }
            case 1: {
                // Progress is capped at 75 and turned into a rotating arc.
                at1 progressState = (at1) obj2;
                l70 drawScope = (l70) obj;
                drawScope.getClass();
                float fFloatValue = ((Number) progressState.getValue()).floatValue();
                if (fFloatValue > 75.0f) {
                    fFloatValue = 75.0f;
                }
                float sweepFraction;
                float rotation;
                // The capped progress is split into two phases: 0 to 37 maps to a fraction f over
                // 37 units, and 37 to 75 maps to f2 over the remaining 38 units. For example
                // progress 18.5 gives f = 0.5, and progress 56 gives f2 = (56 - 37) / 38 = 0.5.
                // Each phase passes its fraction, eased through xt0.a or xt0.b for the sweep, to
                // z80.B with the endpoint constants.
                if (fFloatValue <= 37.0f) {
                    float f = fFloatValue / 37.0f;
                    sweepFraction = z80.B(0.24f, 0.86f, xt0.a.a(f));
                    rotation = z80.B(-90.0f, -41.0f, f);
                } else {
                    float f2 = (fFloatValue - 37.0f) / 38.0f;
                    sweepFraction = z80.B(0.86f, 0.24f, xt0.b.a(f2));
                    rotation = z80.B(-41.0f, 270.0f, f2);
                }
                // f3 takes 90 and 450 as its endpoints, a 360-degree span, with progress divided
                // by 75, so at the cap of 75 the fraction is exactly 1.
                float f3 = z80.B(90.0f, 450.0f, fFloatValue / 75.0f);
                // The arc diameter is 0.9285714 (13/14) of xp1.c of the draw size, and the stroke
                // below uses 0.071428575 (1/14); the two fractions add up to 1.
                float fC = xp1.c(drawScope.e()) * 0.9285714f;
                long center = drawScope.x0();
                float half = fC / 2.0f;
                // Half the diameter is packed into both 32-bit halves and combined with the centre
                // through s31.e to give the arc's top-left; for example a diameter of 130 packs 65
                // into each half.
                long jE = s31.e(center, ((long) Float.floatToRawIntBits(half) << 32) | (Float.floatToRawIntBits(half) & 4294967295L));
                long arcSize = ((long) Float.floatToRawIntBits(fC) << 32) | (Float.floatToRawIntBits(fC) & 4294967295L);
                au1 stroke = new au1(xp1.c(drawScope.e()) * 0.071428575f, 0.0f, 0, 0, 30);
                // The start angle is sweepFraction * 360 + f3 + rotation and the swept angle is (1
                // - sweepFraction) * 360, so a larger sweepFraction both moves the start forward
                // and shortens the drawn arc.
                l70.G(drawScope, this.packedValue, sweepFraction * 360.0f + (f3 + rotation), (1.0f - sweepFraction) * 360.0f, false, jE, arcSize, stroke, 768);
                return unit;
            }
            default: {
                // Two full-height rectangles, one at the start edge and one at the end edge.
                p01 insets = (p01) obj2;
                l70 drawScope2 = (l70) obj;
                drawScope2.getClass();
                // The start bar's width is clamped to the full width, and the end bar's width to
                // what remains after the start bar, so the two bars never overlap; for example
                // width 100, start 70 and end 50 give an end bar of 30.
                float fMin = insets.d(drawScope2, drawScope2.getLayoutDirection());
                float width = Float.intBitsToFloat((int) (drawScope2.e() >> 32));
                if (fMin > width) {
                    fMin = width;
                }
                float fMin2 = insets.b(drawScope2, drawScope2.getLayoutDirection());
                float remaining = Float.intBitsToFloat((int) (drawScope2.e() >> 32)) - fMin;
                if (fMin2 > remaining) {
                    fMin2 = remaining;
                }
                float height = Float.intBitsToFloat((int) (drawScope2.e() & 4294967295L));
                long startSize = ((long) Float.floatToRawIntBits(fMin) << 32) | (Float.floatToRawIntBits(height) & 4294967295L);
                long color = this.packedValue;
                l70.o0(drawScope2, color, 0L, startSize, 0.0f, null, 0, 122);
                // The end bar starts at x = width - end width with y = 0, both packed as raw float
                // bits into the high and low halves of the offset.
                long j2 = Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope2.e() >> 32)) - fMin2);
                long jFloatToRawIntBits = (Float.floatToRawIntBits(0.0f) & 4294967295L) | (j2 << 32);
                float height2 = Float.intBitsToFloat((int) (drawScope2.e() & 4294967295L));
                l70.o0(drawScope2, color, jFloatToRawIntBits, ((long) Float.floatToRawIntBits(fMin2) << 32) | (Float.floatToRawIntBits(height2) & 4294967295L), 0.0f, null, 0, 120);
                return unit;
            }
        }
    }

    public DrawAction(Object obj, int i, long j) {
        this.kind = i;
        this.target = obj;
        this.packedValue = j;
    }

    public DrawAction(long j, jk0 progressState) {
        this.kind = 1;
        this.packedValue = j;
        this.target = progressState;
    }
}
