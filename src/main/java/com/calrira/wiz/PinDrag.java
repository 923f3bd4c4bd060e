/*
 * Lets a long press on a grid cell drag it, and on release reports a swap with the nearest tagged
 * card through Commit.onMove. attach installs two listeners: a long-click listener that calls
 * start, and a touch listener that, while that cell is the one being dragged, sends ACTION_MOVE to
 * move and UP or CANCEL to end. All drag state lives in static fields, so start must run before
 * move and end, and a second start overwrites the first drag's state. start moves a bitmap copy of
 * the cell in an enclosing FrameLayout. If no copy can be made, it moves the cell itself and turns
 * off clipping above it. end restores every view and clears the state before calling the callback.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * PinDrag 长按拖动卡片：用 ghost 截图浮层跟手，松手时与最近的带 tag 卡片换位
 */
public final class PinDrag {
    public static final PinDrag INSTANCE = new PinDrag();

    private PinDrag() {
    }

    public interface Commit {
        void onMove(String from, String to);
    }

    /**
     * The cell being dragged. The touch listener compares against it so that only that cell's
     * events are handled, and end sets it back to null.
     */
    private static View cell;
    private static View ghost;
    /**
     * Grid searched for the drop target in end.
     */
    private static ViewGroup gridRef;
    /**
     * String form of the cell's tag; a null tag becomes the text "null".
     */
    private static String fromTag;
    /**
     * Raw screen position of the first MOVE event, not of the press. Offsets are measured from it,
     * so the copy starts where it was drawn.
     */
    private static float baseRawX;
    private static float baseRawY;
    /**
     * Offset on either axis that a drag must reach before a release can pick a target.
     */
    private static float minMove;
    private static boolean haveBase;
    private static boolean movedEnough;
    /**
     * True when no bitmap copy could be made, so the cell itself is translated.
     */
    private static boolean fallback;
    /**
     * Elevation before the drag, put back in end.
     */
    private static float baseElev;
    /**
     * Ancestors whose clipChildren was switched off in fallback mode, so that end switches exactly
     * those back on.
     */
    private static final ArrayList<ViewGroup> clipOff = new ArrayList<>();

    /**
     * Listens on cell but drags mgmt, and starts whatever the value of Pins.appMgr.
     */
    public static final void attach(final ViewGroup grid, final View cell, final View mgmt, final Commit commit) {
        attach(grid, cell, mgmt, false, commit);
    }

    /**
     * Listens on and drags the same view, and a long press starts a drag only while Pins.appMgr is
     * true.
     */
    public static final void attach(final ViewGroup grid, final View cell, final Commit commit) {
        attach(grid, cell, cell, true, commit);
    }

