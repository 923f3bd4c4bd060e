/*
 * Immutable frame value made of a group key, an optional source info and an optional group offset,
 * with equality and hashing over all three fields. Either nullable field may be null, and two
 * nulls count as equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ComposeStackTraceFrame {
    public final int groupKey;
    public final SourceInfo sourceInfo;
    public final Integer groupOffset;

    public ComposeStackTraceFrame(int groupKey, SourceInfo sourceInfo, Integer num) {
        this.groupKey = groupKey;
        this.sourceInfo = sourceInfo;
        this.groupOffset = num;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComposeStackTraceFrame)) {
            return false;
        }
        ComposeStackTraceFrame composeStackTraceFrame = (ComposeStackTraceFrame) o;
        // The int key is compared first, so frames with different keys never reach the object
        // comparisons.
        if (this.groupKey != composeStackTraceFrame.groupKey) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sourceInfo, composeStackTraceFrame.sourceInfo)) {
            return false;
        }
        return Intrinsics.areEqual(this.groupOffset, composeStackTraceFrame.groupOffset);
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain in which a null field adds 0; for example key 5 with both fields
        // null gives (5*31+0)*31+0 = 4805.
        int hashCode = Integer.hashCode(this.groupKey) * 31;
        SourceInfo sourceInfo = this.sourceInfo;
        int iHashCode = (hashCode + (sourceInfo == null ? 0 : sourceInfo.hashCode())) * 31;
        Integer num = this.groupOffset;
        return iHashCode + (num != null ? num.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ComposeStackTraceFrame(groupKey=" + this.groupKey + ", sourceInfo=" + this.sourceInfo + ", groupOffset=" + this.groupOffset + ")";
    }
}
