/*
 * Routes lifecycle events by kind. Kind 0 disposes an ObserverHandle on ON_DESTROY. Kind 1
 * forwards every event and its source to PagesKt.handleLifecycleEvent. Any other kind sets an
 * ActiveFlagHolder's flag to true on ON_START and false on ON_STOP. target must have the type its
 * kind expects, or the cast fails.
 */
package unnamed;

import com.calrira.wiz.PagesKt;

public final class LifecycleEventDispatcher implements LifecycleEventObserver {

    public final int kind;

    public final Object target;

    public LifecycleEventDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ObserverHandle handle = (ObserverHandle) obj;
                if (event == LifecycleEvent.ON_DESTROY) {
                    handle.dispose();
                    return;
                }
                return;
            case 1:
                PagesKt.handleLifecycleEvent((PagesState) obj, source, event);
                return;
            default:
                // Events other than ON_START and ON_STOP leave active unchanged, so it reflects
                // the most recent start or stop.
                ActiveFlagHolder holder = (ActiveFlagHolder) obj;
                if (event == LifecycleEvent.ON_START) {
                    holder.active = true;
                    return;
                } else {
                    if (event == LifecycleEvent.ON_STOP) {
                        holder.active = false;
                        return;
                    }
                    return;
                }
        }
    }
}