    /**
     * Does nothing if root, cell or grid is null. root receives both listeners; cell is the view
     * that is moved and the one the touch listener compares against.
     */
    public static final void attach(final ViewGroup grid, final View root, final View cell, final boolean needMgr, final Commit commit) {
        if (root == null || cell == null || grid == null) {
            return;
        }
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Returning false leaves the long click unconsumed, so no drag starts.
                    if (needMgr && !Pins.appMgr) {
                        return false;
                    }
                    INSTANCE.start(grid, cell);
                    return true;
                } catch (Throwable e) {
                    return false;
                }
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent ev) {
                // Touches on root are left unhandled unless its cell is the one being dragged, so
                // ordinary taps and scrolls still work.
                if (!Intrinsics.areEqual(PinDrag.cell, cell)) {
                    return false;
                }
                int action = ev.getActionMasked();
                // Only ACTION_UP can commit a swap;
                // CANCEL just restores the views.
                if (action != MotionEvent.ACTION_MOVE) {
                    // Other actions, such as DOWN, are consumed but do nothing while a drag runs.
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    INSTANCE.end(commit, action == MotionEvent.ACTION_UP);
                    return true;
                }
                // Raw coordinates are used because the cell moves under the finger, which would
                // make view-relative coordinates unreliable.
                INSTANCE.move(ev.getRawX(), ev.getRawY());
                return true;
            }
        });
    }

    /**
     * Sets up a drag from src; each state field is reset here because the fields are shared by
     * every attached cell.
     */
    private final void start(ViewGroup grid, View src) {
        cell = src;
        gridRef = grid;
        fromTag = "" + src.getTag();
        baseElev = src.getElevation();
        haveBase = false;
        movedEnough = false;
        try {
            Context ctx = src.getContext();
            // The threshold is the larger of Ui.dp(ctx, 24) and 30% of the cell width, so a
            // 300px-wide cell needs at least 90px. If this throws, 60 is used.
            minMove = Math.max(Ui.dp(ctx, 24), src.getWidth() * 0.3f);
        } catch (Throwable e) {
            minMove = 60.0f;
        }
        try {
            ViewParent p = src.getParent();
            // Stops up to 32 ancestors from intercepting the gesture, so a scrolling parent cannot
            // take the touch stream mid-drag. end undoes this.
            for (int d = 0; p != null && d < 32; d++) {
                p.requestDisallowInterceptTouchEvent(true);
                p = p.getParent();
            }
        } catch (Throwable e2) {
        }
        try {
            // The original cell stays in place, dimmed, while the copy follows the finger.
            src.setAlpha(0.35f);
        } catch (Throwable e3) {
        }
        View ghost2 = makeGhost(src);
        ghost = ghost2;
        boolean fb = ghost2 == null;
        fallback = fb;
        // Fallback: clipping is turned off on up to 32 ViewGroup ancestors and the cell is raised,
        // so the moved cell can draw outside and above its parents.
        if (fb) {
            try {
                clipOff.clear();
                ViewParent p2 = src.getParent();
                int d2 = 0;
                while (p2 instanceof ViewGroup) {
                    int d3 = d2 + 1;
                    if (d2 >= 32) {
                        break;
                    }
                    ViewGroup vg = (ViewGroup) p2;
                    if (vg.getClipChildren()) {
                        vg.setClipChildren(false);
                        clipOff.add(vg);
                    }
                    p2 = vg.getParent();
                    d2 = d3;
                }
            } catch (Throwable e4) {
            }
            try {
                Context ctx2 = src.getContext();
                src.setElevation((float) Ui.dp(ctx2, 12));
            } catch (Throwable e5) {
            }
        }
        SLog.i("PinDrag: 开始拖动 " + fromTag + " ghost=" + (fallback ? "null(fallback)" : "ok"));
    }

    /**
     * Returns null, which selects fallback, when no host FrameLayout exists, the cell has zero
     * width or height, or any step throws.
     */
    private final View makeGhost(View src) {
        try {
            ViewGroup host = hostOf(src);
            if (host == null) {
                return null;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            // Snapshot of the cell as currently drawn, already at 0.35 alpha because start dims
            // the cell before this runs.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            src.draw(new Canvas(bmp));
            ImageView iv = new ImageView(src.getContext());
            iv.setImageBitmap(bmp);
            iv.setAlpha(0.95f);
            int[] s0 = new int[2];
            int[] s1 = new int[2];
            src.getLocationOnScreen(s0);
            host.getLocationOnScreen(s1);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            // The margins are the screen offset of the cell from the host, so the copy lands
            // exactly over it. A cell at (300, 800) in a host at (0, 200) gives margins 300 and
            // 600.
            lp.leftMargin = s0[0] - s1[0];
            lp.topMargin = s0[1] - s1[1];
            host.addView(iv, lp);
            return iv;
        } catch (Throwable e) {
            SLog.e("PinDrag: ghost 失败", e);
            return null;
        }
    }

    /**
     * Nearest ancestor within 32 levels that is a FrameLayout but not a scroller. ScrollView and
     * HorizontalScrollView extend FrameLayout and hold only one child, so they are skipped.
     */
    private final ViewGroup hostOf(View v) {
        try {
            ViewParent p = v.getParent();
            for (int d = 0; (p instanceof View) && d < 32; d++) {
                View parentView = (View) p;
                if ((p instanceof FrameLayout) && !INSTANCE.isScroller(parentView)) {
                    return (ViewGroup) p;
                }
                p = parentView.getParent();
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Matches by class name, case-sensitively, so any class whose name contains "ScrollView"
     * counts.
     */
    private final boolean isScroller(View v) {
        try {
            String n = v.getClass().getName();
            return StringsKt.contains(n, "ScrollView", false);
        } catch (Throwable e) {
            return false;
        }
    }

    private final void move(float rx, float ry) {
        try {
            // The base is taken from the first MOVE, so the first translation is (0, 0).
            if (!haveBase) {
                baseRawX = rx;
                baseRawY = ry;
                haveBase = true;
            }
            float dx = rx - baseRawX;
            float dy = ry - baseRawY;
            View g = ghost;
            if (g != null) {
                g.setTranslationX(dx);
                g.setTranslationY(dy);
            } else if (fallback && cell != null) {
                View c = cell;
                c.setTranslationX(dx);
                View c2 = cell;
                c2.setTranslationY(dy);
            }
            // movedEnough latches: once set, it stays true until end, even if the finger returns
            // to the start.
            if (Math.abs(dx) >= minMove || Math.abs(dy) >= minMove) {
                movedEnough = true;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Finishes the drag. up is true only for ACTION_UP, so CANCEL restores the views without
     * choosing a target.
     */
    private final void end(Commit commit, boolean up) {
        try {
            View src = cell;
            ViewGroup host = gridRef;
            String from = fromTag;
            View g = ghost;
            float dx = 0.0f;
            float dy = 0.0f;
            // Offsets are read before the copy is removed and the cell reset, since both
            // operations lose them.
            if (g != null) {
                dx = g.getTranslationX();
                dy = g.getTranslationY();
            } else if (fallback && src != null) {
                dx = src.getTranslationX();
                dy = src.getTranslationY();
            }
            String target = null;
            // A target is chosen only on release after passing the threshold. nearest collects
            // only String-tagged views, so its result always has a String tag.
            if (up && movedEnough && src != null && host != null) {
                View t = nearest(host, src, dx, dy);
                if (t != null && t != src) {
                    Object tag = t.getTag();
                    target = tag instanceof String ? (String) tag : null;
                }
            }
            if (g != null) {
                try {
                    ViewParent p = g.getParent();
                    ViewGroup vg = p instanceof ViewGroup ? (ViewGroup) p : null;
                    if (vg != null) {
                        vg.removeView(g);
                    }
                } catch (Throwable th) {
                }
            }
            ghost = null;
            if (src != null) {
                try {
                    src.setAlpha(1.0f);
                    src.setTranslationX(0.0f);
                    src.setTranslationY(0.0f);
                    src.setElevation(baseElev);
                } catch (Throwable th2) {
                }
                try {
                    // Restores clipping only on the views start turned it off for, then empties
                    // the list for the next drag.
                    int cnt = clipOff.size();
                    for (int i = 0; i < cnt; i++) {
                        clipOff.get(i).setClipChildren(true);
                    }
                    clipOff.clear();
                } catch (Throwable th3) {
                }
                try {
                    ViewParent p2 = src.getParent();
                    for (int d = 0; p2 != null && d < 32; d++) {
                        p2.requestDisallowInterceptTouchEvent(false);
                        p2 = p2.getParent();
                    }
                } catch (Throwable th4) {
                }
            }
            // State is cleared before onMove runs, so the touch listener ignores this cell from
            // now on.
            cell = null;
            gridRef = null;
            fromTag = null;
            haveBase = false;
            movedEnough = false;
            // Nothing is reported when either tag is missing or both are equal; two cards sharing
            // one tag count as equal.
            if (from == null || target == null || from.equals(target)) {
                SLog.i("PinDrag: 松手不换位 from=" + from + " to=" + target);
                return;
            }
            SLog.i("PinDrag: 落位 " + from + " -> " + target);
            if (commit != null) {
                commit.onMove(from, target);
            }
        } catch (Throwable e) {
            SLog.e("PinDrag: end 异常", e);
        }
    }

    /**
     * Depth-first. A view with a String tag is taken and its children are not searched; an
     * untagged ViewGroup is searched.
     */
    private final void collect(ViewGroup grid, ArrayList<View> out) {
        int n = grid.getChildCount();
        for (int i = 0; i < n; i++) {
            View ch = grid.getChildAt(i);
            if (ch != null) {
                if (ch.getTag() instanceof String) {
                    out.add(ch);
                } else if (ch instanceof ViewGroup) {
                    collect((ViewGroup) ch, out);
                }
            }
        }
    }

    /**
     * Sums getLeft and getTop up the parent chain to host, for at most 32 steps. A 100x80 card at
     * left 20, top 10 inside a column at left 200, top 0 gives (270, 50).
     */
    private final float[] centerIn(ViewGroup host, View c) {
        float x = c.getWidth() / 2.0f;
        float y = c.getHeight() / 2.0f;
        View cur = c;
        int d = 0;
        while (cur != null && cur != host && d < 32) {
            d++;
            x += cur.getLeft();
            y += cur.getTop();
            ViewParent p = cur.getParent();
            cur = p instanceof View ? (View) p : null;
        }
        return new float[]{x, y};
    }

    /**
     * Shifts the source center by the drag offset and picks the other card whose center is
     * nearest, comparing squared distances, which keeps the same order without a square root. Ties
     * go to the card found first, because the test is strict. Returns null if there is no other
     * card.
     */
    private final View nearest(ViewGroup grid, View src, float dx, float dy) {
        try {
            ArrayList<View> cards = new ArrayList<>();
            collect(grid, cards);
            float[] s = centerIn(grid, src);
            float ntx = s[0] + dx;
            float nty = s[1] + dy;
            View best = null;
            float best2 = Float.MAX_VALUE;
            Iterator<View> it = cards.iterator();
            while (it.hasNext()) {
                View c = it.next();
                if (c != src) {
                    float[] cc = centerIn(grid, c);
                    float ddx = cc[0] - ntx;
                    float ddy = cc[1] - nty;
                    float dx2 = ddx * ddx;
                    float dy2 = (ddy * ddy) + dx2;
                    if (dy2 < best2) {
                        best2 = dy2;
                        best = c;
                    }
                }
            }
            return best;
        } catch (Throwable e) {
            return null;
        }
    }
}
