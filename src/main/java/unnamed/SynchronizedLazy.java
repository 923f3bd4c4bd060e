/*
 * Lazy value computed at most once, under a lock, by the initializer. The volatile _value holds
 * the im1.o marker until the first successful computation, after which the initializer is dropped.
 * toString reports the marker state instead of forcing the computation.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements rp0, Serializable {
    public volatile Object _value;
    public ue0 initializer;
    public final Object lock;

    public SynchronizedLazy(ue0 initializer) {
        this.initializer = initializer;
        this._value = im1.o;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object obj = this._value;
        im1 uninitializedValue = im1.o;
        if (obj != uninitializedValue) {
            // Once a value is set, reads return it without taking the lock.
            return obj;
        }
        Object a;
        synchronized (this.lock) {
            // Re-read under the lock because another thread may have finished initializing between
            // the first check and acquiring the lock.
            a = this._value;
            if (a == uninitializedValue) {
                ue0 initializer = this.initializer;
                initializer.getClass();
                // If the initializer throws, _value stays the marker and the initializer is kept,
                // so the next getValue tries again.
                a = initializer.a();
                this._value = a;
                // Cleared so the initializer and anything it captures can be garbage-collected.
                this.initializer = null;
            }
        }
        return a;
    }

    @Override
    public final String toString() {
        return this._value != im1.o ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
