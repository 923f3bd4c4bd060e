/*
 * Stores five arguments and, when invoked with a composer object and an Integer, forwards them to
 * sx0.e together with l80.Q(513). Every kind runs the same code, and the result is always d32.a.
 */
package unnamed;

public final class ScreenInvoker implements jf0 {

    public final int kind;
    public final r50 config;
    public final boolean firstFlag;
    public final kz controller;
    public final boolean secondFlag;
    public final ue0 callback;

    public ScreenInvoker(r50 config, boolean z, kz controller, boolean z2, ue0 callback, int i, int i2) {
        this.kind = i2;
        this.config = config;
        this.firstFlag = z;
        this.controller = controller;
        this.secondFlag = z2;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int changed;
        switch (this.kind) {
            case 0:
                zm composer = (zm) obj;
                ((Integer) obj2).getClass();
                // The value passed is fixed at 513 on every call and does not depend on the
                // Integer argument or on any stored field.
                changed = l80.Q(513);
                sx0.e(this.config, this.firstFlag, this.controller, this.secondFlag, this.callback, composer, changed);
                return d32.a;
            default:
                zm composer2 = (zm) obj;
                ((Integer) obj2).getClass();
                changed = l80.Q(513);
                sx0.e(this.config, this.firstFlag, this.controller, this.secondFlag, this.callback, composer2, changed);
                return d32.a;
        }
    }
}
