/*
 * Observable session state: an animation controller, a dismissed flag, two nullable slots and a
 * revision counter. `clear` cancels the current controller and empties both slots. `restart`
 * cancels it, installs a new controller, resets `dismissed` and increments `revision`, leaving the
 * slots as they are.
 */
package unnamed;

public final class SessionState {
    public final MutableValue controller = StateFactory.mutableStateOf(new Animations());
    public final MutableValue dismissed = StateFactory.mutableStateOf(Boolean.FALSE);
    public final MutableValue primary = StateFactory.mutableStateOf(null);
    public final MutableValue secondary = StateFactory.mutableStateOf(null);
    public final IntState revision = new IntState(0);

    public final void clear() {
        ((Animations) this.controller.getValue()).cancel();
        this.primary.setValue(null);
        this.secondary.setValue(null);
    }

    public final MutableValue getPrimary() {
        return primary;
    }

    public final MutableValue getSecondary() {
        return secondary;
    }

    public final void restart() {
        ((Animations) this.controller.getValue()).cancel();
        this.controller.setValue(new Animations());
        this.dismissed.setValue(Boolean.FALSE);
        IntState intState = this.revision;
        intState.setInt(intState.getInt() + 1);
    }
}
