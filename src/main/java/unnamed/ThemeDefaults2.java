/*
 * Shared Theme instance built once from ThemeTokens.DEFAULT_TOKENS.
 */
package unnamed;

public final class ThemeDefaults2 {
    public static final Theme DEFAULT;

    static {
        DEFAULT = new Theme(ThemeTokens.DEFAULT_TOKENS);
    }
}
