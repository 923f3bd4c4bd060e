/*
 * Holds five packed long colors for a radio button and gives the type value semantics: equals
 * compares the fields through ColorChannels.sameColor, hashCode folds them in a fixed order, and
 * toString prints them next to two fixed center constants. All fields are final and set once by
 * the constructor, so an instance never changes after construction.
 */
package unnamed;

public final class RadioButtonColors {
    public final long selected;
    public final long unselected;
    public final long disabledSelected;
    public final long disabledUnselected;
    public final long disabledCenter;

    public RadioButtonColors(long selected, long unselected, long disabledSelected, long disabledUnselected, long disabledCenter) {
        this.selected = selected;
        this.unselected = unselected;
        this.disabledSelected = disabledSelected;
        this.disabledUnselected = disabledUnselected;
        this.disabledCenter = disabledCenter;
    }

    // center and animatedCenter are fixed colors
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;

        // The pattern binding rejects null and other types in one step and gives the typed view
        // the field checks below use.
        if (!(other instanceof RadioButtonColors colors)) return false;

        // Fields are checked in declaration order and the first mismatch returns false, so
        // equality depends only on the five per-instance colors.
        if (!ColorChannels.sameColor(selected, colors.selected)) return false;
        if (!ColorChannels.sameColor(unselected, colors.unselected)) return false;
        if (!ColorChannels.sameColor(disabledSelected, colors.disabledSelected)) return false;
        if (!ColorChannels.sameColor(disabledUnselected, colors.disabledUnselected)) return false;
        if (!ColorChannels.sameColor(-4294967296L, -4294967296L)) return false;
        if (!ColorChannels.sameColor(disabledCenter, colors.disabledCenter)) return false;
        if (!ColorChannels.sameColor(-1412898211495936L, -1412898211495936L)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with selected times 31; each combine then adds the next color's hash and
        // multiplies by 31, so the result depends on field order.
        int hash = Long.hashCode(selected) * 31;

        hash = combine(hash, unselected, 31);
        hash = combine(hash, disabledSelected, 31);
        hash = combine(hash, disabledUnselected, 31);
        hash = combine(hash, -4294967296L, 31);
        hash = combine(hash, disabledCenter, 31);

        // The last constant's hash is added without a trailing multiply, unlike the combine steps
        // above.
        return Long.hashCode(-1412898211495936L) + hash;
    }

    @Override
    public final String toString() {
        String selectedStr = ColorChannels.colorToString(selected);
        String unselectedStr = ColorChannels.colorToString(unselected);
        String disabledSelectedStr = ColorChannels.colorToString(disabledSelected);
        String disabledUnselectedStr = ColorChannels.colorToString(disabledUnselected);
        String centerStr = ColorChannels.colorToString(-4294967296L);
        String disabledCenterStr = ColorChannels.colorToString(disabledCenter);
        String animatedCenterStr = ColorChannels.colorToString(-1412898211495936L);

        // The label is built in three chunks through start, append and end; each helper just
        // chains StringBuilder.append, so the output order is exactly the argument order.
        StringBuilder sb = start(
                "CouiRadioButtonColors(selected=", selectedStr,
                ", unselected=", unselectedStr,
                ", disabledSelected="
        );
        append(sb, disabledSelectedStr, ", disabledUnselected=", disabledUnselectedStr, ", center=");
        append(sb, centerStr, ", disabledCenter=", disabledCenterStr, ", animatedCenter=");

        return end(sb, animatedCenterStr, ")");
    }

    /** (hash + the colour's hash) * factor, the data-class hash step. */
    private static int combine(int hash, long color, int factor) {
        return (hash + Long.hashCode(color)) * factor;
    }

    private static StringBuilder start(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    private static void append(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    private static String end(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
