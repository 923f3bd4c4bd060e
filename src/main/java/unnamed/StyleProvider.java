/*
 * Gives implementers DefaultStyle.INSTANCE as the default style unless they override it.
 */
package unnamed;

public interface StyleProvider extends FrameTimeListener {
    default ClampKt getDefaultStyle() {
        return DefaultStyle.INSTANCE;
    }
}
