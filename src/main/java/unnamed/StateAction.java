/*
 * Two-kind function on an i00 slot: kind 0 returns a new e2 built from 13 and the slot for any
 * non-null h50 argument. Other kinds read slot.b.h.g() and pass it to the target's c method.
 */
package unnamed;

public final class StateAction implements ff0 {

    public final int kind;
    public final i00 slot;

    public StateAction(i00 slot, int kind) {
        this.kind = kind;
        this.slot = slot;
    }

    @Override
    public final Object d(Object obj) {
        switch (this.kind) {
            case 0:
                ((h50) obj).getClass();
                return new e2(13, this.slot);
            default:
                yg0 target = (yg0) obj;
                target.getClass();
                float fG = this.slot.b.h.g();
                ((mh1) target).c(fG);
                return d32.a;
        }
    }
}
