/*
 * Renders one of two lists from the same items and actions: variant 0 calls CategoryList and any
 * other value calls FeatureList. The shell state, composer scope and integer argument are passed
 * through unchanged.
 */
package unnamed;

import com.calrira.wiz.CouiShellKt;

import java.util.List;

public final class ShellCallback implements ThreeArgFunction {
    public final int variant;
    public final List items;
    public final ShellActions actions;

    public ShellCallback(List list, ShellActions actions, int i) {
        this.variant = i;
        this.items = list;
        this.actions = actions;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int variant = this.variant;
        ShellActions actions = this.actions;
        List items = this.items;
        ShellState shellState = (ShellState) obj;
        ComposerScope composerScope = (ComposerScope) obj2;
        // Unboxing throws NullPointerException on null and ClassCastException on a non-Integer.
        int iIntValue = (Integer) obj3;
        switch (variant) {
            case 0:
                return CouiShellKt.CategoryList(items, actions, shellState, composerScope, iIntValue);
            default:
                return CouiShellKt.FeatureList(items, actions, shellState, composerScope, iIntValue);
        }
    }
}
