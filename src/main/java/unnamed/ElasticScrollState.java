/*
 * Tracks an elastic, spring-driven offset inside a range whose size is held in sizeAnimation.
 * offsetAnimation and cachedSize are each moved toward currentPosition by their own lazily created
 * spring, pageSpring and scrollSpring. animateTo sets the target and restarts the springs,
 * settleToBound turns a drag delta into a clamped target, and updateSize rescales position and
 * maxOffset when the range changes.
 */
package unnamed;

public final class ElasticScrollState {
    public final VelocityState sizeAnimation;
    public final VelocityState offsetAnimation;
    public final VelocityState cachedSize;
    public Spring scrollSpring;
    public Spring pageSpring;
    public float currentPosition;
    public boolean isEnabled;
    public ThunkAction curve;
    public boolean isAnimating;
    public final OverscrollHandler overscrollHandler;
    public float stiffnessTop;
    public float stiffnessBottom;
    public float maxOffset;

    public ElasticScrollState(float itemHeight, float initialScroll, float maxOffsetRatio, boolean initiallyTopReached) {
        this.sizeAnimation = new VelocityState(itemHeight);
        // The starting offset is a fraction of itemHeight clamped to [0, 1], and
        // initiallyTopReached forces it to the full height; with itemHeight 200 and initialScroll
        // 0.4 it is 80, or 200 if initiallyTopReached.
        this.offsetAnimation = new VelocityState(ClampKt.clamp(initiallyTopReached ? 1f : initialScroll, 0f, 1f) * itemHeight);
        this.cachedSize = new VelocityState(this.offsetAnimation.get());
        this.currentPosition = this.offsetAnimation.get();
        this.curve = new EasingCurve(7);
        this.isEnabled = initiallyTopReached;
        this.isAnimating = true;
        DpValue dpValue = Defaults.baseDp;
        this.stiffnessTop = 110.0f;
        this.stiffnessBottom = 52.0f;
        this.maxOffset = maxOffsetRatio * itemHeight;
        this.overscrollHandler = new OverscrollHandler(this, itemHeight);
    }

    public static void animateTo(ElasticScrollState state, float targetOffset, float progress, int mask) {
        // Bit 2 of mask overrides progress; bit 4 turns off the cachedSize animation, which is
        // then set directly.
        if ((mask & 2) != 0) {
            progress = 0.25f; // Default viscosity
        }
        boolean animate = (mask & 4) == 0;
        VelocityState offsetState = state.offsetAnimation;
        VelocityState sizeState = state.cachedSize;
        // currentPosition jumps to the target at once; only the animated values move gradually.
        state.currentPosition = targetOffset;
        float viscosity = progress;

        Spring scrollSpringObj = state.scrollSpring;
        if (animate) {
            if (scrollSpringObj == null) {
                scrollSpringObj = new Spring(new FloatState(sizeState.get()));
                Animatable spec = new Animatable(targetOffset);
                spec.setDampingRatio(1.0f);
                scrollSpringObj.spec = spec;
                scrollSpringObj.addUpdateListener(new UpdateCallback(0, state));
                state.scrollSpring = scrollSpringObj;
            }

            Animatable springAnim = scrollSpringObj.spec;
            // stiffness = (2 * PI / period)^2
            double frequency = 6.283185307179586 / viscosity;
            // With viscosity 0.25 this is 25.13 squared, about 632; a viscosity of 0 divides by
            // zero and gives infinite stiffness.
            float stiffness = (float) (frequency * frequency);
            springAnim.setStiffness(stiffness);

            scrollSpringObj.snapTo(sizeState.get());
            scrollSpringObj.start(targetOffset);
        } else {
            if (scrollSpringObj != null) {
                scrollSpringObj.cancel();
            }
            state.scrollSpring = null;
            sizeState.set(targetOffset);
        }

        Spring pageSpringObj = state.pageSpring;
        // pageSpring is animated whatever bit 4 says, and is built with a minimum visible change
        // of 1.
        if (pageSpringObj == null) {
            pageSpringObj = new Spring(new FloatState(offsetState.get()));
            Animatable spec = new Animatable(targetOffset);
            spec.setDampingRatio(1.0f);

            pageSpringObj.spec = spec;
            pageSpringObj.setMinimumVisibleChange(1.0f);
            pageSpringObj.addUpdateListener(new UpdateCallback(1, state));
            state.pageSpring = pageSpringObj;
        }

        Animatable pageAnim = pageSpringObj.spec;
        double frequency2 = 6.283185307179586 / viscosity;
        float stiffness2 = (float) (frequency2 * frequency2);
        pageAnim.setStiffness(stiffness2);

        pageSpringObj.snapTo(offsetState.get());
        pageSpringObj.start(targetOffset);
    }

    public static final float settleToBound(ElasticScrollState state, float delta) {
        float start = state.currentPosition;
        float target = ClampKt.clamp(start - delta, 0f, state.sizeAnimation.get());

        if (target == start) return 0f;
        boolean negative = delta < 0.0f;
        // Negative deltas use viscosity 0.2 (stiffness about 987) and positive ones 0.1 (about
        // 3948); mask 4 sets cachedSize directly and animates only pageSpring.
        float viscosity = negative ? 0.2f : 0.1f;
        animateTo(state, target, viscosity, 4);
        // Returns the distance consumed. With size 200, position 150 and delta 80, the target is
        // 70 and 80 is returned; with delta −100 the target clamps to 200 and −50 is returned.
        return start - state.currentPosition;
    }

    public final void updateSize(ItemPlacer itemPlacer, boolean useExternalSize, float maxHeightFactor, float minHeightFactor) {
        this.isAnimating = useExternalSize;
        this.stiffnessTop = maxHeightFactor;
        this.stiffnessBottom = minHeightFactor;

        float next;
        if (useExternalSize) {
            DpValue dpValue = Defaults.baseDp;
            next = itemPlacer.toPx(116.0f);
        } else {
            next = itemPlacer.toPx(maxHeightFactor) - itemPlacer.toPx(minHeightFactor);
            // The 1 px floor keeps the size nonzero, since the next call's rescaling divides by
            // it.
            if (next < 1.0f) next = 1.0f;
        }

        if (next == this.sizeAnimation.get()) return;

        // Ratios are taken before the size changes so position and maxOffset keep their
        // proportion: size 200, position 50 and new size 400 give position 100.
        float relativePos = this.currentPosition / this.sizeAnimation.get();
        float relativeOffset = this.maxOffset / this.sizeAnimation.get();

        // Both springs are cancelled and dropped so the next animateTo rebuilds them from the
        // rescaled values.
        Spring spring = this.pageSpring;
        if (spring != null) spring.cancel();
        this.pageSpring = null;

        spring = this.scrollSpring;
        if (spring != null) spring.cancel();
        this.scrollSpring = null;

        this.sizeAnimation.set(next);
        this.offsetAnimation.set(relativePos * next);
        this.currentPosition = this.offsetAnimation.get();

        this.cachedSize.set(this.offsetAnimation.get());
        this.maxOffset = relativeOffset * next;
    }
}
