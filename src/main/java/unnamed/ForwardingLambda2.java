/*
 * Defers one of two large composable calls to ColorSpaceConverter behind a two-argument lambda:
 * apply for a String subject, or applyField for a TextFieldValue subject. The constructor chosen
 * sets variant, and invoke reads the same fields back in the order each callee expects, adding the
 * composer taken from its first argument. Both branches ignore the second argument and return the
 * unit value.
 */
package unnamed;

public final class ForwardingLambda2 implements ComposeLambda {
    /**
     * 0 from the String constructor and 1 from the TextFieldValue constructor, and any value other
     * than 0 takes the applyField branch.
     */
    public final int variant;
    /**
     * A String in variant 0 and a TextFieldValue in variant 1.
     */
    public final Object subject;
    public final Effect first;
    public final LayoutNode second;
    public final ParagraphStyle third;
    public final Effect fifth;
    public final Alignment sixth;
    public final boolean flagA;
    public final int countA;
    public final int countB;
    public final Offset fourth;
    /**
     * Holds a Typeface2 in variant 0 and a Shader2 in variant 1, so the cast in invoke depends on
     * the variant matching.
     */
    public final Object extra;
    public final Brush tail;
    public final boolean flagB;
    public final ComposableLambda modifiers;
    /**
     * bitsA and bitsB are passed on as the callee's flag arguments, and each branch of invoke
     * adjusts them differently.
     */
    public final int bitsA;
    public final int bitsB;

    /**
     * The parameter order differs from the field order, but arguments are stored by name, so the
     * order matters only to callers.
     */
    public ForwardingLambda2(final TextFieldValue subject, final Effect first, final LayoutNode second, final ParagraphStyle third, final Offset fourth, final Effect fifth, final Alignment sixth, final boolean flagA, final int countA, final int countB, final Shader2 extra, final Brush tail, final boolean flagB, final ComposableLambda modifiers, final int bitsA, final int bitsB) {
        this.variant = 1;
        this.subject = subject;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.flagA = flagA;
        this.countA = countA;
        this.countB = countB;
        this.extra = extra;
        this.tail = tail;
        this.flagB = flagB;
        this.modifiers = modifiers;
        this.bitsA = bitsA;
        this.bitsB = bitsB;
    }

    /**
     * This constructor also stores by name, with parameters in the order apply takes them.
     */
    public ForwardingLambda2(final String subject, final Effect first, final LayoutNode second, final boolean flagA, final ParagraphStyle third, final Typeface2 extra, final Brush tail, final boolean flagB, final int countA, final int countB, final Offset fourth, final Effect fifth, final Alignment sixth, final ComposableLambda modifiers, final int bitsA, final int bitsB) {
        this.variant = 0;
        this.subject = subject;
        this.first = first;
        this.second = second;
        this.flagA = flagA;
        this.third = third;
        this.extra = extra;
        this.tail = tail;
        this.flagB = flagB;
        this.countA = countA;
        this.countB = countB;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.modifiers = modifiers;
        this.bitsA = bitsA;
        this.bitsB = bitsB;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.variant) {
            case 0: {
                final String s = (String) this.subject;
                final Effect effect = this.first;
                final LayoutNode layoutNode = this.second;
                final boolean flagA = this.flagA;
                final ParagraphStyle paragraphStyle = this.third;
                final Typeface2 typeface2 = (Typeface2) this.extra;
                final Brush brush = this.tail;
                final boolean flagB = this.flagB;
                final int countA = this.countA;
                final int countB = this.countB;
                final Offset fourth = this.fourth;
                final Effect fifth = this.fifth;
                final Alignment sixth = this.sixth;
                final ComposableLambda modifiers = this.modifiers;
                final ComposerScope composerScope = (ComposerScope) o;
                // bitsA goes through changedFlags with bit 0 set, while bitsB is passed raw in
                // this variant.
                ColorSpaceConverter.apply(s, effect, layoutNode, flagA, paragraphStyle, typeface2, brush, flagB, countA, countB, fourth, fifth, sixth, modifiers, composerScope, ComposeUtils.changedFlags(this.bitsA | 0x1), this.bitsB);
                break;
            }
            default: {
                final TextFieldValue textFieldValue = (TextFieldValue) this.subject;
                final Effect effect2 = this.first;
                final LayoutNode layoutNode2 = this.second;
                final ParagraphStyle paragraphStyle2 = this.third;
                final Offset fourth2 = this.fourth;
                final Effect fifth2 = this.fifth;
                final Alignment sixth2 = this.sixth;
                final boolean flagA2 = this.flagA;
                final int countA2 = this.countA;
                final int countB2 = this.countB;
                final Shader2 shader2 = (Shader2) this.extra;
                final Brush brush2 = this.tail;
                final boolean flagB2 = this.flagB;
                final ComposableLambda modifiers2 = this.modifiers;
                final ComposerScope composerScope2 = (ComposerScope) o;
                // Unlike variant 0, bitsB also goes through changedFlags here, though without bit
                // 0 forced on.
                ColorSpaceConverter.applyField(textFieldValue, effect2, layoutNode2, paragraphStyle2, fourth2, fifth2, sixth2, flagA2, countA2, countB2, shader2, brush2, flagB2, modifiers2, composerScope2, ComposeUtils.changedFlags(this.bitsA | 0x1), ComposeUtils.changedFlags(this.bitsB));
                break;
            }
        }
        return UnitValue.INSTANCE;
    }
}
