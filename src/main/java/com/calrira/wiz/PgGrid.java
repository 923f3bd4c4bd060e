/*
 * Fills a vertical LinearLayout with icon-and-label cells laid out four to a row, keeping the
 * grid's progress in static fields shared by all callers. Each cell call either starts a new row
 * or appends to the current one, and draws either a round drawable icon or a round text icon, with
 * an optional corner badge. reset pads an unfinished row with empty views and clears that state,
 * so it must run before a new grid is built. setEmoji stores text that only the next text-icon
 * cell consumes.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PgGrid {
    /**
     * Stateless singleton; the static methods forward to it and all state lives in PgGrid's static
     * fields.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set by setEmoji and cleared by the first cell built without a drawable; a cell with a
     * drawable leaves it waiting.
     */
    private static String pendingEmoji;
    /**
     * The row currently being filled; it is set to null once a row holds four cells, and again by
     * reset.
     */
    public static LinearLayout grow;
    /**
     * Number of cells already in the current row, from 0 to 3; 0 means the next cell starts a new
     * row.
     */
    public static int gcol;
    public static View lastCell;
    public static View lastBadge;
    public static String lastLetter;

    public static final void cell(Context ctx, LinearLayout container, String label, String letter, Drawable iconDrawable, int badgeType) {
        Companion.cell(ctx, container, label, letter, iconDrawable, badgeType);
    }

    public static final void reset() {
        Companion.reset();
    }

    public static final void setEmoji(String e) {
        Companion.setEmoji(e);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Appends one cell to the grid and records it in lastCell, with its letter as the view
         * tag; lastBadge is updated only when the cell has a badge. Must be called on the thread
         * that owns container's views.
         */
        public final void cell(Context ctx, LinearLayout container, String label, String letter, Drawable iconDrawable, int badgeType) {
            try {
                // Four cells per row; a new row starts whenever gcol is back at 0
                if (PgGrid.gcol == 0) {
                    // Orientation 0 is horizontal, and gravity 0 means no gravity.
                    LinearLayout row = new LinearLayout(ctx);
                    row.setOrientation(0);
                    row.setGravity(0);
                    PgGrid.grow = row;
                    // Only the first row sits flush with the top; each later row gets a 14 dp top
                    // margin.
                    if (container.getChildCount() <= 0) {
                        container.addView(row);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                        lp.topMargin = Ui.dp(ctx, 14);
                        container.addView(row, lp);
                    }
                }
            } catch (Throwable e) {
                // A failure while creating the row is logged and the cell is dropped, leaving gcol
                // unchanged.
                SLog.e(e.toString());
                return;
            }
            // Whenever gcol is non-zero, grow must hold the row; reset keeps the two in step.
            LinearLayout row = PgGrid.grow;
            row.getClass();
            row.setClipChildren(false);
            // For example, gcol 3 becomes (3 + 1) % 4 = 0 and grow is cleared, while the local row
            // still receives this fourth cell.
            if ((PgGrid.gcol = (PgGrid.gcol + 1) % 4) == 0) {
                PgGrid.grow = null;
            }
            LinearLayout cell = new LinearLayout(ctx);
            cell.setOrientation(1);
            cell.setGravity(17);
            cell.setClipChildren(false);
            FrameLayout iconWrap = new FrameLayout(ctx);
            iconWrap.setClipChildren(false);
            View iconView;
            // Without a drawable, the icon is a 34 dp circle of 26 sp text anchored bottom-center
            // (gravity 81, bottom with horizontal centre).
            if (iconDrawable == null) {
                TextView iconTv = new TextView(ctx);
                iconView = iconTv;
                iconTv.setGravity(17);
                iconTv.setTextSize(26f);
                FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                    Ui.dp(ctx, 34), Ui.dp(ctx, 34));
                iconLp.gravity = 81;
                iconTv.setLayoutParams(iconLp);
                String ePending = PgGrid.pendingEmoji;
                if (ePending != null) {
                    iconTv.setText(ePending);
                    PgGrid.pendingEmoji = null;
                }
                iconTv.setBackground(Ui.oval(-2829100));
            } else {
                ImageView iconImv = new ImageView(ctx);
                int px = Ui.dp(ctx, 34);
                // The drawable is painted into a px-square bitmap clipped to the inscribed circle;
                // for example, px 102 gives a circle centred at 51, 51 with radius 51.
                Bitmap bm = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Path clipPath = new Path();
                float fpx = px * 0.5f;
                clipPath.addCircle(fpx, fpx, fpx, Path.Direction.CW);
                canvas.clipPath(clipPath);
                iconDrawable.setBounds(0, 0, px, px);
                iconDrawable.draw(canvas);
                iconImv.setImageBitmap(bm);
                FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(px, px);
                iconLp.gravity = 81;
                iconImv.setLayoutParams(iconLp);
                iconView = iconImv;
            }
            FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                Ui.dp(ctx, 18), Ui.dp(ctx, 18));
            // Gravity 53 is top and right, so the 18 dp badge sits on the wrapper's upper-right
            // corner.
            badgeLp.gravity = 53;
            TextView badgeView;
            if (badgeType != 0) {
                String txt; int color;
                // 10000 gives a plus badge and 10001 a check badge; any other non-zero type falls
                // through to a minus badge.
                switch (badgeType) {
                    case 10000: txt = "+"; color = -13318311; break;
                    case 10001: txt = "✓"; color = -7434605; break;
                    default: txt = "−"; color = -50384;
                }
                badgeView = new TextView(ctx);
                badgeView.setGravity(17);
                badgeView.setTextSize(9f);
                badgeView.setTextColor(Ui.adaptText(-1));
                badgeView.setText(txt);
                badgeView.setBackground(Ui.oval(color));
                PgGrid.lastBadge = badgeView;
                // The elevation draws the badge above the icon.
                badgeView.setElevation(Ui.dp(ctx, 6));
            } else {
                badgeView = null;
            }
            iconWrap.addView(iconView);
            if (badgeView != null) {
                iconWrap.addView(badgeView, badgeLp);
            }
            // The 42 dp wrapper is larger than the 34 dp icon, which is anchored at the bottom,
            // leaving room at the top corner for the badge; clipChildren false lets the badge
            // spill past the edges.
            LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(
                Ui.dp(ctx, 42), Ui.dp(ctx, 42));
            cell.addView(iconWrap, wrapLp);
            TextView txview = Ui.t(ctx, label, 12f, -12303292, false);
            txview.setGravity(17);
            txview.setMaxLines(2);
            txview.setEllipsize(TextUtils.TruncateAt.END);
            // The label fills the cell's width at a fixed 32 dp height, showing at most two lines
            // and ending with an ellipsis.
            cell.addView(txview, new LinearLayout.LayoutParams(-1, Ui.dp(ctx, 32)));
            int screenW = ctx.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080 px screen at density 3 takes 68 dp = 204 px of margins, leaving
            // (1080 - 204) / 4 = 219 px per cell; the division truncates.
            int cellW = (screenW - Ui.dp(ctx, 68)) / 4;
            row.addView(cell, new LinearLayout.LayoutParams(cellW, -2));
            PgGrid.lastCell = cell;
            // The tag carries the letter so the cell can be found by it later.
            cell.setTag(letter);
        }

        /**
         * Closes the current grid; the next cell call starts a fresh row.
         */
        public final void reset() {
            LinearLayout row = PgGrid.grow;
            // Pad an unfinished row with empty views
            if (row != null && PgGrid.gcol != 0) {
                Context ctx = row.getContext();
                // For example, gcol 2 adds two empty views, each with weight 1, to fill the
                // remaining positions.
                for (int i = PgGrid.gcol; i < 4; i++) {
                    View empty = new View(ctx);
                    row.addView(empty, new LinearLayout.LayoutParams(0, -2, 1f));
                }
            }
            // pendingEmoji is not cleared here, so a staged emoji survives into the next grid.
            PgGrid.gcol = 0;
            PgGrid.grow = null;
            PgGrid.lastBadge = null;
            PgGrid.lastCell = null;
        }

        /**
         * Overwrites any emoji that is still unused; only the next cell without a drawable shows
         * it.
         */
        public final void setEmoji(String e) {
            PgGrid.pendingEmoji = e;
        }
    }
}
