/*
 * Exposes the empty Modifier companion as a shared default modifier.
 */
package unnamed;

import androidx.compose.ui.Modifier;

public abstract class ModifierDefaults {

    public static final Modifier defaultModifier = Modifier.Companion;

}
