/*
 * Links a ScrollConnection into a chain of nested-scroll nodes found by walking the modifier and
 * layout tree. Scrolls and flings are split between this node's connection and the nearest
 * matching ancestor found by findParentNode. Pre-phases give the parent first claim and pass the
 * rest to the connection, while post-phases let the connection consume first and offer what
 * remains to the parent. Each result adds up both shares. onAttach and onDetach hand the shared
 * ScrollDispatcher between nodes and remember the ancestor at detach time. The fling methods are
 * suspending state machines whose continuations save their arguments and partial results between
 * steps.
 */
package unnamed

class NestedScrollingNode(
    @JvmField var connection: ScrollConnection,
    dispatcher: ScrollDispatcher?
) : ModifierNode(), NestedScrollModifierNode, ScrollConnection {

    /**
     * Set only in onDetach and cleared in onAttach; post-fling uses it as the parent while the
     * node is detached.
     */
    @JvmField var delegateNode: NestedScrollingNode? = null
    /**
     * A null dispatcher is replaced with a new one, so the field is never null.
     */
    @JvmField var dispatcher: ScrollDispatcher = dispatcher ?: ScrollDispatcher()
    /**
     * Used as the match key in findParentNode; only nodes that report an equal name can act as a
     * parent.
     */
    @JvmField val nodeName: String = "androidx.compose.ui.input.nestedscroll.NestedScrollNode"

    override fun getNodeName(): Any = nodeName

    override fun dispatchPostFling(consumed: Long, available: Long, continuation: CoroutineContinuation?): Any? {
        val state: PostFlingContinuation
        // The top bit of label marks a resumption of this same frame; it is cleared, and the saved
        // continuation is reused.
        if (continuation is PostFlingContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label = continuation.label - Int.MIN_VALUE
            state = continuation
        } else {
            state = PostFlingContinuation(this, continuation as ContinuationBase?)
        }
        var result = state.result
        val label = state.label
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        var consumedVelocity = consumed
        var availableVelocity = available
        val selfConsumed: Long
        val parentConsumed: Long
        // Label 2 means the parent's result has arrived; label 1 means the connection's result has
        // arrived.
        if (label == 2) {
            selfConsumed = state.selfConsumed
            CommonUtils.throwOnFailure(result)
            parentConsumed = (result as VelocityValue).packedValue
        } else {
            when (label) {
                0 -> {
                    CommonUtils.throwOnFailure(result)
                    state.consumed = consumedVelocity
                    state.available = availableVelocity
                    state.label = 1
                    result = connection.dispatchPostFling(consumedVelocity, availableVelocity, state)
                    if (result === suspended) return suspended
                }
                1 -> {
                    availableVelocity = state.available
                    consumedVelocity = state.consumed
                    CommonUtils.throwOnFailure(result)
                }
                else -> {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            selfConsumed = (result as VelocityValue).packedValue
            // A detached node still forwards to the parent remembered on detach
            val parent = if (isAttached) {
                findParentNode()
            } else {
                delegateNode
            }
            if (parent == null) {
                parentConsumed = 0L
            } else {
                // The parent is told about everything consumed so far and gets only what is left.
                // For example, with consumed (0, 0) and available (0, 1000), self taking (0, 300)
                // gives the parent consumed (0, 300) and available (0, 700); if it then takes (0,
                // 200), the result is (0, 500).
                val parentConsumedArg = VelocityValue.plus(consumedVelocity, selfConsumed)
                val parentAvailable = VelocityValue.minus(availableVelocity, selfConsumed)
                state.consumed = consumedVelocity
                state.available = availableVelocity
                // The node's own share is saved so that the final sum can still be formed after
                // the parent's call resumes.
                state.selfConsumed = selfConsumed
                state.label = 2
                result = parent.dispatchPostFling(parentConsumedArg, parentAvailable, state)
                if (result === suspended) return suspended
                parentConsumed = (result as VelocityValue).packedValue
            }
        }
        // The reported total is the node's own share plus the parent's share.
        return VelocityValue(VelocityValue.plus(selfConsumed, parentConsumed))
    }

    override fun dispatchPreFling(available: Long, continuation: CoroutineContinuation?): Any? {
        val state: PreFlingContinuation
        if (continuation is PreFlingContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label = continuation.label - Int.MIN_VALUE
            state = continuation
        } else {
            state = PreFlingContinuation(this, continuation as ContinuationBase?)
        }
        var result = state.result
        val label = state.label
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        var availableVelocity = available
        val parentConsumed: Long
        if (label == 2) {
            parentConsumed = state.parentConsumed
            CommonUtils.throwOnFailure(result)
        } else {
            when (label) {
                0 -> {
                    CommonUtils.throwOnFailure(result)
                    // Pre-fling does not fall back to delegateNode, so a detached node consults
                    // only its own connection.
                    val parent = if (isAttached) findParentNode() else null
                    if (parent == null) {
                        parentConsumed = 0L
                    } else {
                        state.available = availableVelocity
                        state.label = 1
                        result = parent.dispatchPreFling(availableVelocity, state)
                        if (result === suspended) return suspended
                        parentConsumed = (result as VelocityValue).packedValue
                    }
                }
                1 -> {
                    availableVelocity = state.available
                    CommonUtils.throwOnFailure(result)
                    parentConsumed = (result as VelocityValue).packedValue
                }
                else -> {
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // The connection sees only the velocity the parent left over. For example, with
            // available (0, 1000) and the parent taking (0, 400), the connection is offered (0,
            // 600).
            val remaining = VelocityValue.minus(availableVelocity, parentConsumed)
            state.available = availableVelocity
            state.parentConsumed = parentConsumed
            state.label = 2
            result = connection.dispatchPreFling(remaining, state)
            if (result === suspended) return suspended
        }
        return VelocityValue(VelocityValue.plus(parentConsumed, (result as VelocityValue).packedValue))
    }

    override fun dispatchPreScroll(source: Int, available: Long): Long {
        val parent = if (isAttached) findParentNode() else null
        // Without a parent the parent share is zero, so the connection is offered the full amount.
        val parentConsumed = if (parent != null) parent.dispatchPreScroll(source, available) else 0L
        return OffsetValue.plus(
            parentConsumed,
            connection.dispatchPreScroll(source, OffsetValue.minus(available, parentConsumed))
        )
    }

    override fun dispatchPostScroll(source: Int, consumed: Long, available: Long): Long {
        // The connection consumes first; the parent then gets the accumulated consumed amount and
        // the remaining available amount.
        val selfConsumed = connection.dispatchPostScroll(source, consumed, available)
        val parent = if (isAttached) findParentNode() else null
        val parentConsumed = if (parent != null) {
            parent.dispatchPostScroll(
                source,
                OffsetValue.plus(consumed, selfConsumed),
                OffsetValue.minus(available, selfConsumed)
            )
        } else {
            0L
        }
        return OffsetValue.plus(selfConsumed, parentConsumed)
    }

    override fun onAttach() {
        // Attaching makes this node the dispatcher's owner and clears any parent that was
        // remembered on detach.
        dispatcher.owner = this
        dispatcher.parent = null
        delegateNode = null
        dispatcher.scopeFactory = IndexedLambda(29, this)
        dispatcher.coroutineScope = coroutineScope
    }

    override fun onDetach() {
        val holder = NodeRef(0)
        // Stores the nearest ancestor node in holder, where it is read back as a
        // NestedScrollingNode or null.
        NodeTraversal.traverseAncestors(this, AncestorVisitor(holder, 3))
        val parent = holder.value as NestedScrollingNode?
        delegateNode = parent
        dispatcher.parent = parent
        // The dispatcher is reset only if this node still owns it, so another node that has since
        // taken ownership keeps its settings.
        if (dispatcher.owner === this) {
            dispatcher.owner = null
            dispatcher.coroutineScope = null
            dispatcher.scopeFactory = NestedScrollDefaults.DEFAULT_SCOPE_FACTORY
        }
    }

    /** The nearest active scope up the chain, else this node's own dispatcher scope. */
    fun resolveCoroutineScope(): LaunchScope? {
        // Recursion asks the parent first, so an active scope found farther up the chain takes
        // precedence over closer ones. A null or inactive result falls back to this node's own
        // dispatcher scope, which is returned without an activity check.
        val parent = findParentNode()
        val parentScope = parent?.resolveCoroutineScope()
        if (parentScope != null && ScopeUtils.isActive(parentScope)) {
            return parentScope
        }
        return dispatcher.coroutineScope
    }

    /** Walks the ancestors for the nearest node of exactly this class with the same key. */
    fun findParentNode(): NestedScrollingNode? {
        // Returns null instead of failing when detached, because the dispatch methods call this
        // without checking first.
        if (!isAttached) return null

        if (!node.isAttached) {
            NodeChecks.fail("visitAncestors called on an unattached node")
        }
        // The search starts at this node's parent in its own layout node, then moves to each
        // ancestor layout node starting from that node's tail.
        var current: ModifierNode? = node.parent
        var layoutNode: LayoutTreeNode? = NodeUtils.requireLayoutNode(this)
        while (layoutNode != null) {
            // 0x40000: kind bit of nodes that may match the traversal key
            if ((layoutNode.nodes.head.aggregateChildKindSet and 0x40000) != 0) {
                while (current != null) {
                    if ((current.kindSet and 0x40000) != 0) {
                        var candidate: ModifierNode? = current
                        var stack: NodeStack? = null
                        while (candidate != null) {
                            if (candidate is NestedScrollModifierNode) {
                                // Both the name and the exact class must match, so a subclass is
                                // never chosen as a parent.
                                if (ObjectUtils.areEqual(nodeName, candidate.getNodeName()) &&
                                    NestedScrollingNode::class.java == candidate.javaClass
                                ) {
                                    return candidate as NestedScrollingNode
                                }
                            }
                            if ((candidate.kindSet and 0x40000) != 0 && candidate is DelegatingModifierNode) {
                                var delegate = candidate.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kindSet and 0x40000) != 0) {
                                        // A single matching delegate is followed directly; when
                                        // there are more, all of them go onto a stack that starts
                                        // with 16 slots and are popped one by one.
                                        if (++count == 1) {
                                            candidate = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = NodeStack(arrayOfNulls<ModifierNode>(16))
                                            }
                                            if (candidate != null) {
                                                stack.add(candidate)
                                                candidate = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (count == 1) {
                                    continue
                                }
                            }
                            // Returns null once the stack is empty or was never created, which
                            // ends the search for this node.
                            candidate = NodeUtils.popOrNull(stack)
                        }
                    }
                    current = current.parent
                }
            }
            layoutNode = layoutNode.parentNode()
            // The walk continues from the last node of the parent layout node, or stops when there
            // is no parent layout node.
            current = layoutNode?.nodes?.tail
        }
        return null
    }
}
