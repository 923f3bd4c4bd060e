/*
 * Wraps a composable block so it runs inside a restart group keyed by key and can run again on
 * recomposition. Each arity's invoke entry unboxes the changed mask and forwards to a typed
 * method. Each typed method starts the restart group, records the current scope when tracked, and
 * adds a changed bit depending on whether the composer sees this wrapper as changed. It then
 * checks and casts block to the matching function shape and runs it. Finally it sets the returned
 * recompose scope's updater to an action that repeats the call with the same arguments and the
 * caller's original mask.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Compose runtime lambda wrapper that restarts its group and records the
 * recompose scopes the wrapped block is composed in.
 */
public final class ComposableLambda implements ComposeLambda, Function3Like, Function4Like, Function5Like, Function6Like, Function7Like, Function8Like, Function9Like, Function3Base, Function4Base, Function5Base, Function6Base, Function7Base, Function8Base, Function9Base, Function10Like, Function11Like, Function12Like, Function13Like {

    /**
     * Group key for startRestartGroup, shared by every arity.
     */
    public final int key;
    /**
     * When false, recordScope does nothing and both scope fields stay null.
     */
    public final boolean tracked;
    /**
     * Each typed method reads this field on every call, so assigning a new block takes effect on
     * the next invocation.
     */
    public StateHolder3 block;

    // First valid scope the block was composed in.
    public RecomposeScope recomposeScope;
    // Further distinct scopes the block is composed in, created on first need.
    public ArrayList trackedScopes;

    public ComposableLambda(int key, boolean tracked, StateHolder3 block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }

    @Override
    public final Object invoke3(Object contentSlot, Object composer, Object changed) {
        // The boxed mask is unboxed through Number, so any numeric box is accepted.
        return invokeOneArg(contentSlot, (ComposerScope) composer, ((Number) changed).intValue());
    }

    @Override
    public final Object invoke7(Object contentSlot, Boolean maskFlag, Object node, Object accessibilityTarget, Object nodeHost, Object composer, Integer changed) {
        // Unlike the other entries, this one receives the flag as a Boolean and the mask as an
        // Integer.
        return invokeSevenArgs(contentSlot, maskFlag, node, accessibilityTarget, nodeHost, (ComposerScope) composer, changed.intValue());
    }

    @Override
    public final Object invoke4(Object contentSlot, Object nodeSlot, Object composer, Object changed) {
        return invokeTwoArgs(contentSlot, nodeSlot, (ComposerScope) composer, ((Number) changed).intValue());
    }

    @Override
    public final Object invoke5(Object navigator, Object contentSlot, Object nodeHost, Object composer, Object changed) {
        ComposerScope composerScope = (ComposerScope) composer;
        int intValue = ((Number) changed).intValue();
        // The first argument must be an Anchor, or the cast fails.
        return invokeWithArgs((Anchor) navigator, contentSlot, nodeHost, composerScope, intValue);
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Also the method that the FunctionRef updater in invokeComposable points back to.
        return invokeComposable((ComposerScope) composer, ((Number) changed).intValue());
    }

    /** Invokes a block taking three arguments. */
    public Object invokeWithArgs(Anchor navigator, Object contentSlot, Object nodeHost, ComposerScope composer, int changedSnapshot) {
        ComposerImpl composerInstance = (ComposerImpl) composer;
        composerInstance.startRestartGroup(this.key);
        this.recordScope(composerInstance);
        // The second changedBits argument is the number of value arguments (3 here); the first is
        // 2 when the composer reports this wrapper changed and 1 otherwise, and the result is ORed
        // into the caller's mask.
        int validatedBits = changedSnapshot | (
                composerInstance.changed(this)
                        ? Closeables.changedBits(2, 3)
                        : Closeables.changedBits(1, 3));
        StateHolder3 innerLambda = this.block;
        // requireType checks the full arity, value arguments plus composer and mask: 5 for three
        // values.
        LayoutHelper.requireType(5, innerLambda);
        Function5Like requiredInstance = (Function5Like) innerLambda;
        Object invocationResult = requiredInstance.invoke5(navigator, contentSlot, nodeHost, composerInstance, validatedBits);
        RecomposeScope recomposeScopeInstance = composerInstance.recomposeScope();
        if (recomposeScopeInstance != null) {
            // The action stores changedSnapshot, not validatedBits, so a recomposition starts from
            // the caller's mask and the changed bit is computed again.
            RecomposeBlock action = new RecomposeBlock(this, navigator, contentSlot, nodeHost, changedSnapshot, 0);
            recomposeScopeInstance.updater = action;
        }
        return invocationResult;
    }

    /** Invokes a block taking no arguments. */
    public Object invokeComposable(ComposerScope composer, int changedSnapshot) {
        ComposerImpl composerInstance = (ComposerImpl) composer;
        composerInstance.startRestartGroup(this.key);
        this.recordScope(composerInstance);
        int validatedBits = changedSnapshot | (
                composerInstance.changed(this)
                        ? Closeables.changedBits(2, 0)
                        : Closeables.changedBits(1, 0));
        StateHolder3 innerLambda = this.block;
        LayoutHelper.requireType(2, innerLambda);
        ComposeLambda requiredInstance = (ComposeLambda) innerLambda;
        Object invocationResult = requiredInstance.invoke(composerInstance, validatedBits);
        RecomposeScope recomposeScopeInstance = composerInstance.recomposeScope();
        if (recomposeScopeInstance != null) {
            // With no value arguments to capture, the updater is a reference back to
            // invoke(Composer, int) on this wrapper.
            FunctionRef recomposeAction = new FunctionRef(2, this, ComposableLambda.class, "invoke", "invoke(Landroidx/compose/runtime/Composer;I)Ljava/lang/Object;", 8, 0);
            recomposeScopeInstance.updater = recomposeAction;
        }
        return invocationResult;
    }

