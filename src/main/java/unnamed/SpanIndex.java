/*
 * Indexes a list of segments by start key so that each segment's length and running offset can be
 * looked up and edited in place. For each segment the constructor records its list position, the
 * sum of earlier lengths and its own length. updateOffsets changes one length and shifts the
 * offsets of entries at or after it. The entries are mutable and shared through index.
 */
package unnamed;

import java.util.ArrayList;

public final class SpanIndex {
    public final ArrayList items;
    public final int startIndex;
    public int version;
    public final IntMap index;
    public final ArrayList offsets;
    public final Lazy lazyIndex;

    public SpanIndex(final ArrayList items, final int startIndex) {
        this.items = items;
        this.startIndex = startIndex;
        if (startIndex < 0) {
            Assertions.check("Invalid start index");
        }
        this.offsets = new ArrayList();
        final IntMap map = new IntMap();
        final int size = items.size();
        // Offsets are cumulative: lengths 3, 5 and 2 give offsets 0, 3 and 8.
        int offset = 0;
        for (int i = 0; i < size; ++i) {
            final Segment segment = (Segment) this.items.get(i);
            final int length = segment.length;
            map.put(segment.start, new OffsetEntry(i, offset, length));
            offset += length;
        }
        this.index = map;
        final LazyInit init = new LazyInit(6, this);
        this.lazyIndex = Lazies.lazy(LazyMode.SYNCHRONIZED, init);
    }

    public final boolean updateOffsets(final int key, final int newLength) {
        final IntMap index = this.index;
        final OffsetEntry offsetEntry = (OffsetEntry) index.get(key);
        if (offsetEntry == null) {
            return false;
        }
        final int offset = offsetEntry.offset;
        // Continuing that example, growing the second segment to 7 gives a delta of 2 and moves
        // the third offset from 8 to 10, while the first stays at 0.
        final int delta = newLength - offsetEntry.length;
        offsetEntry.length = newLength;
        if (delta == 0) {
            return true;
        }
        final Object[] values = index.values;
        final long[] metadata = index.metadata;
        final int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            // Walk every occupied slot of the map's metadata groups and shift later entries.
            while (true) {
                final long word = metadata[group];
                // A group is skipped only when every one of its eight bytes has the high bit set
                // and the low bit clear, so no byte in it marks an occupied slot.
                if ((~word << 7 & word & -9187201950435737472L) != -9187201950435737472L) {
                    // Every group but the last gets eight slots; the last is scanned for seven,
                    // and the loop then stops.
                    final int slots = 8 - (~(group - lastGroup) >>> 31);
                    for (int i = 0; i < slots; ++i) {
                        if ((word >> (i << 3) & 0xFFL) < 128L) {
                            final OffsetEntry other = (OffsetEntry) values[(group << 3) + i];
                            final int otherOffset = other.offset;
                            // Entries before the edited one keep their offsets, and a shift that
                            // would go negative is not applied.
                            if (otherOffset >= offset && other != offsetEntry) {
                                final int shifted = otherOffset + delta;
                                if (shifted >= 0) {
                                    other.offset = shifted;
                                }
                            }
                        }
                    }
                    if (slots != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    return true;
                }
                ++group;
            }
        }
        return true;
    }
}
