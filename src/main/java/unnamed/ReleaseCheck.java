/*
 * Callback on a kz controller with two kinds. Kind 0 clears flag b and calls a(0f) if b is set,
 * and otherwise runs the optional callback c when a is false and d.d reads exactly 0. Any other
 * kind clears b and calls a(0f) only while b is set and d.d reads strictly between 7000 and 10000.
 */
package unnamed;

public final class ReleaseCheck implements ue0 {
    public final int kind;
    public final kz controller;

    public ReleaseCheck(kz controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        d32 unit = d32.a;
        kz controller = this.controller;
        switch (i) {
            case 0:
                if (controller.b) {
                    controller.b = false;
                    controller.a(0.0f);
                } else if (!controller.a && controller.d.d.g() == 0.0f) {
                    ue0 callback = controller.c;
                    if (callback != null) {
                        callback.a();
                    }
                }
                return unit;
            default: {
                boolean pending = controller.b;
                vy state = controller.d;
                // Both bounds are exclusive, so readings of exactly 7000 or 10000 leave the
                // controller unchanged.
                if (pending && state.d.g() > 7000.0f && state.d.g() < 10000.0f) {
                    controller.b = false;
                    controller.a(0.0f);
                }
                return unit;
            }
        }
    }
}
