/*
 * Turns enabled, targetVisible, stateChanged and finished into an on/off decision for
 * Animations.apply on haze; disabling resets haze to hidden and snaps its value to 0, and locked
 * makes update do nothing.
 */
package unnamed;

public final class VisibilityController {
    public final Animations haze = new Animations();
    public boolean enabled = true;
    public boolean targetVisible;
    public boolean stateChanged;
    public boolean finished;
    public boolean locked;

    public final void update() {
        if (locked) return;
        if (!enabled) {
            targetVisible = false;
            stateChanged = false;
            finished     = true;
            haze.visible = false;
            haze.ready   = false;
            haze.pending = null;
            haze.value.snapTo(0f);
            return;
        }
        boolean on;
        if (!targetVisible && (!stateChanged || finished)) {
            on = false;
        } else {
            on = true;
        }
        Animations.apply(haze, on, 4);
    }
}
