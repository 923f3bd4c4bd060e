/*
 * Forwards a Uri, together with the stored task scope and context, to one of two handlers. Mode 0
 * calls `handleUri` and every other mode calls `handleOtherUri`; that handler's result is
 * returned.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.calrira.wiz.CouiShellKt;

public final class ShellUriHandler implements Effect {
    public final Context context;
    public final int mode;
    public final TaskScope scope;

    public ShellUriHandler(TaskScope taskScope, Context context2, int i) {
        this.mode = i;
        this.scope = taskScope;
        this.context = context2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return CouiShellKt.handleUri(this.scope, this.context, (Uri) obj);
            default:
                return CouiShellKt.handleOtherUri(this.scope, this.context, (Uri) obj);
        }
    }
}
