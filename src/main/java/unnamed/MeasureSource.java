/*
 * Supplies item count, lane count, spacing, scale, scope and composed content for each index.
 */
package unnamed;

public interface MeasureSource {
    CollectionInfo getScope();

    int getItemCount();

    int getLaneCount();

    float getSpacing();

    float getScale();

    Object compose(int index, ItemContent content);
}
