/*
 * Describes one dialog button: its label, its click callback, a fixed enabled flag and the
 * Secondary style. A blank label is rejected at construction. Equality, hashing and the text form
 * all use these four fields.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogAction {
    @NotNull
    public final String text;
    @NotNull
    public final Function0<Unit> onClick;
    /**
     * Not a constructor argument: every instance is enabled and uses the Secondary style.
     */
    public final boolean enabled = true;
    @NotNull
    public final ButtonStyle style = ButtonStyle.Secondary;

    public DialogAction(@NotNull String text, @NotNull Function0<Unit> onClick) {
        this.text = text;
        this.onClick = onClick;
        // Blank text never yields an instance.
        if (!(!StringsKt.isBlank(text))) {
            throw new IllegalArgumentException("操作文案不能为空");
        }
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DialogAction)) {
            return false;
        }
        DialogAction dialogAction = (DialogAction) obj;
        // The callback takes part in equality, so two actions with the same text are equal only
        // when their onClick objects also compare equal.
        return Intrinsics.areEqual(this.text, dialogAction.text) && Intrinsics.areEqual(this.onClick, dialogAction.onClick) && this.enabled == dialogAction.enabled && this.style == dialogAction.style;
    }

    @Override
    public final int hashCode() {
        // Folds the same four fields that equals compares, so equal actions produce equal hashes.
        return (this.style.hashCode() + ((this.onClick.hashCode() + (this.text.hashCode() * 31)) * 31 + Boolean.hashCode(this.enabled)) * 31) * 31;
    }

    @NotNull
    @Override
    public final String toString() {
        String text = this.text;
        Function0<Unit> onClick = this.onClick;
        boolean enabled = this.enabled;
        ButtonStyle style = this.style;
        // The text form also lists colors, which is always null here.
        return "CouiDialogAction(text=" + text + ", onClick=" + onClick + ", enabled=" + enabled + ", style=" + style + ", colors=null)";
    }
}
