/*
 * Cuts the annotation ranges of an AnnotatedText down to a [start, end) window. slice keeps the
 * items that pass the optional errorResult test and overlap the window, and shifts their bounds so
 * the window begins at 0. intersects decides overlap, including for zero-length ranges, and EMPTY
 * is a shared instance over the empty string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotatedRanges {
    public static final AnnotatedText EMPTY;

    static {
        EMPTY = new AnnotatedText("");
    }

    public static final List slice(final AnnotatedText annotatedText, final int start, final int end, final ErrorResult errorResult) {
        // An empty window yields null rather than an empty list, and so does text that has no
        // ranges.
        if (start == end) {
            return null;
        }
        final List ranges = annotatedText.ranges;
        if (ranges == null) {
            return null;
        }
        // A window covering the whole text needs no clamping, so without errorResult the stored
        // list itself is returned, not a copy.
        if (start == 0 && end >= annotatedText.text.length()) {
            if (errorResult == null) {
                return ranges;
            }
            final ArrayList list = new ArrayList(ranges.size());
            for (int size = ranges.size(), i = 0; i < size; ++i) {
                final RangeItem rangeItem = (RangeItem) ranges.get(i);
                if ((Boolean) errorResult.invoke(rangeItem.style)) {
                    list.add(rangeItem);
                }
            }
            return list;
        }
        final ArrayList list2 = new ArrayList(ranges.size());
        for (int size2 = ranges.size(), j = 0; j < size2; ++j) {
            final RangeItem rangeItem2 = (RangeItem) ranges.get(j);
            // Items rejected by the filter or outside the range are skipped.
            final boolean b = (errorResult == null || (Boolean) errorResult.invoke(rangeItem2.style))
                    && intersects(start, end, rangeItem2.start, rangeItem2.end);
            if (b) {
                final String tag = rangeItem2.tag;
                final SpanStyle2 style = (SpanStyle2) rangeItem2.style;
                // Bounds are clamped into the window and then made relative to it: an item [2, 9)
                // sliced with start 4 and end 8 becomes [0, 4).
                list2.add(new RangeItem(style, ClampKt.clamp(rangeItem2.start, start, end) - start, ClampKt.clamp(rangeItem2.end, start, end) - start, tag));
            }
        }
        return list2;
    }

    public static final boolean intersects(final int start, final int end, final int otherStart, final int otherEnd) {
        // Half-open overlap, plus a rule for collapsed ranges: [2, 5) and [4, 8) overlap, [0, 2)
        // and [2, 4) do not, and [3, 3) meets [3, 6) because their starts match.
        return start < otherEnd & otherStart < end | (start == end | otherStart == otherEnd) & start == otherStart;
    }
}
