/*
 * Captures sixteen arguments for StateFactory.compose and replays them when invoked with a
 * composer, adding only a flag adjustment.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ForwardingLambda implements ComposeLambda {
    public final LayoutNode scope;
    public final boolean clickable;
    public final String label;
    public final ArrayList items;
    public final Object key;
    public final Effect painter;
    public final ThunkAction modifier;
    public final List children;
    public final State state;
    public final Shape shape;
    public final DragSession gesture;
    public final boolean enabledFlag;
    public final ColorScheme style;
    public final Callback transition;
    public final long durationMillis;
    public final int index;

    /**
     * Stores every argument unchanged; items and children are kept by reference, so later changes
     * to those lists are seen at invocation.
     */
    public ForwardingLambda(LayoutNode scope, boolean clickable, String label, ArrayList items, Object key, Effect painter, ThunkAction modifier, List children, State state, Shape shape, DragSession gesture, boolean enabledFlag, ColorScheme style, Callback transition, long durationMillis, int index) {
        this.scope = scope;
        this.clickable = clickable;
        this.label = label;
        this.items = items;
        this.key = key;
        this.painter = painter;
        this.modifier = modifier;
        this.children = children;
        this.state = state;
        this.shape = shape;
        this.gesture = gesture;
        this.enabledFlag = enabledFlag;
        this.style = style;
        this.transition = transition;
        this.durationMillis = durationMillis;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composer = (ComposerScope) obj;
        // The composer goes after durationMillis, and index gets bit 0 set before changedFlags
        // converts it; the argument order must match the parameter list of compose.
        StateFactory.compose(this.scope, this.clickable, this.label, this.items, this.key, this.painter, this.modifier, this.children, this.state, this.shape, this.gesture, this.enabledFlag, this.style, this.transition, this.durationMillis, composer, ComposeUtils.changedFlags(this.index | 1));
        return UnitValue.INSTANCE;
    }
}
