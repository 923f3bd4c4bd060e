/*
 * Handles system drag-and-drop over tagged card views. On a successful drop, the dragged card's
 * tag and the hovered card's tag are swapped in the order Pins.Companion.swapOrder returns, that
 * order is saved, and the card views are moved to match. onDrag records the pair in static fields
 * on ENTERED, clears it on EXITED from that target, and on ENDED posts reorder 60 ms later.
 * reorderViews takes the card's parent as a column and its grandparent as the grid of columns,
 * then lays the cards back into the columns in the new order, each column keeping its card count.
 */
package com.calrira.wiz;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * PinDrop 卡片拖放监听：拖放结束后交换两张卡片的顺序，保存并重排视图
 */
public final class PinDrop implements View.OnDragListener {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns unchanged if the order is null or empty, the card is null, or the card has no
         * parent and grandparent ViewGroup.
         */
        private final void reorderViews(ArrayList<String> newOrder, View card) {
            try {
                if (newOrder == null || newOrder.size() == 0 || card == null) {
                    return;
                }
                ViewParent p = card.getParent();
                ViewGroup inner = p instanceof ViewGroup ? (ViewGroup) p : null;
                if (inner == null) {
                    return;
                }
                ViewParent p2 = inner.getParent();
                ViewGroup grid = p2 instanceof ViewGroup ? (ViewGroup) p2 : null;
                if (grid == null) {
                    return;
                }
                // Columns are the grid's ViewGroup children that hold at least one String-tagged
                // view; counts keeps how many each holds.
                ArrayList<ViewGroup> cols = new ArrayList<>();
                ArrayList<Integer> counts = new ArrayList<>();
                HashMap<String, View> map = new HashMap<>();
                int n = grid.getChildCount();
                for (int i = 0; i < n; i++) {
                    View ch = grid.getChildAt(i);
                    if (ch instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) ch;
                        int c = vg.getChildCount();
                        int cnt = 0;
                        for (int k = 0; k < c; k++) {
                            View cv = vg.getChildAt(k);
                            Object t = cv.getTag();
                            if (t instanceof String) {
                                // If two cards share a tag, the later one replaces the earlier in
                                // the map.
                                map.put((String) t, cv);
                                cnt++;
                            }
                        }
                        if (cnt > 0) {
                            cols.add(vg);
                            counts.add(cnt);
                        }
                    }
                }
                if (cols.isEmpty()) {
                    return;
                }
                ArrayList<View> seq = new ArrayList<>();
                ArrayList<ViewGroup.LayoutParams> lps = new ArrayList<>();
                // Tags in the new order with no matching view are skipped.
                int ss = newOrder.size();
                for (int i2 = 0; i2 < ss; i2++) {
                    View m = map.get(newOrder.get(i2));
                    if (m != null) {
                        seq.add(m);
                        lps.add(m.getLayoutParams());
                    }
                }
                if (seq.isEmpty()) {
                    return;
                }
                // Every card is detached before any is added, because addView throws
                // IllegalStateException for a child that still has a parent.
                int sq = seq.size();
                for (int i3 = 0; i3 < sq; i3++) {
                    View s = seq.get(i3);
                    View v = s;
                    ViewParent p3 = v.getParent();
                    if (p3 instanceof ViewGroup) {
                        ((ViewGroup) p3).removeView(v);
                    }
                }
                // Refills columns in order up to each column's original count. With columns of 2
                // and 3 and order B, A, C, D, E, the first gets B, A and the second C, D, E.
                int idx = 0;
                int cn = counts.size();
                for (int i4 = 0; i4 < cn; i4++) {
                    Integer num = counts.get(i4);
                    int cnt2 = num.intValue();
                    for (int j = 0; j < cnt2 && idx < seq.size(); j++) {
                        View v2 = seq.get(idx);
                        View viewModel = v2;
                        // Each card keeps its own LayoutParams, recorded before it was removed.
                        ViewGroup.LayoutParams lp = lps.get(idx);
                        idx++;
                        try {
                            if (lp != null) {
                                ViewGroup viewGroup = cols.get(i4);
                                viewGroup.addView(viewModel, lp);
                            } else {
                                ViewGroup viewGroup2 = cols.get(i4);
                                viewGroup2.addView(viewModel);
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
            } catch (Throwable e) {
                SLog.e("PinDrop: reorderViews 异常", e);
            }
        }

        /**
         * Ignores a null tag or a drop on the same tag; otherwise swaps, saves the joined order,
         * and moves the views.
         */
        public final void applyOrder(String from, String to, View srcView) {
            try {
                if (from == null || to == null || from.equals(to)) {
                    return;
                }
                Pins.Companion companion = Pins.Companion;
                ArrayList<String> n = companion.swapOrder(from, to);
                companion.save(companion.join(n));
                reorderViews(n, srcView);
            } catch (Throwable e) {
                SLog.e("PinDrop: 重排异常", e);
            }
        }
    }

    /**
     * Unlike applyOrder, passes the tags to swapOrder without checking for null or equality.
     */
    public static final void reorder(String from, String to, View srcView) {
        reorderNow(from, to, srcView);
    }

    public static final void applyOrder(String from, String to, View srcView) {
        Companion.applyOrder(from, to, srcView);
    }

    private static final void reorderNow(String from, String to, View srcView) {
        try {
            Pins.Companion companion = Pins.Companion;
            ArrayList<String> n = companion.swapOrder(from, to);
            companion.save(companion.join(n));
            Companion.reorderViews(n, srcView);
        } catch (Throwable e) {
            SLog.e("PinDrop: 重排异常", e);
        }
    }

    // pendFrom + pendTo + pendSrc 在 ENTERED 时记下，ENDED 时延后重排
    private static String pendFrom;
    /**
     * Static, so shared by every PinDrop listener. The last ENTERED view, if not exited before a
     * successful drop, is the target.
     */
    private static String pendTo;
    /**
     * The dragged view itself, passed to reorderViews to find the columns.
     */
    private static View pendSrc;

    @Override
    public boolean onDrag(View v, DragEvent ev) {
        int action;
        try {
            // If the action cannot be read, the event is accepted and otherwise ignored.
            action = ev.getAction();
        } catch (Throwable th) {
            return true;
        }
        Object topLocal;
        // ACTION_DRAG_ENDED reaches every listening view. The pending pair is cleared
        // first, so only the first view to see ENDED schedules the swap.
        if (action == DragEvent.ACTION_DRAG_ENDED) {
            String cf = pendFrom;
            String ct = pendTo;
            View src = pendSrc;
            pendFrom = null;
            pendTo = null;
            pendSrc = null;
            // Swaps only when both tags were recorded and getResult reports the drop was accepted.
            if (cf != null && ct != null && ev.getResult()) {
                Runnable r = () -> reorder(cf, ct, src);
                try {
                    // Runs the swap 60 ms later, or immediately if posting throws.
                    v.postDelayed(r, 60L);
                } catch (Throwable e) {
                    r.run();
                }
            }
        } else if (action == DragEvent.ACTION_DRAG_ENTERED) {
            try {
                topLocal = ev.getLocalState();
                if (topLocal instanceof View) {
                    Object realSrc = ((View) topLocal).getTag();
                    Object gridTag = v.getTag();
                    // Hovering over the dragged view itself records nothing, and both views need
                    // String tags.
                    if (topLocal != v && (realSrc instanceof String) && (gridTag instanceof String)) {
                        pendFrom = (String) realSrc;
                        pendTo = (String) gridTag;
                        pendSrc = (View) topLocal;
                    }
                }
            } catch (Throwable th) {
                // A failure here clears any pair recorded earlier.
                pendFrom = null;
                pendTo = null;
                pendSrc = null;
            }
        } else if (action == DragEvent.ACTION_DRAG_EXITED) {
            // Leaving the recorded target drops the pending pair.
            Object exitTag = v.getTag();
            if (exitTag != null && exitTag.equals(pendTo)) {
                pendFrom = null;
                pendTo = null;
                pendSrc = null;
            }
        }
        try {
            // During ACTION_DRAG_LOCATION the view under the drag is dimmed, and any other event
            // restores it. Returning true for every event, STARTED included, keeps this view
            // receiving the drag.
            if (action != DragEvent.ACTION_DRAG_LOCATION) {
                v.setAlpha(1.0f);
                return true;
            }
            v.setAlpha(0.35f);
            return true;
        } catch (Throwable th2) {
            return true;
        }
    }
}
