/*
 * Holds one shared default style, fixed to STANDARD when the class loads.
 */
package unnamed;

public abstract class Defaults {
    public static final StyleSpec defaultStyle;

    static {
        defaultStyle = StyleSpec.STANDARD;
    }
}
