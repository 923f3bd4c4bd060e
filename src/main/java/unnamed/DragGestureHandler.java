/*
 * Drag tracker for a DragNode that moves between idle, pending, waiting and recognized states. It
 * reuses one object per state kind and points currentState at the active one. onDragStart resets
 * the accumulated offset, adds the down position to the velocity tracker and dispatches DragBegan.
 * Each onDrag adds the node's own movement since the previous call to totalDelta; for moves above
 * 2 along the node's orientation, it also adds a velocity sample and dispatches DragMoved.
 * onDragStart must run before such a move, because it creates the velocity tracker that onDrag
 * needs.
 */
package unnamed;

/**
 * Tracks the drag gesture state (idle, waiting, recognized) and its velocity.
 */
public final class DragGestureHandler implements GestureHandler {
    public final DragNode node;

    public IdleState idleState;
    public PendingState pendingState;
    public WaitingState waitingState;
    public RecognizedState recognizedState;
    public VelocityTrackerImpl velocityTracker;
    public FlingStateImpl flingState;
    /**
     * Sum of the node's own position changes during the drag, added to each pointer position so
     * all velocity samples share one frame while the node moves.
     */
    public long totalDelta;
    /**
     * Node position from the previous call; the constructor value means no position yet, and
     * onDrag skips the delta while it holds that value.
     */
    public long lastPosition;
    public DragState currentState;

    public DragGestureHandler(DragNode node) {
        this.node = node;
        this.totalDelta = 0L;
        this.lastPosition = 9205357640488583168L;
    }

    /**
     * Bit 4 of reset replaces initialDelta with 0. A newly created FlingStateImpl gets only the
     * orientation, while an existing one also receives the delta.
     */
    public static void setPendingState(DragGestureHandler handler, Change down, long timestamp, long initialDelta, int reset) {
        if ((reset & 4) != 0) {
            initialDelta = 0L;
        }
        long initialDeltaVal = initialDelta;
        DragNode node = handler.node;
        PendingState pendingState = handler.pendingState;
        // The pending state is created once and then reused, with its event and time overwritten
        // on each call.
        if (pendingState == null) {
            PendingState newState = new PendingState();
            newState.event = null;
            newState.eventTime = Long.MAX_VALUE;
            newState.flag = false;
            pendingState = newState;
            handler.pendingState = pendingState;
        }
        pendingState.event = down;
        pendingState.eventTime = timestamp;
        Orientation orientation = node.orientation;
        FlingStateImpl flingStateImpl = handler.flingState;
        if (flingStateImpl == null) {
            FlingStateImpl newFlingState = new FlingStateImpl(orientation);
            handler.flingState = newFlingState;
        } else {
            flingStateImpl.orientation = orientation;
            flingStateImpl.delta = initialDeltaVal;
        }
        pendingState.flag = false;
        handler.currentState = pendingState;
    }

    @Override
    public String getStateName() {
        // A consumed IdleState reports waiting, as do pending and waiting states; RecognizedState
        // reports recognized, and anything else, including null, reports idle.
        DragState st = currentState;
        if (st instanceof IdleState) {
            if (!((IdleState) st).consumed) return "idle";
        } else if (!(st instanceof PendingState) && !(st instanceof WaitingState)) {
            if (st instanceof RecognizedState) return "recognized";
            return "idle";
        }
        return "waiting";
    }

    @Override
    public Orientation getOrientation() { return node.orientation; }

    public void setIdleState() {
        IdleState state = idleState;
        // All three fields are reset even on a reused object, so a consumed flag from an earlier
        // idle phase does not carry over.
        InitState initState = InitState.NotInitialized;
        if (state == null) {
            IdleState newState = new IdleState();
            newState.initState = initState;
            newState.flag = false;
            newState.consumed = false;
            state = newState;
            idleState = newState;
        }
        state.initState = initState;
        state.flag = false;
        state.consumed = false;
        currentState = state;
    }

