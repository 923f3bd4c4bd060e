/*
 * Captures every argument of MenuComposables.MenuItemList so that the menu item list can be
 * composed again from a stored lambda. Each invoke casts the first argument to a ComposerScope and
 * repeats the call with the captured values. It passes the stored changed mask with its lowest bit
 * forced on, run through ComposeUtils.updateChangedFlags, and passes the captured defaults
 * unchanged.
 */
package unnamed;

import java.util.List;

public final class ContentLambda implements ComposeLambda {
    public final LayoutNode state;
    public final List items;
    public final boolean enabled;
    public final Effect onClick;
    public final SessionState sessionState;
    public final ProgressController modifier;
    public final String title;
    public final int minSdk;
    public final RowStyle rowStyle;
    public final Integer index;
    public final ThunkAction action;
    /**
     * These bit masks are forwarded to MenuItemList; invoke ORs changed with 1 on each call and
     * never modifies this field.
     */
    public final int changed;
    public final int defaults;

    public ContentLambda(LayoutNode layoutNode, List items, boolean enabled, Effect onClick, SessionState sessionState, ProgressController progressController, String title, int minSdk, RowStyle rowStyle, Integer index, ThunkAction action, int changed, int defaults) {
        this.state = layoutNode;
        this.items = items;
        this.enabled = enabled;
        this.onClick = onClick;
        this.sessionState = sessionState;
        this.modifier = progressController;
        this.title = title;
        this.minSdk = minSdk;
        this.rowStyle = rowStyle;
        this.index = index;
        this.action = action;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // unnamed.ComposeLambda
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composerScope = (ComposerScope) obj;
        ((Integer) obj2).getClass();
        int changedFlags = ComposeUtils.updateChangedFlags(this.changed | 1);
        MenuComposables.MenuItemList(this.state, this.items, this.enabled, this.onClick, this.sessionState, this.modifier, this.title, this.minSdk, this.rowStyle, this.index, this.action, composerScope, changedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
