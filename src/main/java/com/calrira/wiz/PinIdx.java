/*
 * Scrolls a page to a letter heading. go searches the view tree for a TextView showing the letter
 * and scrolls the nearest ScrollView above it to that heading's offset; goQ does the same without
 * vibrating. The letter "★" scrolls to the page's own offset instead. An instance is a click
 * listener holding one letter and the view to search, and the static methods forward to Companion.
 */
package com.calrira.wiz;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * PinIdx 字母索引：点击字母时震动并滚动到对应分组
 */
public final class PinIdx implements View.OnClickListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Heading text searched for on click.
     */
    private String letter;
    /**
     * View whose tree is searched and scrolled.
     */
    private View card;

    public PinIdx(String str, View view) {
        this.letter = str;
        this.card = view;
    }

    public static final void vib(View card) {
        Companion.vib(card);
    }

    public static final void go(View page, String letter) {
        Companion.go(page, letter);
    }

    public static final void goQ(View page, String letter) {
        Companion.goQ(page, letter);
    }

    public static final void jump(View card) {
        Companion.jump(card);
    }

    @Override
    public void onClick(View v) {
        String str;
        try {
            str = this.letter;
            if (str == null) {
                return;
            }
        } catch (Throwable th) {
            return;
        }
        SLog.v("click " + str);
        View view = this.card;
        if (view != null) {
            Companion.go(view, str);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Depth-first, parent before children. Returns the first TextView whose text passes
         * StringsKt.equals for target. A failing check returns null for that view without
         * searching its children.
         */
        private final View find(View r, String target) {
            try {
                if ((r instanceof TextView) && StringsKt.equals(((TextView) r).getText().toString(), target, false)) {
                    return r;
                }
            } catch (Throwable th) {
                return null;
            }
            if (r instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) r;
                int c = vg.getChildCount();
                for (int i = 0; i < c; i++) {
                    View f = find(vg.getChildAt(i), target);
                    if (f != null) {
                        return f;
                    }
                }
                return null;
            }
            return null;
        }

        public final void vib(View v) {
            try {
                // Vibrates only when Cfg.pinVib() is true, for 16 ms. When Sys.sdk() reports 26 or
                // more, VibrationEffect is used with the amplitude from Cfg.sysHapticAmp(), since
                // that class exists only from API 26.
                if (Cfg.pinVib()) {
                    Context cx = v == null ? null : v.getContext();
                    if (cx == null) {
                        return;
                    }
                    Object o = cx.getSystemService("vibrator");
                    if (o instanceof Vibrator) {
                        if (Sys.sdk() < 26) {
                            ((Vibrator) o).vibrate(16L);
                        } else {
                            ((Vibrator) o).vibrate(VibrationEffect.createOneShot(16L, Cfg.sysHapticAmp()));
                            SLog.v("ok");
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Vibrates first, even if no heading is found.
         */
        public final void go(View page, String letter) {
            try {
                if (page == null || letter == null) {
                    return;
                }
                vib(page);
                if (!"★".equals(letter)) {
                    // With no matching heading, nothing scrolls.
                    View hit = find(page, letter);
                    SLog.v("go " + letter + " -> " + hit);
                    if (hit != null) {
                        jump(hit);
                        return;
                    }
                    return;
                }
                // "★" scrolls to the page itself.
                jump(page);
            } catch (Throwable th) {
            }
        }

        public final void goQ(View page, String letter) {
            try {
                if (page == null || letter == null) {
                    return;
                }
                if (!"★".equals(letter)) {
                    View hit = find(page, letter);
                    SLog.v("go " + letter + " -> " + hit);
                    if (hit != null) {
                        jump(hit);
                        return;
                    }
                    return;
                }
                jump(page);
            } catch (Throwable th) {
            }
        }

        /**
         * Adds each view's top while climbing until the parent is a ScrollView, then
         * smooth-scrolls it to that sum. A heading at top 40 in a section at top 600 in the
         * scroller's content view scrolls to 640. It returns without scrolling if a non-View
         * parent comes first.
         */
        public final void jump(View card) {
            int y = 0;
            View cur = card;
            while (cur != null) {
                // 取 parent
                ViewParent p = cur.getParent();
                if (!(p instanceof View)) {
                    return;
                }
                if (p instanceof ScrollView) {
                    SLog.v("jump y=" + y);
                    ((ScrollView) p).smoothScrollTo(0, y);
                    return;
                } else {
                    y += cur.getTop();
                    cur = (View) p;
                }
            }
        }
    }
}