    public void startWaiting(Change event, long timestamp, FlingStateImpl flingState) {
        WaitingState state = waitingState;
        if (state == null) {
            WaitingState newState = new WaitingState();
            newState.event = null;
            newState.eventTime = Long.MAX_VALUE;
            state = newState;
            waitingState = newState;
        }
        state.event = event;
        state.eventTime = timestamp;
        // Entering waiting zeroes the given fling state's delta.
        flingState.delta = 0L;
        currentState = state;
    }

    public VelocityTrackerImpl requireVelocityTracker() {
        VelocityTrackerImpl tracker = velocityTracker;
        if (tracker != null) return tracker;
        // Only onDragStart creates the tracker; calling this before it reports through
        // Preconditions.fail.
        Preconditions.fail("Velocity Tracker not initialized.");
        return null;
    }

    public void onDrag(Change change, PointerPass pass, long dragAmount) {
        DragNode node = this.node;
        long currentPosition = StateFactory.snapshotOf(Closeables.resolve(node)).current(0L);
        // Accumulates only when a previous position exists and the node has actually moved since
        // then.
        if (!OffsetValue.isEqual(lastPosition, 9205357640488583168L) && !OffsetValue.isEqual(currentPosition, lastPosition)) {
            long posDelta = OffsetValue.minus(currentPosition, lastPosition);
            totalDelta = OffsetValue.plus(totalDelta, posDelta);
        }
        lastPosition = currentPosition;
        Orientation orientation = node.orientation;
        orientation.getClass();
        int constant = Constants.value;
        // Picks the component along the node's orientation: the low 32 bits of dragAmount read as
        // a float for Vertical, the high 32 bits otherwise.
        float delta = (orientation == Orientation.Vertical) ? Float.intBitsToFloat((int) (dragAmount & 0xFFFFFFFFL))
                : Float.intBitsToFloat((int) (dragAmount >> 32));
        // A move of 2 or less on that axis, such as 1.5, adds no velocity sample and dispatches
        // nothing, though lastPosition and totalDelta were still updated above.
        if (Math.abs(delta) > 2.0f) {
            VelocityTrackerImpl velocityTracker = requireVelocityTracker();
            Orientation orientation2 = node.orientation;
            long totalDelta = this.totalDelta;
            long rawPosition = Lazies.positionOf(change, orientation2, pass);
            long time = change.uptime;
            long updatedPosition = OffsetValue.plus(rawPosition, totalDelta);
            velocityTracker.impl.addPosition(time, updatedPosition);
            DragMoved DragMovedEvent = new DragMoved(dragAmount, true);
            node.dispatch(DragMovedEvent);
        }
    }

    public void onDragStart(Change down, Change up, PointerPass pass, long dragAmount) {
        if (velocityTracker == null) {
            velocityTracker = new VelocityTrackerImpl();
        }
        // Reset before the first sample, so that sample uses the raw down position.
        totalDelta = 0L;

        VelocityTrackerImpl velocityTracker = requireVelocityTracker();
        DragNode node = this.node;
        long downDelta = Lazies.positionOf(down, node.orientation, pass);
        long time = down.uptime;
        long updatedPosition = OffsetValue.plus(downDelta, totalDelta);
        velocityTracker.impl.addPosition(time, updatedPosition);

        Orientation orientation = node.orientation;
        long upDelta = Lazies.positionOf(up, orientation, pass);
        // The offset carried by DragBegan is the position of up minus the drag amount.
        long upPosDelta = OffsetValue.minus(upDelta, dragAmount);

        node.host.getClass();
        StateSnapshot snapshot = StateFactory.snapshotOf(Closeables.resolve(node));
        long startOffset = snapshot.current(0L);
        // Records the node position here as a baseline, so totalDelta counts only movement after
        // the drag starts.
        lastPosition = startOffset;

        DragBegan startEvent = new DragBegan(upPosDelta);
        node.dispatch(startEvent);
    }
}
