/*
 * Mutable record pairing a time value with a color record and a paint slot.
 */
package unnamed;

public final class FrameRecord {
    public long time;
    public ColorRecord color;
    public PaintSlot paint;
}
