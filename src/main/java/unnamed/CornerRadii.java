/*
 * Describes four corner values and a clip flag as a Compose modifier element. create copies them
 * into a fresh CornerRadiiNode, and update copies them onto an existing node, so the node carries
 * the latest element's values. equals compares the corners through ColorChannels.sameDp and then
 * the flag, while hashCode folds the four floats and the flag together with the factor 31.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.ModifierNodeElement;

final class CornerRadii extends ModifierNodeElement {

    public final float topLeft;

    public final float topRight;

    public final float bottomRight;

    public final float bottomLeft;

    public final boolean clip;

    public CornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft, boolean clip) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.clip = clip;
    }

    // Each set bit in the mask replaces the matching value with NaN (unspecified).
    public CornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft, int it) {
        // Example: mask 5 (bits 1 and 4) turns topLeft and bottomRight into NaN and keeps topRight
        // and bottomLeft. On this path clip is always true.
        this(
                (it & 1) != 0 ? Float.NaN : topLeft,
                (it & 2) != 0 ? Float.NaN : topRight,
                (it & 4) != 0 ? Float.NaN : bottomRight,
                (it & 8) != 0 ? Float.NaN : bottomLeft,
                true
        );
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CornerRadii)) return false;
        CornerRadii o = (CornerRadii) other;
        // Corners are compared through ColorChannels.sameDp rather than ==, so its rule decides
        // whether two NaN corners count as equal.
        return ColorChannels.sameDp(topLeft, o.topLeft) &&
                ColorChannels.sameDp(topRight, o.topRight) &&
                ColorChannels.sameDp(bottomRight, o.bottomRight) &&
                ColorChannels.sameDp(bottomLeft, o.bottomLeft) &&
                clip == o.clip;
    }

    @Override
    public final int hashCode() {
        // Trace: h = hash(topLeft)*31, then h = (h + hash(topRight))*31, then the same step for
        // bottomRight and bottomLeft. The flag's hash is added last with no further multiply.
        int result = Float.hashCode(topLeft) * 31;
        result = combineFloat(topRight, result, 31);
        result = combineFloat(bottomRight, result, 31);
        result = combineFloat(bottomLeft, result, 31);
        return Boolean.hashCode(clip) + result;
    }

    @Override
    public final Modifier.Node create() {
        CornerRadiiNode node = new CornerRadiiNode();
        node.topLeft = this.topLeft;
        node.topRight = this.topRight;
        node.bottomRight = this.bottomRight;
        node.bottomLeft = this.bottomLeft;
        node.clip = this.clip;
        return node;
    }

    @Override
    public final void update(Modifier.Node instance) {
        // The cast holds for nodes built by create(). Any other node type would throw
        // ClassCastException here.
        CornerRadiiNode node = (CornerRadiiNode) instance;
        node.topLeft = this.topLeft;
        node.topRight = this.topRight;
        node.bottomRight = this.bottomRight;
        node.bottomLeft = this.bottomLeft;
        node.clip = this.clip;
    }

    /** (hash + the float's hash) * factor, the data-class hash step. */
    private static int combineFloat(float value, int hash, int factor) {
        return (hash + Float.hashCode(value)) * factor;
    }
}
