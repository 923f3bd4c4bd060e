/*
 * Creates one shared ScopedValue when the class loads, backed by a ValueFactory built with 18.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public abstract class SharedConfig {
    @NotNull
    public static final ScopedValue instance;

    static {
        ValueFactory scope = new ValueFactory(18);
        instance = new ScopedValue(scope);
    }
}
