package unnamed;

public abstract class ModifierDefaults {

    /**
     * Shared starting point for modifier chains; callers extend it with then.
     */
    public static final Modifier2 defaultModifier = BaseModifier.INSTANCE;

}
