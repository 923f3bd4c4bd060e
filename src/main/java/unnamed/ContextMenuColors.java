/*
 * Immutable set of five packed color values for a context menu: background, text, icon, and the
 * disabled text and icon colors. Equality checks each pair through ColorFormat.isSame, hashing
 * chains the fields through HashUtil.combine, and toString renders every color with
 * ColorFormat.toText.
 */
package unnamed;

public final class ContextMenuColors {

    public final long backgroundColor;

    public final long textColor;

    public final long iconColor;

    public final long disabledTextColor;

    public final long disabledIconColor;

    public ContextMenuColors(long backgroundColor, long textColor, long iconColor, long disabledTextColor, long disabledIconColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledTextColor;
        this.disabledIconColor = disabledIconColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The first mismatching field ends the && chain; an argument that is not a
        // ContextMenuColors, including null, returns false.
        return obj != null && (obj instanceof ContextMenuColors) && ColorFormat.isSame(this.backgroundColor, ((ContextMenuColors) obj).backgroundColor) && ColorFormat.isSame(this.textColor, ((ContextMenuColors) obj).textColor) && ColorFormat.isSame(this.iconColor, ((ContextMenuColors) obj).iconColor) && ColorFormat.isSame(this.disabledTextColor, ((ContextMenuColors) obj).disabledTextColor) && ColorFormat.isSame(this.disabledIconColor, ((ContextMenuColors) obj).disabledIconColor);
    }

    @Override
    public final int hashCode() {
        // The background hash is multiplied by 31 and passed through three combine calls for text,
        // icon and disabled text; the disabled-icon hash is added last rather than combined.
        return Long.hashCode(this.disabledIconColor) + HashUtil.combine(HashUtil.combine(HashUtil.combine(Long.hashCode(this.backgroundColor) * 31, this.textColor, 31), this.iconColor, 31), this.disabledTextColor, 31);
    }

    @Override
    public final String toString() {
        String background = ColorFormat.toText(this.backgroundColor);
        String text = ColorFormat.toText(this.textColor);
        String icon = ColorFormat.toText(this.iconColor);
        String disabledText = ColorFormat.toText(this.disabledTextColor);
        String disabledIcon = ColorFormat.toText(this.disabledIconColor);
        // Labels and rendered values alternate across the builder helpers, and the last value is
        // closed with ")".
        StringBuilder sb = HashUtil.startBuilder("ContextMenuColors(backgroundColor=", background, ", textColor=", text, ", iconColor=");
        HashUtil.appendFields(sb, icon, ", disabledTextColor=", disabledText, ", disabledIconColor=");
        return HashUtil.endBuilder(sb, disabledIcon, ")");
    }
}
