/*
 * Immutable set of packed long colours, compared, hashed and printed as a value. The constructor
 * fills twelve fields from eight colour arguments and a bit mask, and several fields are derived
 * instead of passed. equals, hashCode and toString all walk the same fields in one order, with an
 * extra constant colour in the second position that toString labels onAccent.
 */
package unnamed;

public final class CouiColorScheme {
    public final long accent;
    public final long accentOnSurface;
    public final long background;
    public final long card;
    public final long checkboxAccent;
    public final long container;
    public final long menuCheckboxAccent;
    public final long menuSurface;
    public final long onSurface;
    public final long onSurfaceVariant;
    public final long outlineVariant;
    public final long surface;

    public CouiColorScheme(long accent, long surface, long container, long onSurface, long onSurfaceVariant, long outlineVariant, long background, long card, int i) {
        // Bit 128 of i makes accentOnSurface copy accent; without it a fixed constant is used. Bit
        // 4096 makes card copy container instead of the card argument. Example: i = 4224 sets both
        // bits, so accentOnSurface equals accent and card equals container; i = 0 keeps the
        // constant and the passed card.
        long accentOnSurfaceValue = (i & 128) != 0 ? accent : -45988177638326272L;
        long card2 = (i & 4096) != 0 ? container : card;
        this.accent = accent;
        this.surface = surface;
        this.container = container;
        this.onSurface = onSurface;
        this.onSurfaceVariant = onSurfaceVariant;
        this.outlineVariant = outlineVariant;
        this.accentOnSurface = accentOnSurfaceValue;
        // menuSurface, checkboxAccent and menuCheckboxAccent are copies, so they always match
        // container, accent and accentOnSurface and cannot be set on their own.
        this.menuSurface = container;
        this.checkboxAccent = accent;
        this.menuCheckboxAccent = accentOnSurfaceValue;
        this.background = background;
        this.card = card2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CouiColorScheme)) {
            return false;
        }
        CouiColorScheme that = (CouiColorScheme) obj;
        // Fields are checked in declaration order with ColorChannels.sameColor, and the first
        // mismatch returns false. A non-CouiColorScheme argument, including null, fails the
        // instanceof test before any field is read.
        if (!ColorChannels.sameColor(this.accent, that.accent)) {
            return false;
        }
        if (!ColorChannels.sameColor(-4294967296L, -4294967296L)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.surface, that.surface)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.container, that.container)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.onSurface, that.onSurface)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.onSurfaceVariant, that.onSurfaceVariant)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.outlineVariant, that.outlineVariant)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.accentOnSurface, that.accentOnSurface)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.menuSurface, that.menuSurface)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.checkboxAccent, that.checkboxAccent)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.menuCheckboxAccent, that.menuCheckboxAccent)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.background, that.background)) {
            return false;
        }
        if (!ColorChannels.sameColor(this.card, that.card)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each combine step adds a colour's hash to the running value and then multiplies by 31,
        // in the same field order that equals uses. Example for the first steps: an accent hash of
        // 5 becomes 155; the constant's hash is then added and the sum multiplied by 31.
        int combined = combine(combine(combine(combine(combine(combine(
                combine(combine(combine(combine(combine(
                Long.hashCode(this.accent) * 31, -4294967296L, 31), this.surface, 31), this.container, 31),
                this.onSurface, 31), this.onSurfaceVariant, 31), this.outlineVariant, 31), this.accentOnSurface, 31),
                this.menuSurface, 31), this.checkboxAccent, 31), this.menuCheckboxAccent, 31), this.background, 31);
        // card's hash is added after the last multiply, so it contributes without a factor of 31.
        return Long.hashCode(this.card) + combined;
    }

    @Override
    public final String toString() {
        // Every colour is formatted before concatenation, giving CouiColorScheme(accent=...,
        // onAccent=..., ..., card=...) with the labels in field order.
        String colorToString = ColorChannels.colorToString(this.accent);
        String colorToString2 = ColorChannels.colorToString(-4294967296L);
        String colorToString3 = ColorChannels.colorToString(this.surface);
        String colorToString4 = ColorChannels.colorToString(this.container);
        String colorToString5 = ColorChannels.colorToString(this.onSurface);
        String colorToString6 = ColorChannels.colorToString(this.onSurfaceVariant);
        String colorToString7 = ColorChannels.colorToString(this.outlineVariant);
        String colorToString8 = ColorChannels.colorToString(this.accentOnSurface);
        String colorToString9 = ColorChannels.colorToString(this.menuSurface);
        String colorToString10 = ColorChannels.colorToString(this.checkboxAccent);
        String colorToString11 = ColorChannels.colorToString(this.menuCheckboxAccent);
        String colorToString12 = ColorChannels.colorToString(this.background);
        String colorToString13 = ColorChannels.colorToString(this.card);
        StringBuilder sb = startBuilder("CouiColorScheme(accent=", colorToString, ", onAccent=", colorToString2, ", surface=");
        appendFields(sb, colorToString3, ", container=", colorToString4, ", onSurface=");
        appendFields(sb, colorToString5, ", onSurfaceVariant=", colorToString6, ", outlineVariant=");
        appendFields(sb, colorToString7, ", accentOnSurface=", colorToString8, ", menuSurface=");
        appendFields(sb, colorToString9, ", checkboxAccent=", colorToString10, ", menuCheckboxAccent=");
        appendFields(sb, colorToString11, ", background=", colorToString12, ", card=");
        return finish(sb, colorToString13, ")");
    }

    /** (hash + the colour's hash) * factor, the data-class hash step. */
    private static int combine(int hash, long color, int factor) {
        return (hash + Long.hashCode(color)) * factor;
    }

    /**
     * Appends the five strings to a new builder in argument order. appendFields and finish
     * continue on that same builder, so the order of calls in toString fixes the order of the
     * labels.
     */
    private static StringBuilder startBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    private static void appendFields(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    private static String finish(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
