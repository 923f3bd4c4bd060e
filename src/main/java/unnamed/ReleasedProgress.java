/*
 * Value holding one float progress; equality and hashing depend only on it, and toString prints it
 * as Released(progress=...).
 */
package unnamed;

public final class ReleasedProgress implements js1 {

    public final float progress;

    public ReleasedProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReleasedProgress)) {
            return false;
        }
        ReleasedProgress that = (ReleasedProgress) obj;
        // Float.compare makes NaN equal to itself and separates 0.0 from -0.0, keeping equals
        // consistent with Float.hashCode.
        return Float.compare(this.progress, that.progress) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(progress);
    }

    @Override
    public final String toString() {
        return "Released(progress=" + progress + ")";
    }
}
