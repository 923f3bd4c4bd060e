/*
 * Wraps one of two CouiShellKt section functions in a three-argument lambda, chosen by the
 * constructor that built it. The Phase constructor sets kind 0, and invoke then calls
 * PhaseSection. The Context constructor sets kind 1, and any kind other than 0 calls
 * ContextSection. receiver holds the Phase or the Context and is cast back in invoke to match.
 */
package unnamed;

import android.content.Context;

import com.calrira.wiz.CouiShellKt;
import com.calrira.wiz.Update;

public final class ShellLambda implements Function3Like {
    /**
     * Only the constructors set this, to 0 or 1, and it selects the branch in invoke.
     */
    public final int kind;
    public final Object receiver;
    public final FocusRequester callback;
    public final String tag;
    public final boolean enabled;

    public ShellLambda(boolean enabled, Update.Phase phase, FocusRequester focusRequester, String tag) {
        this.kind = 0;
        this.enabled = enabled;
        this.receiver = phase;
        this.callback = focusRequester;
        this.tag = tag;
    }

    public ShellLambda(Context context, FocusRequester focusRequester, String tag, boolean enabled) {
        this.kind = 1;
        this.receiver = context;
        this.callback = focusRequester;
        this.tag = tag;
        this.enabled = enabled;
    }

    @Override // unnamed.Function3Like
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0: {
                ContentScope scope = (ContentScope) obj;
                ComposerScope composerScope = (ComposerScope) obj2;
                // Unboxing the third argument throws if it is null.
                int changed = (Integer) obj3;
                return CouiShellKt.PhaseSection(this.enabled, (Update.Phase) this.receiver, this.callback, this.tag, scope, composerScope, changed);
            }
            default: {
                ContentScope scope = (ContentScope) obj;
                ComposerScope composerScope = (ComposerScope) obj2;
                int changed = (Integer) obj3;
                return CouiShellKt.ContextSection((Context) this.receiver, this.callback, this.tag, this.enabled, scope, composerScope, changed);
            }
        }
    }
}