    /** Invokes a block taking one argument. */
    public Object invokeOneArg(Object contentSlot, ComposerScope composer, int changedSnapshot) {
        ComposerImpl composerInstance = (ComposerImpl) composer;
        composerInstance.startRestartGroup(this.key);
        this.recordScope(composerInstance);
        // Same bit scheme with one value argument, so slot 1 and arity 3.
        int validatedBits = changedSnapshot | (
                composerInstance.changed(this)
                        ? Closeables.changedBits(2, 1)
                        : Closeables.changedBits(1, 1));
        StateHolder3 innerLambda = this.block;
        LayoutHelper.requireType(3, innerLambda);
        Function3Like requiredInstance = (Function3Like) innerLambda;
        Object invocationResult = requiredInstance.invoke3(contentSlot, composerInstance, validatedBits);
        RecomposeScope recomposeScopeInstance = composerInstance.recomposeScope();
        if (recomposeScopeInstance != null) {
            RecomposeAction action = new RecomposeAction(this, contentSlot, changedSnapshot, 1);
            recomposeScopeInstance.updater = action;
        }
        return invocationResult;
    }

    /** Invokes a block taking two arguments. */
    public Object invokeTwoArgs(Object contentSlot, Object nodeSlot, ComposerScope composer, int changedSnapshot) {
        ComposerImpl composerInstance = (ComposerImpl) composer;
        composerInstance.startRestartGroup(this.key);
        this.recordScope(composerInstance);
        int validatedBits = changedSnapshot | (
                composerInstance.changed(this)
                        ? Closeables.changedBits(2, 2)
                        : Closeables.changedBits(1, 2));
        StateHolder3 innerLambda = this.block;
        LayoutHelper.requireType(4, innerLambda);
        Function4Like requiredInstance = (Function4Like) innerLambda;
        Object invocationResult = requiredInstance.invoke4(contentSlot, nodeSlot, composerInstance, validatedBits);
        RecomposeScope recomposeScopeInstance = composerInstance.recomposeScope();
        if (recomposeScopeInstance != null) {
            FunctionAction action = new FunctionAction(this, contentSlot, nodeSlot, changedSnapshot);
            recomposeScopeInstance.updater = action;
        }
        return invocationResult;
    }

    /** Invokes a block taking five arguments. */
    public Object invokeSevenArgs(Object contentSlot, Boolean maskFlag, Object node, Object accessibilityTarget, Object nodeHost, ComposerScope composer, int changedSnapshot) {
        ComposerImpl composerInstance = (ComposerImpl) composer;
        composerInstance.startRestartGroup(this.key);
        this.recordScope(composerInstance);
        // Five value arguments, so slot 5 here and arity 7 in requireType.
        int validatedBits = changedSnapshot | (
                composerInstance.changed(this)
                        ? Closeables.changedBits(2, 5)
                        : Closeables.changedBits(1, 5));
        StateHolder3 innerLambda = this.block;
        LayoutHelper.requireType(7, innerLambda);
        Function7Like requiredInstance = (Function7Like) innerLambda;
        Object invocationResult = requiredInstance.invoke7(contentSlot, maskFlag, node, accessibilityTarget, nodeHost, composerInstance, validatedBits);
        RecomposeScope recomposeScopeInstance = composerInstance.recomposeScope();
        if (recomposeScopeInstance != null) {
            PairAction action = new PairAction(this, contentSlot, maskFlag, node, accessibilityTarget, nodeHost, changedSnapshot);
            recomposeScopeInstance.updater = action;
        }
        return invocationResult;
    }

    // Records the current scope: it replaces the first scope unless that one is still valid and
    // distinct, otherwise it replaces a stale or equal entry of the tracked list or is appended.
    public final void recordScope(final ComposerScope composer) {
        // Any non-null current scope is marked used, whichever entry it ends up replacing.
        if (this.tracked) {
            final RecomposeScope scope = (RecomposeScope)((ComposerImpl)
                    composer).currentScope();
            if (scope != null) {
                scope.markUsed();
                RecomposeScope current = this.recomposeScope;
                // Example: with first scope A still valid, a different B goes into the list; a
                // later C replaces B if B has become invalid or shares its identity, and is
                // appended otherwise.
                if (current == null || !current.isValid() || current == scope || Checks.areEqual(current.identity, scope.identity)) {
                    this.recomposeScope = scope;
                } else {
                    final ArrayList trackedScopes = this.trackedScopes;
                    // The list is allocated only when a second distinct scope appears while the
                    // first is still valid.
                    if (trackedScopes == null) {
                        (this.trackedScopes = new ArrayList<>()).add(scope);
                        return;
                    }
                    int size = trackedScopes.size();
                    for (int idx = 0; idx < size; idx++) {
                        RecomposeScope other = (RecomposeScope) trackedScopes.get(idx);
                        if (other == null || !other.isValid() || other == scope || Checks.areEqual(other.identity, scope.identity)) {
                            trackedScopes.set(idx, scope);
                            return;
                        }
                    }
                    trackedScopes.add(scope);
                }
            }
        }
    }
}
