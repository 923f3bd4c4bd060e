/*
 * Tracks a press on a pull-style container and reports to a shared PullState. During the Initial
 * pointer pass it picks which pointer to follow and records where that pointer went down and where
 * the press is now. Once no pointer is pressed, it calls releasePress, which tells a tap from a
 * drag release and may trigger haptics and PullState.animateToDefault with target 0. onReset
 * clears the same state outright, onConstraintsChanged refreshes the screen height, and measure
 * passes the child through with a PlaceableLambda tied to the state.
 */
package unnamed;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import java.util.Iterator;
import java.util.List;

public final class PressGestureHandler extends ModifierNode implements MeasuringNode, SizeAwareNode, PointerInputNode {

    public final PullState state;

    /**
     * Position where the followed pointer went down, rounded to whole pixels, packed with x bits
     * high and y bits low.
     */
    public long dragOffset = 0;

    public long lastSize = 0;

    /**
     * Uptime in milliseconds of the down event that started tracking. releasePress compares it
     * with the long-press timeout.
     */
    public long downTimeMillis = 0;

    /**
     * Id of the pointer being followed, or null when no press is tracked.
     */
    public PointerIdValue pressedPointer;

    /**
     * Latest position of the first pressed change, or of the first change if none is pressed. It
     * is packed like dragOffset but not rounded.
     */
    public long pressPosition = 0;

    public PressGestureHandler(PullState state) {
        this.state = state;
    }

