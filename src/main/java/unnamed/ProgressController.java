/*
 * Animation controller that keeps counts, a limit and a started flag in observable state, and
 * delegates animating, its status and progress mapping to an AnimationHolder. Idle and done are
 * derived states read lazily through ValueProvider instances built with this controller. A shared
 * static AnimationContext is built once when the class loads.
 */
package unnamed;

public final class ProgressController implements AnimationController {

    public static final AnimationContext CONTEXT;
    public float progress;
    public final IntState maxCount;
    public final IntState activeCount;
    public final IntState pendingCount;
    public final BooleanState started;
    public final ObserverList observers;
    public final IntState limit;
    public final AnimationHolder holder;
    public final LazyValue idleValue;
    public final LazyValue doneValue;

    public ProgressController(int maxCount) {
        this.maxCount = new IntState(maxCount);
        this.activeCount = new IntState(0);
        this.pendingCount = new IntState(0);
        this.started = StateFactory.mutableState(Boolean.FALSE);
        this.observers = new ObserverList();
        // The limit starts at Integer.MAX_VALUE; the active and pending counters start at 0, and
        // only the maximum comes from the caller.
        this.limit = new IntState(Integer.MAX_VALUE);
        this.holder = new AnimationHolder(new ContextSpec(18, this));
        this.idleValue = StateFactory.derivedState(new ValueProvider(this, 1));
        this.doneValue = StateFactory.derivedState(new ValueProvider(this, 2));
    }

    @Override
    public final boolean isAnimating() {
        return this.holder.isAnimating();
    }

    @Override
    public final boolean isDone() {
        // The derived value must be a Boolean; it is unboxed on every read.
        return ((Boolean) this.doneValue.getValue()).booleanValue();
    }

    @Override
    public final boolean isIdle() {
        return ((Boolean) this.idleValue.getValue()).booleanValue();
    }

    @Override
    public final Object animate(SuspendScope suspendScope, Function2 function2, ContinuationImpl continuationImpl) {
        Object objAnimate = this.holder.animate(suspendScope, function2, continuationImpl);
        // A suspension marker from the holder is passed straight up so the caller suspends; any
        // other completion is replaced by Unit.
        return objAnimate == CoroutineSingletons.COROUTINE_SUSPENDED ? objAnimate : Unit.INSTANCE;
    }

    @Override
    public final float applyProgress(float f) {
        return this.holder.applyProgress(f);
    }

    public final int getLimit() {
        return this.limit.getValue();
    }

    public final int getMaxCount() {
        return this.maxCount.getValue();
    }

    static {
        FloatParams floatParams = new FloatParams(20);
        IntParams intParams = new IntParams(4);
        CONTEXT = new AnimationContext(floatParams, intParams);
    }
}
