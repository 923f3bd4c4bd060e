/*
 * Holds a keyboard handler, buffers, mode state, flags and callbacks given by the caller, and
 * always takes executionContext from e4.l. applyEdits sends a command list through the keyboard
 * handler's processor and passes the resulting ey1 to onModeUpdate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScreenPipeline {

    public final fs0 keyboardHandler;

    public final xx1 codeBuffer;

    public final ey1 modeState;

    public final boolean firstFlag;

    public final boolean secondFlag;

    public final wy1 textViewFacade;

    public final s32 transitionContext;

    public final b32 renderScheduler;

    public final b20 eventRouter;

    public final v70 executionContext;

    public final ff0 onModeUpdate;
    public final int flags;

    public ScreenPipeline(fs0 keyboardHandler, xx1 codeBuffer, ey1 modeState, boolean z, boolean z2, wy1 textViewFacade, s32 transitionContext, b32 renderScheduler, b20 eventRouter, ff0 onModeUpdate, int i) {
        v70 executionContext = e4.l;
        this.keyboardHandler = keyboardHandler;
        this.codeBuffer = codeBuffer;
        this.modeState = modeState;
        this.firstFlag = z;
        this.secondFlag = z2;
        this.textViewFacade = textViewFacade;
        this.transitionContext = transitionContext;
        this.renderScheduler = renderScheduler;
        this.eventRouter = eventRouter;
        this.executionContext = executionContext;
        this.onModeUpdate = onModeUpdate;
        this.flags = i;
    }

    // Applies the given commands, preceded by a kb0 command, and reports the result.
    public final void applyEdits(List list) {
        xk0 processor = this.keyboardHandler.d;
        // The caller's list is copied, so inserting the leading kb0 leaves the caller's list
        // unchanged.
        ArrayList commands = new ArrayList(list);
        // Inserting at index 0 puts kb0 ahead of every given command; an empty list sends kb0
        // alone.
        commands.add(0, new kb0());
        ey1 result = processor.D(commands);
        // onModeUpdate receives whatever D returned, once per call.
        this.onModeUpdate.d(result);
    }
}
