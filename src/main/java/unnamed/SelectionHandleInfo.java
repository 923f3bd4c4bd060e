/*
 * Value describing one selection handle: its type, packed position, anchor and visibility, with
 * equality, hashing and a readable form.
 */
package unnamed;

public final class SelectionHandleInfo {

    public final HandleType handle;

    public final long position;

    public final Anchor anchor;

    public final boolean visible;

    public SelectionHandleInfo(HandleType handle, long position, Anchor anchor, boolean visible) {
        this.handle = handle;
        this.position = position;
        this.anchor = anchor;
        this.visible = visible;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectionHandleInfo)) {
            return false;
        }
        SelectionHandleInfo selectionHandleInfo = (SelectionHandleInfo) obj;
        // Handle and anchor compare by reference, while the position goes through Offset.isEqual
        // rather than a raw long comparison.
        return this.handle == selectionHandleInfo.handle && Offset.isEqual(this.position, selectionHandleInfo.position) && this.anchor == selectionHandleInfo.anchor && this.visible == selectionHandleInfo.visible;
    }

    @Override
    public final int hashCode() {
        // A null handle or anchor makes this throw NullPointerException, while equals accepts
        // nulls.
        int combined = HashUtil.combine(this.handle.hashCode() * 31, this.position, 31);
        return Boolean.hashCode(this.visible) + ((this.anchor.hashCode() + combined) * 31);
    }

    @Override
    public final String toString() {
        String positionText = Offset.toText(this.position);
        return "SelectionHandleInfo(handle=" + this.handle + ", position=" + positionText + ", anchor=" + this.anchor + ", visible=" + this.visible + ")";
    }
}
