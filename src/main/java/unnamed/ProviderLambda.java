/*
 * A no-argument action over a stored ShellContext. For kind 0 it returns
 * CouiShellKt.exportConfigFile, and for any other kind it returns CouiShellKt.pickJsonFile.
 */
package unnamed;

import com.calrira.wiz.CouiShellKt;

public final class ProviderLambda implements ThunkAction {
    public final int kind;
    public final ShellContext source;

    public ProviderLambda(ShellContext shellContext, int kind) {
        this.kind = kind;
        this.source = shellContext;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        ShellContext shellContext = this.source;
        switch (i) {
            case 0:
                return CouiShellKt.exportConfigFile(shellContext);
            default:
                return CouiShellKt.pickJsonFile(shellContext);
        }
    }
}
