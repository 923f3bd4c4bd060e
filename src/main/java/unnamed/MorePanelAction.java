/*
 * Holds the arguments for MorePanel.buildRail and, when called with an Integer width, passes them
 * all plus that width and returns buildRail's result. The constructor stores the lists, maps, view
 * array and holder by reference, so any changes to them made between construction and the call are
 * seen by buildRail. The three int dimensions, the preview size and the context are fixed at
 * construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calrira.wiz.MorePanel;

import java.util.ArrayList;
import java.util.HashMap;

public final class MorePanelAction implements ff0 {

    public final LinearLayout container;
    public final ArrayList firstItems;
    public final ArrayList secondItems;
    public final HashMap firstMap;
    public final HashMap secondMap;
    public final View[] views;
    public final cg1 holder;
    public final int firstDimension;
    public final int secondDimension;
    public final Context context;
    public final int previewPx;
    public final int thirdDimension;

    public MorePanelAction(LinearLayout container, ArrayList firstItems, ArrayList secondItems, HashMap firstMap, HashMap secondMap, View[] views, cg1 holder, int firstDimension, int secondDimension, Context context, int previewPx, int thirdDimension) {
        this.container = container;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
        this.views = views;
        this.holder = holder;
        this.firstDimension = firstDimension;
        this.secondDimension = secondDimension;
        this.context = context;
        this.previewPx = previewPx;
        this.thirdDimension = thirdDimension;
    }

    @Override
    public final Object d(Object width) {
        // The argument is cast to Integer, so any other type throws ClassCastException, while null
        // passes the cast unchanged.
        return MorePanel.buildRail(this.container, this.firstItems, this.secondItems, this.firstMap, this.secondMap, this.views, this.holder, this.firstDimension, this.secondDimension, this.context, this.previewPx, this.thirdDimension, (Integer) width);
    }
}
