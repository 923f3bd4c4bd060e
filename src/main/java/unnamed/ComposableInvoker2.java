/*
 * Captures twelve arguments at construction and, when invoked with a composer object and an
 * Integer, forwards all of them to n52.l so the same call can be repeated later. The stored
 * changed value goes through l80.Q with its lowest bit forced on, defaults is passed as is, and
 * the result is d32.a.
 */
package unnamed;

public final class ComposableInvoker2 implements jf0 {

    public final cy0 modifier;
    public final jf0 firstSlot;
    public final float amount;
    public final jf0 secondSlot;
    public final jf0 thirdSlot;
    public final ue0 callback;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final b71 spacing;
    public final bm content;
    public final int changed;
    public final int defaults;

    public ComposableInvoker2(cy0 modifier, jf0 firstSlot, float amount, jf0 secondSlot, jf0 thirdSlot, ue0 callback, boolean firstFlag, boolean secondFlag, b71 spacing, bm content, int changed, int defaults) {
        this.modifier = modifier;
        this.firstSlot = firstSlot;
        this.amount = amount;
        this.secondSlot = secondSlot;
        this.thirdSlot = thirdSlot;
        this.callback = callback;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.spacing = spacing;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        zm composer = (zm) obj;
        ((Integer) obj2).getClass();
        int i = l80.Q(this.changed | 1);
        n52.l(this.modifier, this.firstSlot, this.amount, this.secondSlot, this.thirdSlot, this.callback, this.firstFlag, this.secondFlag, this.spacing, this.content, composer, i, this.defaults);
        return d32.a;
    }
}