    @Override
    public final void onPointerEvent(ItemsResult itemsResult, PointerPass pointerPass, long bounds) {
        // Only the Initial pass is handled, so this node sees each event before its children do.
        if (pointerPass == PointerPass.Initial) {
            List list = itemsResult.changes;

            PullState pullState = this.state;
            PageItem pageItem = null;
            if (!pullState.isDragging) {
                // A new press that nobody consumed yet starts tracking.
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    PageItem candidate = (PageItem) it.next();
                    if (candidate.pressed && !candidate.consumed) {
                        pageItem = candidate;
                        break;
                    }
                }
            }
            // Starting a press stops any running animation of the state and records the down time.
            if (pageItem != null) {
                pullState.isDragging = true;
                pullState.cancelAnimation();
                this.downTimeMillis = pageItem.uptimeMillis;
            }
            if (pageItem == null && !list.isEmpty()) {
                // When the tracked pointer was lifted, continue with another pointer that is still down.
                boolean trackedReleased = false;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    PageItem pageItem3 = (PageItem) it.next();
                    if (PointerIdValue.matches(pageItem3.id, this.pressedPointer) && !pageItem3.pressed) {
                        trackedReleased = true;
                        break;
                    }
                }
                // Example: two fingers are down and the followed one lifts. The first change still
                // pressed becomes the followed pointer, and its position replaces dragOffset, so
                // later movement is measured from there.
                if (trackedReleased) {
                    Iterator it1 = list.iterator();
                    while (it1.hasNext()) {
                        PageItem next = (PageItem) it1.next();
                        if (next.pressed) {
                            pageItem = next;
                            break;
                        }
                    }
                }
            }
            if (pageItem != null) {
                long position = pageItem.position;
                this.pressedPointer = new PointerIdValue(pageItem.id);
                // Adding 0.5 and casting to int rounds positive coordinates to the nearest pixel:
                // 12.6 becomes 13 and 12.4 becomes 12. Negative values move toward zero instead,
                // so -12.6 becomes -12.
                float x = (int) (Float.intBitsToFloat((int) (position >> 32)) + 0.5f);
                float y = (int) (Float.intBitsToFloat((int) (position & 4294967295L)) + 0.5f);
                this.dragOffset = (Float.floatToRawIntBits(y) & 4294967295L) | (((long) Float.floatToRawIntBits(x)) << 32);
            }
            PageItem pageItem4 = null;
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                PageItem next2 = (PageItem) it2.next();
                if (next2.pressed) {
                    pageItem4 = next2;
                    break;
                }
            }

            if (pageItem4 == null) {
                pageItem4 = (PageItem) ListOpsKt.firstOrNull(list);
            }

            if (pageItem4 != null) {
                this.pressPosition = pageItem4.position;
            }
            // Any pressed change means the gesture continues. Release happens only once every
            // pointer in the event is up, and an empty change list also reaches it.
            Iterator it3 = list.iterator();
            while (it3.hasNext()) {
                if (((PageItem) it3.next()).pressed) {
                    return;
                }
            }
            // Whether the event was consumed decides if the release keeps shouldFling.
            releasePress(RangeUtil.isEventConsumed(itemsResult));
        }
    }

    @Override
    public final void onCancel() {
        // A cancel counts as consumed, so shouldFling keeps its current value.
        releasePress(true);
    }

    @Override
    public final void onReset() {
        // Unlike releasePress, this sets the offset straight to 0, with no haptic feedback and no
        // animation.
        PullState pullState = this.state;
        pullState.isDragging = false;
        this.pressedPointer = null;
        pullState.cancelAnimation();
        pullState.setOffset(0.0f);
    }

    /**
     * Does nothing unless a drag is in progress, so a second call after a release has no effect.
     */
    public final void releasePress(boolean z) {
        PullState pullState = this.state;
        VelocityState velocityState = pullState.offsetState;
        boolean wasDragging = pullState.isDragging;
        boolean isTap = false;

        if (wasDragging) {

            // Movement from the down point to the latest point, truncated to whole pixels on each
            // axis.
            long delta = OffsetValue.subtract(this.pressPosition, this.dragOffset);

            int dx = (int) Float.intBitsToFloat((int) (delta >> 32));
            int dy = (int) Float.intBitsToFloat((int) (delta & 4294967295L));
            // Example: a release 200 ms after down, with a longer long-press timeout, after moving
            // 6 px right and 7 px down gives sqrt(85) ≈ 9.2. That truncates to 9, which is under
            // 10, so it counts as a tap.
            long now = SystemClock.uptimeMillis();
            int longPressTimeout = ViewConfiguration.getLongPressTimeout();
            // A short press that barely moved counts as a tap.
            if (now - this.downTimeMillis < longPressTimeout && ((int) Math.sqrt(((double) dy * dy) + ((double) dx * dx))) < 10) {

                isTap = true;
            }
            pullState.isDragging = false;

            this.pressedPointer = null;
            // An unconsumed release clears shouldFling, so the animation below starts without a
            // fling.
            if (!z) {

                pullState.shouldFling = false;
            }


            // Haptic feedback fires only when offsetState is non-zero and the press was not a tap.
            if (velocityState.getFloatValue() != 0.0f && !isTap) {
                ListFactory.performHaptic(pullState.context, HapticType.ScrollEdge, true);
            }

            // No new animation starts while one is pending, and none is needed when the offset is
            // already 0.
            if (pullState.pendingAnimation == null) {

                if (velocityState.getFloatValue() != 0.0f) {
                    PullState.animateToDefault(pullState, 0.0f, pullState.shouldFling, 3);
                }
            }
        }
    }

    @Override
    public final void onConstraintsChanged(long j) {
        // Runs only when the reported size changes. The height itself comes from the display
        // metrics rather than from j, and it is clamped to at least 1.
        if (ColorValue.isEqual(j, this.lastSize)) {
            return;
        }
        PullState pullState = this.state;
        int i = pullState.context.getResources().getDisplayMetrics().heightPixels;
        if (i < 1) {
            i = 1;
        }
        pullState.screenHeight = i;
        this.lastSize = j;
    }

    @Override
    public final MeasuredResult measure(MeasuringScope scope, MeasurableItem measurable, long constraints) {
        // The child is measured with the incoming constraints and reported at its own size.
        // Positioning is left to the PlaceableLambda built with the state.
        Placeable placeable = measurable.measure(constraints);

        int width = placeable.width;
        int height = placeable.height;
        PlaceableLambda placementBlock = new PlaceableLambda(placeable, this.state, 21);
        return scope.layout(width, height, EmptyMap.INSTANCE, placementBlock);
    }
}
