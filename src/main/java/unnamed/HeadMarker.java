/*
 * A modifier node distinguished only by printing as <Head>.
 */
package unnamed;

public final class HeadMarker extends ModifierNode {
    @Override
    public final String toString() {
        return "<Head>";
    }
}
