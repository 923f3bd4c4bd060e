/*
 * Packs the arguments of one of three composable calls so they can run later as a two-argument
 * lambda. Each constructor records a variant number, 0, 1 or 2, and stores its arguments in the
 * shared fields with types that differ by variant. invoke switches on that number, casts the
 * fields back and forwards them along with the composer passed as its first argument. The untyped
 * fields can only be cast as the constructor for the same variant stored them.
 */
package unnamed;

import com.calrira.wiz.CouiUiKt;

public final class ForwardingLambda1 implements ComposeLambda {
    /**
     * Set to 0, 1 or 2 by the constructor used, and it decides how invoke reads first, second,
     * third and fourth.
     */
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;
    public final ActionBase fourth;
    public final String sixth;
    public final boolean seventh;
    public final int eighth;

    /**
     * Variant 0: second is a LayoutNode, first a ShapeSpec, third a ColorSpec and fourth a
     * ComposableLambda, all forwarded to ListFactory.create.
     */
    public ForwardingLambda1(final boolean seventh, final LayoutNode second, final ShapeSpec first, final ColorSpec third, final String sixth, final ComposableLambda fourth, final int eighth) {
        this.variant = 0;
        this.seventh = seventh;
        this.second = second;
        this.first = first;
        this.third = third;
        this.sixth = sixth;
        this.fourth = fourth;
        this.eighth = eighth;
    }

    /**
     * Variant 2: second is a Function3Like, first a SliderState, third a FocusRequester and fourth
     * a ThunkAction, all forwarded to scaffoldContent.
     */
    public ForwardingLambda1(final Function3Like second, final SliderState first, final boolean seventh, final FocusRequester third, final int eighth, final String sixth, final ThunkAction fourth) {
        this.variant = 2;
        this.second = second;
        this.first = first;
        this.seventh = seventh;
        this.third = third;
        this.eighth = eighth;
        this.sixth = sixth;
        this.fourth = fourth;
    }

    /**
     * Variant 1: first is a Renderer, second a LayoutNode, third a Function3Like and fourth a
     * ThunkAction, all forwarded to ComponentFactory.render.
     */
    public ForwardingLambda1(final String sixth, final boolean seventh, final Renderer first, final LayoutNode second, final Function3Like third, final ThunkAction fourth, final int eighth) {
        this.variant = 1;
        this.sixth = sixth;
        this.seventh = seventh;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.eighth = eighth;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Object first = this.first;
        final Object second = this.second;
        final Object third = this.third;
        final ActionBase fourth = this.fourth;
        final UnitValue unit = UnitValue.INSTANCE;
        final String sixth = this.sixth;
        final int eighth = this.eighth;
        final boolean seventh = this.seventh;
        switch (this.variant) {
            case 0: {
                final LayoutNode layoutNode = (LayoutNode) second;
                final ShapeSpec shapeSpec = (ShapeSpec) first;
                final ColorSpec colorSpec = (ColorSpec) third;
                final ComposableLambda composableLambda = (ComposableLambda) fourth;
                final ComposerScope composerScope = (ComposerScope) o;
                // The stored eighth value goes through changedFlags with bit 0 set, and the second
                // lambda argument is not read in this branch.
                ListFactory.create(seventh, layoutNode, shapeSpec, colorSpec, sixth, composableLambda, composerScope, ComposeUtils.changedFlags(eighth | 0x1));
                break;
            }
            case 1: {
                final Renderer renderer = (Renderer) first;
                final LayoutNode layoutNode2 = (LayoutNode) second;
                final Function3Like function3Like = (Function3Like) third;
                final ThunkAction thunkAction = (ThunkAction) fourth;
                final ComposerScope composerScope2 = (ComposerScope) o;
                ComponentFactory.render(sixth, seventh, renderer, layoutNode2, function3Like, thunkAction, composerScope2, ComposeUtils.changedFlags(eighth | 0x1));
                break;
            }
            default: {
                final Function3Like function3Like2 = (Function3Like) second;
                final SliderState sliderState = (SliderState) first;
                final FocusRequester focusRequester = (FocusRequester) third;
                final ThunkAction thunkAction2 = (ThunkAction) fourth;
                final ComposerScope composerScope3 = (ComposerScope) o;
                final int flags = (Integer) o2;
                // Only this variant reads o2, as an Integer. It also passes eighth unchanged and
                // returns the callee's result instead of the unit value.
                return CouiUiKt.scaffoldContent(function3Like2, sliderState, seventh, focusRequester, this.eighth, sixth, thunkAction2, composerScope3, flags);
            }
        }
        return unit;
    }
}
