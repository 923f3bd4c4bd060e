/*
 * Holds an integer in a replay buffer inherited from Interactive: getValue reads the newest
 * buffered element and setIntValue adds a delta to it and emits the sum. Both read the buffer
 * while holding this object's lock.
 */
package unnamed;

public final class IntMutableState extends Interactive implements IntValueSource {
    @Override
    public final Object getValue() {
        Integer integer;
        synchronized (this) {
            Object[] objArr = this.buffer;
            // The index reduces to head + bufferSize - 1, the newest slot; masking with length - 1
            // wraps it only when the array length is a power of two.
            integer = ((Number) objArr[(int) (this.replayIndex + (int) (head() + this.bufferSize - this.replayIndex) - 1L) & objArr.length - 1]).intValue();
        }
        return integer;
    }

    public final void setIntValue(int delta) {
        synchronized (this) {
            Object[] objArr2 = this.buffer;
            // Read and emit happen under one lock on this, so no other call synchronized on this
            // can slip between them.
            emitValue(((Number) objArr2[(int) (this.replayIndex + (int) (head() + this.bufferSize - this.replayIndex) - 1L) & objArr2.length - 1]).intValue() + delta);
        }
    }

    public IntMutableState(int replay, int capacity, OverflowPolicy overflowPolicy) {
        super(replay, capacity, overflowPolicy);
    }
}
