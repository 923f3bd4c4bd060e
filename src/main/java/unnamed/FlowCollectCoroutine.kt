/*
 * Runs a coroutine body that hands a source to a collector through one ObserverListImpl.emit call,
 * which may suspend once. The kind field picks the variant: kind 0 wraps the source in a
 * SourceWrapper first, while kinds 1 and 2 emit it unchanged. create rebuilds an instance with the
 * same kind and arguments, invoke runs that fresh instance, and resumeLabel moves from 0 to 1
 * across the suspension.
 */
package unnamed

class FlowCollectCoroutine : SuspendLambdaBase, TwoArgFunction {
    /**
     * 0 before emit is called and 1 after it; a resumption with label 1 only checks the result for
     * failure.
     */
    @JvmField var resumeLabel = 0
    @JvmField val kind: Int
    @JvmField val source: SourceImpl
    @JvmField val collector: ObserverList

    /**
     * Takes collector before source; it is used for kinds 1 and 2.
     */
    constructor(collector: ObserverList, source: SourceImpl, completion: CoroutineContinuation?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.collector = collector
        this.source = source
    }

    /**
     * Takes source before collector and always sets kind 0.
     */
    constructor(source: SourceImpl, collector: ObserverList, completion: CoroutineContinuation?) : super(2, completion) {
        kind = 0
        this.source = source
        this.collector = collector
    }

    override fun create(value: Any?, completion: CoroutineContinuation?): CoroutineContinuation {
        return when (kind) {
            // Each kind is rebuilt through the constructor that keeps its own kind value.
            0 -> FlowCollectCoroutine(source, collector, completion)
            1 -> FlowCollectCoroutine(collector, source, completion, 1)
            else -> FlowCollectCoroutine(collector, source, completion, 2)
        }
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val unit = UnitValue.INSTANCE
        val launchScope = scope as LaunchScope?
        val continuation = completion as CoroutineContinuation?
        return when (kind) {
            // A new instance per invocation keeps resumeLabel separate for each run.
            0 -> (create(launchScope, continuation) as FlowCollectCoroutine).invokeSuspend(unit)
            1 -> (create(launchScope, continuation) as FlowCollectCoroutine).invokeSuspend(unit)
            else -> (create(launchScope, continuation) as FlowCollectCoroutine).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome: Any? = UnitValue.INSTANCE
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val label = resumeLabel
                if (label != 0) {
                    if (label == 1) {
                        CommonUtils.throwOnFailure(result)
                    } else {
                        // Any label other than 0 or 1 reports an illegal state, and the call then
                        // returns null.
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CommonUtils.throwOnFailure(result)
                    // Kind 0 hands the source to the collector wrapped
                    val wrapped = SourceWrapper(source)
                    // The label is set before emit, so a later resumption lands in the label 1
                    // branch.
                    resumeLabel = 1
                    if ((collector as ObserverListImpl).emit(wrapped, this) === suspended) {
                        // The suspended marker is passed up so the caller also suspends; otherwise
                        // the result is Unit.
                        outcome = suspended
                    }
                }
            }
            1 -> {
                val label = resumeLabel
                if (label != 0) {
                    if (label == 1) {
                        CommonUtils.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CommonUtils.throwOnFailure(result)
                    resumeLabel = 1
                    if ((collector as ObserverListImpl).emit(source, this) === suspended) {
                        outcome = suspended
                    }
                }
            }
            else -> {
                val label = resumeLabel
                if (label != 0) {
                    if (label == 1) {
                        CommonUtils.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    CommonUtils.throwOnFailure(result)
                    resumeLabel = 1
                    if ((collector as ObserverListImpl).emit(source, this) === suspended) {
                        outcome = suspended
                    }
                }
            }
        }
        return outcome
    }
}
