/*
 * Lets a layout answer intrinsic size queries with its ordinary measure function. Each default
 * wraps every child in an adapter that reports the child's min or max intrinsic width or height.
 * It then runs measure with constraints built from the given size and reads back only the width or
 * height of the outcome. An empty child list still runs measure, with no children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface IntrinsicMeasurePolicy {
    MeasureOutcome measure(MeasureContext context, List list, long constraints);

    /**
     * Each list element must be a MeasurableItem or the cast throws; the adapters ask children for
     * their largest width.
     */
    default int maxIntrinsicWidth(IntrinsicContext intrinsics, List list, int i) {
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            MeasurableItem measurable = (MeasurableItem) list.get(index);
            IntrinsicMinMax minMax = IntrinsicMinMax.Max;
            arrayList.add(new IntrinsicMeasurableAdapter(measurable, minMax, IntrinsicDimension.Width, 0));
        }
        // IntrinsicsMeasureContext carries the querying layout's direction, so measure sees the
        // same direction as in a real pass.
        return measure(new IntrinsicsMeasureContext(intrinsics, intrinsics.getLayoutDirection()), arrayList, ConstraintsFactory.create(0, 0, 0, i, 7)).getWidth();
    }

    /**
     * Same as maxIntrinsicWidth except that children report their smallest width.
     */
    default int minIntrinsicWidth(IntrinsicContext intrinsics, List list, int i) {
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            MeasurableItem measurable = (MeasurableItem) list.get(index);
            IntrinsicMinMax minMax = IntrinsicMinMax.Min;
            arrayList.add(new IntrinsicMeasurableAdapter(measurable, minMax, IntrinsicDimension.Width, 0));
        }
        return measure(new IntrinsicsMeasureContext(intrinsics, intrinsics.getLayoutDirection()), arrayList, ConstraintsFactory.create(0, 0, 0, i, 7)).getWidth();
    }

    /**
     * For heights the given size goes into a different slot of the constraints, and the outcome's
     * height is read instead of its width.
     */
    default int maxIntrinsicHeight(IntrinsicContext intrinsics, List list, int i) {
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            MeasurableItem measurable = (MeasurableItem) list.get(index);
            IntrinsicMinMax minMax = IntrinsicMinMax.Max;
            arrayList.add(new IntrinsicMeasurableAdapter(measurable, minMax, IntrinsicDimension.Height, 0));
        }
        return measure(new IntrinsicsMeasureContext(intrinsics, intrinsics.getLayoutDirection()), arrayList, ConstraintsFactory.create(0, i, 0, 0, 13)).getHeight();
    }

    /**
     * Same as maxIntrinsicHeight except that children report their smallest height.
     */
    default int minIntrinsicHeight(IntrinsicContext intrinsics, List list, int i) {
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            MeasurableItem measurable = (MeasurableItem) list.get(index);
            IntrinsicMinMax minMax = IntrinsicMinMax.Min;
            arrayList.add(new IntrinsicMeasurableAdapter(measurable, minMax, IntrinsicDimension.Height, 0));
        }
        return measure(new IntrinsicsMeasureContext(intrinsics, intrinsics.getLayoutDirection()), arrayList, ConstraintsFactory.create(0, i, 0, 0, 13)).getHeight();
    }
}
