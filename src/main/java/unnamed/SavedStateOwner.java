/*
 * Adapts a StateStore into a saved-state and lifecycle owner. Key lookups and registrations pass
 * straight to the store, while a SavedStateController and a LifecycleRegistry are created lazily.
 * On construction it restores from any Bundle stored under the saved-state registry key, then
 * registers a callback under that same key.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class SavedStateOwner implements StateOwner, LifecycleHolder {
    public final StateStore owner;
    public LifecycleRegistry lifecycle;
    public SavedStateController savedStateController;

    public SavedStateOwner(final StateStore owner) {
        this.owner = owner;
        // A missing key or a value that is not a Bundle skips the restore.
        final Object v = owner.get("androidx.savedstate.SavedStateRegistry");
        final Bundle savedStateBundle = (v instanceof Bundle) ? (Bundle) v : null;
        if (savedStateBundle != null) {
            this.restoreState(savedStateBundle);
        }
        owner.register("androidx.savedstate.SavedStateRegistry", new Callback(4, this));
    }

    @Override
    public Binding register(final String key, final ThunkAction provider) {
        return this.owner.register(key, provider);
    }

    @Override
    public boolean contains(final Object key) {
        return this.owner.contains(key);
    }

    @Override
    public Map snapshot() {
        return this.owner.snapshot();
    }

    @Override
    public Object get(final String key) {
        return this.owner.get(key);
    }

    public final SavedStateController restoreState(final Bundle state) {
        // The controller is created and restored only once; later calls return it and ignore the
        // bundle passed in.
        final SavedStateController current = this.savedStateController;
        if (current == null) {
            final RestoreSource source = new RestoreSource(this, new Callback(6, this));
            final SavedStateController controller = new SavedStateController(source);
            this.savedStateController = controller;
            controller.performRestore(state);
            return controller;
        }
        return current;
    }

    @Override
    public Lifecycle getLifecycle() {
        LifecycleRegistry lifecycle = this.lifecycle;
        if (lifecycle == null) {
            // Created on the first request, so no registry exists until then.
            lifecycle = new LifecycleRegistry(this, false);
            this.lifecycle = lifecycle;
        }
        return lifecycle;
    }

    @Override
    public Registry getSavedStateRegistry() {
        // Passing null creates the controller with a null restore if none exists yet; otherwise it
        // returns the existing controller's registry.
        return this.restoreState(null).registry;
    }
}
