package unnamed;

/**
 * Both axes of a packed vector go to separate animators using the same timestamp.
 */
public final class VectorAnimator {
    public long lastTime;
    public final FloatAnimator xAnimator = new FloatAnimator();
    public final FloatAnimator yAnimator = new FloatAnimator();

    // x is packed in the high 32 bits of the vector, y in the low 32 bits
    public final void update(long time, long vector) {
        int xBits = (int) (vector >> 32);
        float x = Float.intBitsToFloat(xBits);
        xAnimator.update(x, time);

        int yBits = (int) (vector & 0xFFFFFFFFL);
        float y = Float.intBitsToFloat(yBits);
        yAnimator.update(y, time);
    }
}
