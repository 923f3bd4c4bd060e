/*
 * Runs a PointerLambda over the shared state only when both its own active flag and the toggle's
 * enabled flag are set, and otherwise finishes at once with Unit. When the pointer scope suspends,
 * the suspended marker is passed back so the caller suspends too.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class ConditionalPointerHandler implements PointerInputEventHandler {
    public final boolean active;
    public final GestureToggle toggle;
    public final StateHolder state;

    public ConditionalPointerHandler(boolean active, GestureToggle toggle, StateHolder state) {
        this.active = active;
        this.toggle = toggle;
        this.state = state;
    }

    @Override
    public final Object invoke(PointerScopeHandle scope, SuspendContinuation continuation) {
        if (this.active && this.toggle.enabled) {
            // The scope is cast to PointerHandlerNode, so any other PointerScopeHandle throws
            // ClassCastException here.
            Object result = ((PointerHandlerNode) scope).runPointerScope(new PointerLambda(this.state, null, 1), continuation);
            return result == CoroutineMarker.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
        }
        return UnitValue.INSTANCE;
    }
}
