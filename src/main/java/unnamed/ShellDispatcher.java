/*
 * Routes one three-argument composable callback to one of seven render functions chosen by kind.
 * It passes the stored FocusRequester first and casts the other arguments to the types that
 * function takes. Kinds 0 to 5 each pick their own case, and any other value falls through to the
 * page-title renderer.
 */
package unnamed;

import com.calrira.wiz.CouiShellKt;
import com.calrira.wiz.CouiUiKt;
import com.calrira.wiz.PagesKt;

public final class ShellDispatcher implements ComposableFunction {
    public final int kind;
    public final FocusRequester owner;

    public ShellDispatcher(FocusRequester obj, int value) {
        this.kind = value;
        this.owner = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int kind = this.kind;
        FocusRequester value = this.owner;
        // A kind paired with the wrong argument types fails with ClassCastException at the cast,
        // not at construction.
        switch (kind) {
            case 0:
                return CouiShellKt.renderWinTab(value, (Integer) obj, (ComposerScope) obj2, (Integer) obj3);
            case 1:
                return CouiShellKt.renderLinkRows(value, (SectionScope) obj, (ComposerScope) obj2, (Integer) obj3);
            case 2:
                return CouiShellKt.renderBackupSection(value, (SectionScope) obj, (ComposerScope) obj2, (Integer) obj3);
            case 3:
                return CouiUiKt.backIcon(value, (IconResource) obj, (ComposerScope) obj2, (Integer) obj3);
            case 4:
                return PagesKt.renderAppPage(value, (AppEntry) obj, (ComposerScope) obj2, (Integer) obj3);
            case 5:
                return PagesKt.renderAppRow(value, (AppEntry) obj, (ComposerScope) obj2, (Integer) obj3);
            default:
                return PagesKt.renderPageTitle(value, (IconResource) obj, (ComposerScope) obj2, (Integer) obj3);
        }
    }
}
