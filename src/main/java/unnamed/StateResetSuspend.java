/*
 * Suspend block with two kinds that share a delay in milliseconds. Kind 0 receives its ScopeHolder
 * as the value passed to create and asks that holder's state setter to schedule its key with the
 * delay. Kind 1 keeps a StateHolder2 from construction and replaces its value with a new
 * SourceImpl, setting null first when the holder held one. invoke builds a new instance through
 * create and runs invokeSuspend on it once.
 */
package unnamed;

public final class StateResetSuspend extends SuspendLambdaBase implements ComposeLambda {
    /**
     * Not final, because kind 0 fills it in create from the value argument.
     */
    public Object target;
    public final long milliSeconds;
    public final int kind;
    public StateResetSuspend(final long milliSeconds, final Continuation completion) {
        super(2, completion);
        this.kind = 0;
        this.milliSeconds = milliSeconds;
    }
    public StateResetSuspend(final StateHolder2 target, final long milliSeconds, final Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.target = target;
        this.milliSeconds = milliSeconds;
    }

    @Override
    public Continuation create(final Object value, final Continuation completion) {
        // Kind 0 takes the new target from value; kind 1 ignores value and reuses its own holder.
        switch (this.kind) {
            case 0:
                final StateResetSuspend instance = new StateResetSuspend(this.milliSeconds, completion);
                instance.target = value;
                return instance;
            default:
                return new StateResetSuspend((StateHolder2)this.target, this.milliSeconds, completion);
        }
    }

    @Override
    public Object invoke(final Object p1, final Object p2) {
        switch (this.kind) {
            case 0:
                final StateResetSuspend instance = (StateResetSuspend) this.create((ScopeHolder) p1, (Continuation) p2);
                // The result of invokeSuspend is discarded, and invoke returns Unit for both
                // kinds.
                instance.invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
            default:
                final StateResetSuspend instance1 = (StateResetSuspend) this.create((Scope) p1, (Continuation) p2);
                instance1.invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
        }
    }

    @Override
    public Object invokeSuspend(final Object p1) {
        switch (this.kind) {
            case 0:
                final ScopeHolder scopeHolder = (ScopeHolder)this.target;
                TextReader.unwrap(p1);
                final StateSetter setter = scopeHolder.stateSetter;
                // Reuses the setter's own key, so only the delay comes from this block.
                setter.schedule(setter.key, this.milliSeconds, 1);
                return UnitValue.INSTANCE;
            default:
                final StateHolder2 stateHolder2 = (StateHolder2)this.target;
                TextReader.unwrap(p1);
                final SourceImpl sourceImpl = (SourceImpl)stateHolder2.getValue();
                // A held source is cleared to null before the new value is written; an empty
                // holder skips that step, and each run stores a fresh SourceImpl.
                if (sourceImpl != null) stateHolder2.setValue(null);
                stateHolder2.setValue(new SourceImpl());
                return UnitValue.INSTANCE;
        }
    }
}
