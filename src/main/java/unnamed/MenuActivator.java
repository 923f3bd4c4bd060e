/*
 * Handles a tap on an item, given a panel and an index, in a menu with one submenu level. Indexes
 * outside the panel's items do nothing. On the root's first item, when the root has a submenu, it
 * toggles the submenu. On a submenu-panel item that has children, it dismisses both panels,
 * records an origin offset and expands that index. Every other item goes to onItemSelected.
 */
package unnamed;

public final class MenuActivator extends FunctionReferenceBase implements TwoArgFunction {
    public final MenuPanel rootPanel;
    public final boolean rootHasSubMenu;
    public final AnimatedValue subMenuState;
    public final MenuPanel subPanel;
    public final ItemSelectionHandler onItemSelected;

    public MenuActivator(MenuPanel rootPanel, boolean rootHasSubMenu, AnimatedValue subMenuState, MenuPanel subPanel, ItemSelectionHandler onItemSelected) {
        super(2, ComposeUtils2.class, "activate", "CouiMenuWithSubMenu__jGduUU$activate(Lcom/itos/coui/menu/CouiMenuPanel;ZLcom/itos/coui/menu/SubMenuState;Lcom/itos/coui/menu/CouiMenuPanel;Lkotlin/jvm/functions/Function1;Lcom/itos/coui/menu/CouiMenuPanel;I)V", 0);
        this.rootPanel = rootPanel;
        this.rootHasSubMenu = rootHasSubMenu;
        this.subMenuState = subMenuState;
        this.subPanel = subPanel;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MenuPanel panel = (MenuPanel) obj;
        int iIntValue = ((Number) obj2).intValue();
        // getOrNull gives null for an index outside the list, so bad indexes fall through to a
        // no-op.
        MenuItem item = (MenuItem) ListOpsKt.getOrNull(iIntValue, panel.items);
        if (item == null) {
            return UnitValue.INSTANCE;
        }
        MenuPanel root = this.rootPanel;
        AnimatedValue animatedValue = this.subMenuState;

        if (panel == root && this.rootHasSubMenu && iIntValue == 0) {
            // Nothing toggles unless getExpandedIndex gives a value; otherwise it collapses if
            // expanded, else expands that index.
            Integer numC = animatedValue.getExpandedIndex();
            if (numC != null) {
                if (animatedValue.isExpanded()) {
                    animatedValue.collapse();
                } else {
                    animatedValue.expand(numC.intValue());
                }
            }
        } else {
            MenuPanel sub = this.subPanel;
            if (panel == sub && !item.children.isEmpty()) {
                root.panelState.dismiss();
                PanelState panelState = sub.panelState;
                // The origin comes from the sub panel's animation value when its secondary state
                // is set, else 0, and it is read before the sub panel is dismissed.
                animatedValue.originOffset = panelState.secondary.getValue() != null ? ((Animations) panelState.controller.getValue()).currentValue() : 0.0f;
                panelState.dismiss();
                animatedValue.expand(iIntValue);
            } else {
                this.onItemSelected.invoke(item);
            }
        }
        return UnitValue.INSTANCE;
    }
}
