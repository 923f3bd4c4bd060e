/*
 * Helpers that append a PointerInputElement to a modifier chain. They take one key, two keys or a
 * key array together with the event handler, and pass the unused key slots as null.
 * defaultPointerState is a shared ItemsResult with an empty change list.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public abstract class PointerInputModifiers {
    public static final ItemsResult defaultPointerState = new ItemsResult(EmptyList.INSTANCE, null);

    public static final Modifier2 pointerInputWithKey(Modifier2 modifier, Object obj, PointerInputEventHandler pointerInputEventHandler) {
        return modifier.then(new PointerInputElement(obj, null, null, pointerInputEventHandler, 6));
    }

    public static final Modifier2 pointerInputWithTwoKeys(Modifier2 modifier, Object obj, Object obj2, PointerInputEventHandler pointerInputEventHandler) {
        return modifier.then(new PointerInputElement(obj, obj2, (Object[]) null, pointerInputEventHandler, 4));
    }

    public static final Modifier2 pointerInputWithKeys(Modifier2 modifier, Object[] objArr, PointerInputEventHandler pointerInputEventHandler) {
        return modifier.then(new PointerInputElement((Object) null, (Object) null, objArr, pointerInputEventHandler, 3));
    }
}
