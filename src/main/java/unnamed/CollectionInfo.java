/*
 * Immutable pair of row and column counts with value equality, so two instances with the same
 * counts are equal and hash alike.
 */
package unnamed;

public final class CollectionInfo {
    public final int rowCount;
    public final int columnCount;

    public CollectionInfo(final int rowCount, final int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof CollectionInfo)) return false;
        final CollectionInfo otherCollectionInfo = (CollectionInfo) other;
        if (this.rowCount != otherCollectionInfo.rowCount) return false;
        return this.columnCount == otherCollectionInfo.columnCount;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.rowCount);
        // Example: rowCount 2 and columnCount 3 give 2 * 31 + 3 = 65.
        result = result * 31 + Integer.hashCode(this.columnCount);
        return result;
    }

    @Override
    public String toString() {
        // Joins both counts with the given prefix, separator and suffix strings.
        return PathFormat.join("CollectionInfo(rowCount=", ", columnCount=", ")", this.rowCount, this.columnCount);
    }
}
