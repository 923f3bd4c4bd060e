/*
 * Turns a Boolean input into a style value by handing it to ThemeDefaults.resolve together with
 * the stored enabled, progress, highlighted and compact settings.
 */
package unnamed;

public final class FlagMapper implements Effect {
    public final boolean enabled;
    public final float progress;
    public final boolean highlighted;
    public final boolean compact;

    public FlagMapper(boolean enabled, float progress, boolean highlighted, boolean compact) {
        this.enabled = enabled;
        this.progress = progress;
        this.highlighted = highlighted;
        this.compact = compact;
    }

    @Override
    public final Object invoke(Object input) {
        // The input must be a Boolean; any other type fails the cast before resolve runs.
        boolean booleanValue = ((Boolean) input).booleanValue();
        ToggleStyle toggleStyle = ThemeDefaults.DEFAULT_STYLE;
        return ThemeDefaults.resolve(this.enabled, booleanValue, this.progress, this.highlighted, this.compact, 32);
    }
}
