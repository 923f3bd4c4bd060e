/*
 * Composable body for a menu panel that, unless the composer lets it skip, emits a full-size box
 * node and fills it with a title header, a weighted menu panel and, when entries exist, the menu
 * item list. All inputs are captured in fields at construction, and invoke receives the scope,
 * composer and change flags as untyped arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MenuPanelContent implements ComposableFunction {
    public final String title;
    public final ColorScheme colorScheme;
    public final ArrayList items;
    public final Object selected;
    public final DrawModifier drawModifier;
    public final boolean enabled;
    public final boolean expanded;
    public final List entries;
    public final Callback onDismiss;

    public MenuPanelContent(String title, ColorScheme colorScheme, ArrayList items, Object selected, DrawModifier drawModifier, boolean enabled, boolean expanded, List entries, Callback callback) {
        this.title = title;
        this.colorScheme = colorScheme;
        this.items = items;
        this.selected = selected;
        this.drawModifier = drawModifier;
        this.enabled = enabled;
        this.expanded = expanded;
        this.entries = entries;
        this.onDismiss = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Scope scope = (Scope) obj;
        Composer composer = (Composer) obj2;
        int flags = (Integer) obj3;
        scope.getClass();
        // Bits 0 and 4 of flags decide this: flags 16 gives changed false, while 0 or 17 gives
        // true.
        boolean changed = (flags & 17) != 16;
        int forced = flags & 1;
        ComposerImpl comp = (ComposerImpl) composer;
        if (comp.shouldExecute(forced, changed)) {
            Modifier size = Sizes.fillMax(NoOpModifier.INSTANCE, 1.0f);
            // The measure policy, key hash, local map and modifier are gathered before startNode
            // and written into the node by the Lazies.set calls that follow.
            BoxMeasurePolicy measurePolicy = Layouts.rememberBox(ColorSpaceConverter.center, ThemeTokens.defaultContent, composer, 0);
            int keyHash = Long.hashCode(comp.currentCompositeKeyHash);
            PersistentHashMap map = comp.getCurrentCompositionLocalMap();
            Modifier modifier = ColorSpaceConverter.applyModifier(composer, size);
            comp.startNode();
            // When inserting, a new node is made from the UI-node constructor; otherwise the node
            // already in place is reused.
            if (comp.inserting) {
                comp.createNode(ComposeUiNode.Constructor);
            } else {
                comp.useNode();
            }
            Lazies.set(composer, ThemeTokens.measurePolicy, measurePolicy);
            Lazies.set(composer, ThemeTokens.compositionLocalMap, map);
            Lazies.set(composer, ThemeTokens.compositeKeyHash, Integer.valueOf(keyHash));
            Lazies.endNode(composer);
            Lazies.set(composer, ThemeTokens.modifier, modifier);
            ColorScheme c = this.colorScheme;
            ColorConverter.header(this.title, c.background, composer, 0);
            LayoutWeight weight = new LayoutWeight(1.0f, false);
            StateFactory.menuPanel(weight, this.items, this.selected, this.drawModifier, this.enabled, this.expanded, c, composer, 0);
            List l = this.entries;
            // Each branch opens its own replaceable group with a distinct key, so the composer can
            // tell whether the item list was emitted; the empty branch opens and closes an empty
            // group.
            if (!l.isEmpty()) {
                comp.startReplaceableGroup(-1269224755);
                ColorConverter.menuItems(l, null, c, this.expanded, this.onDismiss != null, this.enabled, null, composer, 0, 134);
                comp.endGroup(false);
            } else {
                comp.startReplaceableGroup(-1268964324);
                comp.endGroup(false);
            }
            comp.endGroup(true);
        } else {
            // Nothing needs recomposing, so the group's previous output is kept as is.
            comp.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
