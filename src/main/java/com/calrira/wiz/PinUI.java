/*
 * Builds the pinned-item screens: a card grid of app and tool entries whose badges, clicks and
 * dragging depend on an integer mode, plus group titles, a top bar with a manage toggle, and a
 * vertical ★/A–Z/# index rail attached to the activity content. The static methods only forward to
 * the single Companion, which reads and writes the shared statics: the lazily made Collator, the
 * per-character letter cache, the current rail view and the fixed top padding. Entries are strings
 * "label\1key" or "label\1key\1emoji"; pick gathers those present in the desk list and order
 * arranges them by desk position. cardGrid groups sorted entries under letters from firstLetter,
 * which compares against Chinese collation boundaries and falls back to a GBK code check.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 视图层: 卡片/分组标题/章节标题 + 字母条
 */
public final class PinUI {

    // 常见字母桶边界: 阿 八 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝
    public static final String BOUND = "阿八擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Index-parallel to BOUND: both hold 23 characters, and BOUND_L's letter at index i is the
     * bucket for anything collating at or after BOUND's character at index i, so I, U and V never
     * appear as buckets.
     */
    public static final String BOUND_L = "ABCDEFGHJKLMNOPQRSTWXYZ";
    public static boolean barDone;
    /**
     * Created on first use by col(); stays null if creation throws, so the next call tries again.
     */
    private static Collator coll;
    // 当前挂在 content 上的字母条, 重建时移除
    public static View railView;
    /**
     * The single Companion instance that every static entry point below delegates to.
     */
    public static final Companion Companion_2 = new Companion();
    // 顶栏上边距: 首次取状态栏高度后固定; -1=未取
    public static int topPadOnce = -1;
    /**
     * Caches firstLetter results for non-ASCII first characters; keying by the first character
     * alone is enough because every branch of firstLetter and firstLetterGbk looks only at
     * s.charAt(0).
     */
    private static final HashMap<Character, String> cFirst = new HashMap<>();

    public static void cardGrid(Context ctx, LinearLayout parent, List<Object> keys, int mode) {
        Companion_2.cardGrid(ctx, parent, keys, mode);
    }

    public static Collator col() {
        return Companion_2.col();
    }

    public static String firstLetter(String s) {
        return Companion_2.firstLetter(s);
    }

    public static String firstLetterGbk(String s) {
        return Companion_2.firstLetterGbk(s);
    }

    public static String letterAt(int i) {
        return Companion_2.letterAt(i);
    }

    public static LinearLayout letterBar(Context ctx, View anchor) {
        return Companion_2.letterBar(ctx, anchor);
    }

    public static ArrayList<Object> order(List<Object> list) {
        return Companion_2.order(list);
    }

    public static ArrayList<Object> pick(Context ctx) {
        return Companion_2.pick(ctx);
    }

    public static void rail(Context ctx, View anchor) {
        Companion_2.rail(ctx, anchor);
    }

    public static void sectionTitle(Context ctx, LinearLayout parent, String text) {
        Companion_2.sectionTitle(ctx, parent, text);
    }

    public static View.OnTouchListener sl(View anchor, int i) {
        return Companion_2.sl(anchor, i);
    }

    public static String tagOf(String s) {
        return Companion_2.tagOf(s);
    }

    public static void topBarMgr(Context ctx, LinearLayout parent, String title) {
        Companion_2.topBarMgr(ctx, parent, title);
    }

    public static final class Companion {

        private Companion() {}

        /**
         * PRIMARY strength makes the comparisons against the boundary characters ignore accent and
         * case differences. A failure returns null without storing anything, and callers treat
         * null as the signal to use the GBK path.
         */
        public final Collator col() {
            if (PinUI.coll == null) {
                try {
                    Collator instance = Collator.getInstance(Locale.CHINA);
                    instance.setStrength(Collator.PRIMARY);
                    PinUI.coll = instance;
                } catch (Throwable e) {
                    return null;
                }
            }
            return PinUI.coll;
        }

        /**
         * 取 label 首字母桶: 拼音(取第一个汉字拼音) → A-Z; 非汉字英文首字母; 其他 → #。
         * 有 Collator 则按其比较; 否则退回 GBK 编码近似。
         */
        public final String firstLetter(String s) {
            if (s == null || s.length() == 0) {
                return "A"; // 空串归 A
            }
            char c = s.charAt(0);
            // ASCII first characters skip the cache: letters are uppercased and everything else is
            // "#", so "wifi" gives "W" and "3G" gives "#".
            if (c < 0x80) {
                if ((c >= 'A' && c < '[') || (c >= 'a' && c < '{')) {
                    return String.valueOf(Character.toUpperCase(c));
                }
                return "#";
            }
            // Only non-ASCII characters reach the cache lookup, so it never holds entries for the
            // ASCII cases above.
            try {
                String cached = PinUI.cFirst.get(c);
                if (cached != null) {
                    return cached;
                }
            } catch (Throwable ignored) {}
            String r;
            try {
                // 1) 优先 Collator 拼音首字母
                String ch = String.valueOf(c);
                Collator cl = col();
                if (cl == null) {
                    r = firstLetterGbk(s);
                } else if (cl.compare(ch, "阿") >= 0) {
                    r = "A";
                    for (int i = BOUND_L.length() - 1; i >= 0; i--) {
                        if (cl.compare(ch, String.valueOf(BOUND.charAt(i))) >= 0) {
                            r = String.valueOf(BOUND_L.charAt(i));
                            break;
                        }
                    }
                } else {
                    r = "#";
                }
            } catch (Throwable e) {
                // 2) Collator 出错 → GBK 编码近似拼音首字母
                try {
                    // A collator exception drops to the GBK path; if that also throws, the bucket
                    // is "#".
                    r = firstLetterGbk(s);
                } catch (Throwable ex) {
                    r = "#";
                }
            }
            try {
                // Every non-ASCII outcome, "#" included, is stored, so later labels starting with
                // the same character skip the collator entirely.
                PinUI.cFirst.put(c, r);
            } catch (Throwable ignored) {}
            return r;
        }

        /** GBK 编码近似拼音首字母: 只区分 Q-Z 段, 其余归 # */
        public final String firstLetterGbk(String s) {
            // Requires a non-empty s; firstLetter only calls this after its empty check.
            char c = s.charAt(0);
            // Characters below 0x4E00, the start of the CJK Unified Ideographs block, are not
            // encoded: ASCII letters are uppercased and anything else becomes "#".
            if (c < 0x4E00) {
                return (c >= 'A' && (c <= 'Z' || c >= 'a' && c <= 'z'))
                        ? s.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
            }
            try {
                byte[] b = s.substring(0, 1).getBytes(Charset.forName("GBK"));
                // Combines the first two encoded bytes big-endian into one number; a one-byte
                // encoding makes b[1] throw, and the catch below turns that into "#".
                int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                String[] tbl = {
                    "54481:Z", "53689:Y", "52980:X", "52698:W", "52218:T",
                    "51446:S", "51387:R", "50906:Q"
                };
                // Thresholds are listed in descending order, so the first one not above code wins;
                // a code that lies between the first and second thresholds returns "Y", and a code
                // below the last returns "#".
                for (String t : tbl) {
                    int code0 = Integer.parseInt(t.substring(0, t.indexOf(':')));
                    if (code >= code0) {
                        return t.substring(t.indexOf(':') + 1);
                    }
                }
            } catch (Throwable ignored) {}
            return "#";
        }

        /**
         * 分组标题: 13sp 灰字
         */
        public final void sectionTitle(Context ctx, LinearLayout parent, String text) {
            TextView tv = Ui.t(ctx, text, 13.0F, 0xFF7A7A7A, false);
            Ui.pad(tv, 16, 2, 16, 2);
            parent.addView(tv);
        }

        /**
         * 紧凑分组标题: 14sp 灰字; 非首个子视图时上方留 14dp
         */
        private void compactTitle(Context ctx, LinearLayout parent, String text) {
            TextView tv;
            try {
                tv = Ui.t(ctx, text, 14.0F, 0xFF7A7A7A, false);
                Ui.pad(tv, 0, 4, 0, 4);
            } catch (Throwable ignored) {
                return;
            }
            // The first title is added without a margin so the card does not open with a gap;
            // later titles get a top margin on wrap-content (-2) layout params.
            if (parent.getChildCount() == 0) {
                parent.addView(tv);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                lp.topMargin = Ui.dp(ctx, 14);
                parent.addView(tv, lp);
            }
        }

        /**
         * key → label: 工具 key 走 Tools.label, 否则在应用表中查; 找不到返回 key
         */
        private String labelOf(Context ctx, String key) {
            try {
                // Tool keys are labelled by Tools.label; a null or empty label falls back to the
                // key itself.
                if (key.startsWith("tool#")) {
                    String lb = Tools.label(key);
                    return (lb == null || lb.length() == 0) ? key : lb;
                }
            } catch (Throwable ignored) {}
            String[] apps;
            try {
                // Each app entry is "label\1key"; the scan returns the label of the first exact
                // key match and skips entries without a separator. If the app list cannot be read,
                // the key is returned unchanged.
                apps = Pins.Companion.apps(ctx);
            } catch (Throwable ignored) {
                return key;
            }
            for (int i = 0; i < apps.length; i++) {
                String s = apps[i];
                int p = s.indexOf('\1');
                if (p >= 0 && s.substring(p + 1).equals(key)) {
                    return s.substring(0, p);
                }
            }
            return key;
        }

        // 顶栏布局完成后记录高度与边距
        private static void logTopBar(LinearLayout bar, int sb) {
            // Called through bar.post from topBarMgr, so it runs after the bar is laid out and
            // getHeight reports the measured size; sb is the top padding captured when the bar was
            // built.
            try {
                int parentPadTop;
                if (bar.getParent() instanceof View) {
                    parentPadTop = ((View) bar.getParent()).getPaddingTop();
                } else {
                    parentPadTop = 0;
                }
                Log.i("CalriraCfg",
                        "PinUI: topBar h=" + bar.getHeight() + " padTop=" + bar.getPaddingTop() + " sb=" + sb
                        + " parentPadTop=" + parentPadTop + " appMgr=" + Pins.appMgr + " mode=" + Cfg.moreMode());
            } catch (Throwable ignored) {}
        }

        /**
         * 卡片网格: mode 决定徽标、点击与拖拽; mode 2/6 按首字母分段
         */
        public final void cardGrid(Context ctx, LinearLayout parent, List<Object> keys, int mode) {
            // A failing size() call, such as on a null list, is logged and the grid is abandoned
            // before anything is added.
            int kn;
            try {
                kn = keys.size();
                SLog.v(String.valueOf(kn));
            } catch (Throwable e) {
                SLog.e(e.toString());
                return;
            }
            if (kn <= 0) {
                return;
            }

            // One card holds every cell and title and is attached to parent only after the loop.
            LinearLayout card = Ui.card(ctx);
            card.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            int pin = Ui.dp(ctx, 16);
            int pinV = Ui.dp(ctx, 14);
            card.setPadding(pin, pinV, pin, pinV);

            // Clearing lastLetter and the grid state before the loop keeps letters and rows from
            // an earlier grid from leaking in, so the first entry in modes 2 and 6 always opens a
            // new letter section.
            PgGrid.Companion.reset();
            PgGrid.lastLetter = null;

            if (mode == 2 || mode == 6) {
                // 按 label 排序
                Collections.sort(keys, new PinCmp());
            }

            // Fetched once and consulted for every entry in the loop.
            ArrayList<?> desk = Pins.Companion.listDesk();
            for (Object k : keys) {
                String pkg = (String) k;
                String label;
                boolean hasEmoji = false;
                // "名字\1key" 或 "名字\1key\1emoji" 时解出名字/key/emoji; 否则 labelOf
                int sa = pkg.indexOf('\1');
                if (sa >= 0) {
                    label = pkg.substring(0, sa);
                    int sb = pkg.indexOf('\1', sa + 1);
                    if (sb >= 0) {
                        PgGrid.Companion.setEmoji(pkg.substring(sb + 1));
                        hasEmoji = true;
                        pkg = pkg.substring(sa + 1, sb);
                    } else {
                        pkg = pkg.substring(sa + 1);
                    }
                } else {
                    label = labelOf(ctx, pkg);
                }
                // Modes 2 and 6 leave out entries already on the desk list.
                if ((mode == 2 || mode == 6) && desk.contains(pkg)) {
                    continue;
                }
                // Mode 3 gets 0, mode 1 gets 10003, and other modes get 10001 when the key is on
                // the desk list and 10000 otherwise; modes 5 and 6 are then forced to 0.
                int da = mode == 3 ? 0 : mode == 1 ? 10003 : desk.contains(pkg) ? 10001 : 10000;
                if (mode == 5 || mode == 6) {
                    da = 0;
                }
                // In modes other than 1, 3, 5 and 6, a desk entry carries 10001 and is dropped
                // here; for example, mode 4 with the key on the desk list adds no cell.
                if (mode != 1 && mode != 5 && da == 10001) {
                    continue;
                }
                if (mode == 2 || mode == 6) {
                    // Sorted labels "Apple", "Atlas", "Book" produce an "A" title before Apple and
                    // a "B" title before Book, each starting a fresh grid row.
                    String letter = firstLetter(label);
                    if (!Objects.equals(letter, PgGrid.lastLetter)) {
                        PgGrid.lastLetter = letter;
                        PgGrid.gcol = 0; // 新字母段开新网格行
                        PgGrid.grow = null;
                        compactTitle(ctx, card, letter);
                    }
                }
                Drawable ico = null;
                // Mode 3 cells get no icon. Tool keys use Tools.drawable, and a found icon clears
                // any pending emoji; other keys containing '#' pass the part before '#' to Ico.d
                // and then through cloneDrawable.
                if (mode != 3) {
                    if (pkg.startsWith("tool#")) {
                        ico = Tools.drawable(ctx, pkg);
                        if (ico != null) {
                            PgGrid.Companion.setEmoji(null);
                        }
                    } else {
                        int sp = pkg.indexOf('#');
                        if (sp >= 0) {
                            ico = Bar.Companion.cloneDrawable(ctx, pkg, Ico.d(ctx, pkg.substring(0, sp)));
                        }
                        // With neither an icon nor an emoji from the entry string, the uppercased
                        // first character of the label is set as the emoji.
                        if (ico == null && !hasEmoji) {
                            // 无图标: 用 label 首字代替
                            PgGrid.Companion.setEmoji(label.substring(0, 1).toUpperCase(Locale.ROOT));
                        }
                    }
                }
                // cell leaves its views in PgGrid.lastCell and lastBadge, which must be read now,
                // before the next entry replaces them.
                PgGrid.Companion.cell(ctx, card, label, pkg, ico, da);
                final View cell = PgGrid.lastCell;
                // Mode 3 gets PinT, modes 5 and 6 PinL, mode 1 PinR, and the remaining modes PinW
                // when da is not 10001. The listener goes on the badge when one exists, otherwise
                // on the cell.
                View.OnClickListener tap = mode == 3 ? new PinT(pkg)
                        : (mode == 5 || mode == 6) ? new PinL(pkg)
                        : mode == 1 ? new PinR(pkg)
                        : da != 10001 ? new PinW(pkg) : null;
                if (tap != null) {
                    if (PgGrid.lastBadge == null) {
                        if (PgGrid.lastCell != null) {
                            PgGrid.lastCell.setOnClickListener(tap);
                        }
                    } else {
                        PgGrid.lastBadge.setOnClickListener(tap);
                    }
                }
                if (mode == 1 && cell != null) {
                    // 长按拖拽换位; 徽标与格子共用同一提交
                    boolean reorder = parent != MainActivity.pgPins;
                    View badge = PgGrid.lastBadge;
                    PinDrag.Commit onDrop = new PinDrag.Commit() {
                        @Override
                        public void onMove(String from, String to) {
                            PinDrop.Companion.applyOrder(from, to, cell);
                        }
                    };
                    // The cell is the drag target for both the cell and a distinct badge, and both
                    // share one commit, which hands the from/to keys and the cell to
                    // PinDrop.applyOrder.
                    PinDrag.attach(card, cell, cell, reorder, onDrop);
                    if (badge != null && badge != cell) {
                        PinDrag.attach(card, badge, cell, reorder, onDrop);
                    }
                }
            }

            // Resetting again keeps this grid's row state out of the next caller of PgGrid.
            PgGrid.Companion.reset();
            // Only the mode 1 grid built into pgPins is published as Pins.card.
            if (mode == 1 && parent == MainActivity.pgPins) {
                Pins.card = card;
            }
            parent.addView(card);
        }

        /**
         * 序号 0..27 → ★/A-Z/#
         */
        public final String letterAt(int i) {
            // Index 0 is "★", 27 is "#", and 1..26 map through '@' + i to 'A'..'Z' ('@' is one
            // below 'A'), so 3 gives "C". letterBar only passes 0..27.
            if (i == 0) {
                return "★";
            }
            if (i == 27) {
                return "#";
            }
            return String.valueOf((char) ('@' + i));
        }

        /**
         * 字母条挂到 Activity content 右侧居中; 先移除旧字母条, anchor 为空时只移除。
         */
        public final void rail(Context ctx, View anchor) {
            View old;
            try {
                SLog.v("start");
                old = PinUI.railView;
            } catch (Throwable e) {
                SLog.v("ERR " + e);
                return;
            }
            // Detaching the previous rail first means at most one rail built here is attached;
            // passing a null anchor therefore just clears it.
            if (old != null) {
                ViewParent op = old.getParent();
                if (op != null) {
                    ((ViewGroup) op).removeView(old);
                }
            }
            if (anchor == null) {
                return;
            }
            View bar = letterBar(ctx, anchor);
            Activity act = null;
            Context w = ctx;
            // Unwraps at most 8 ContextWrapper layers looking for an Activity; if none is found,
            // the bar built above is discarded without being attached.
            for (int i = 0; i < 8 && !(w instanceof Activity)
                  && w instanceof ContextWrapper; i++) {
                w = ((ContextWrapper) w).getBaseContext();
            }
            if (w instanceof Activity) {
                act = (Activity) w;
            }
            if (act == null) {
                SLog.v("rail: ctx 不是 Activity, 跳过");
                return;
            }
            Window win = act.getWindow();
            if (win == null) {
                return;
            }
            View deco = win.getDecorView();
            ViewGroup dv = deco.findViewById(android.R.id.content);
            if (dv == null) {
                return;
            }
            SLog.v("content ok");

            // Wrap-content and centred on the right edge; the right margin of 6 is in raw pixels.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            lp.rightMargin = 6;
            dv.addView(bar, lp);
            // Remembered so the next rail call can detach it.
            PinUI.railView = bar;
            SLog.v("added");
        }

        /**
         * 字母条 (★/A-Z/#): 竖排小字, 每个字母挂触摸与点击跳转。
         */
        public final LinearLayout letterBar(Context ctx, final View anchor) {
            LinearLayout bar = new LinearLayout(ctx);
            bar.setOrientation(LinearLayout.VERTICAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            // 28 rows, one per letterAt index; each gets a PinSl touch listener for its index when
            // sl can build one, and a PinIdx click with its letter and the anchor.
            for (int i = 0; i < 28; i++) {
                final String L = letterAt(i);
                TextView tv = new TextView(ctx);
                tv.setText(L);
                tv.setTextSize(11);
                tv.setTextColor(Ui.adaptText(0xFF909090));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(Ui.dp(ctx, 5), 1, Ui.dp(ctx, 5), 1);
                View.OnTouchListener tl = sl(anchor, i);
                if (tl != null) {
                    tv.setOnTouchListener(tl);
                }
                tv.setOnClickListener(new PinIdx(L, anchor));
                bar.addView(tv);
            }
            bar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            return bar;
        }

        /**
         * 按桌面列表顺序排列; 不在其中的按原顺序接在后面
         */
        public final ArrayList<Object> order(List<Object> list) {
            ArrayList<Object> out;
            try {
                // If the output list cannot be created, the input is returned as is.
                out = new ArrayList<>();
            } catch (Throwable e) {
                return (ArrayList<Object>) list;
            }
            // Each desk string, in desk order, moves the first list item whose tagOf equals it
            // from list to out; the leftovers keep their order at the end. With desk [b, a] and
            // list ["A\1a", "B\1b", "C\1c"], the result is ["B\1b", "A\1a", "C\1c"]. The passed
            // list is emptied of moved items, and items without a separator never match.
            ArrayList<?> desk = Pins.Companion.listDesk();
            int n = desk.size();
            for (int i = 0; i < n; i++) {
                Object d = desk.get(i);
                if (d instanceof String) {
                    for (int j = 0; j < list.size(); j++) {
                        Object item = list.get(j);
                        if (item instanceof String) {
                            String tag = tagOf((String) item);
                            if (tag != null && d.equals(tag)) {
                                out.add(item);
                                list.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
            out.addAll(list);
            return out;
        }

        /**
         * 已在桌面列表中的应用与工具, 按桌面顺序
         */
        public final ArrayList<Object> pick(Context ctx) {
            // If the app list or desk list cannot be read, an empty list is returned.
            ArrayList<Object> list = new ArrayList<>();
            String[] apps;
            ArrayList<?> desk;
            try {
                apps = Pins.Companion.apps(ctx);
                desk = Pins.Companion.listDesk();
            } catch (Throwable e) {
                return list;
            }
            // Adds app entries whose key, the part after the first \1, is on the desk list.
            for (int i = 0; i < apps.length; i++) {
                String s = apps[i];
                int p = s.indexOf('\1');
                if (p >= 0 && desk.contains(s.substring(p + 1))) {
                    list.add(s);
                }
            }
            String[] tags = Tools.tags();
            String[] defs = Tools.defs();
            // tags and defs are index-parallel: when tags[i] is on the desk list, defs[i] is the
            // entry added.
            for (int i = 0; i < tags.length; i++) {
                if (desk.contains(tags[i])) {
                    list.add(defs[i]);
                }
            }
            return order(list);
        }

        /**
         * Returns null when PinSl cannot be built; letterBar checks for that and skips the touch
         * listener.
         */
        public final View.OnTouchListener sl(View anchor, int i) {
            try {
                return new PinSl(anchor, i);
            } catch (Throwable e) {
                SLog.e(e.toString());
                return null;
            }
        }

        /**
         * "名字\1key[\1...]" 中的 key; 无分隔符返回 null
         */
        public final String tagOf(String s) {
            // "Mail\1k\1e" gives "k", "Mail\1k" gives "k", and "Mail" gives null.
            int p = s.indexOf('\1');
            if (p < 0) {
                return null;
            }
            int start = p + 1;
            int end = s.indexOf('\1', start);
            if (end < 0) {
                return s.substring(start);
            }
            return s.substring(start, end);
        }

        /**
         * 顶栏: 返回箭头 + 标题 + 右侧「管理/完成」
         */
        public final void topBarMgr(Context ctx, LinearLayout parent, String title) {
            LinearLayout bar;
            try {
                bar = new LinearLayout(ctx);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                bar.setGravity(Gravity.CENTER_VERTICAL);
                // Uses MainActivity.sbH when positive, otherwise the system dimen
                // status_bar_height; a still negative value is clamped to 0.
                int sbH = MainActivity.sbH;
                if (sbH <= 0) {
                    try {
                        int id = bar.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (id > 0) {
                            sbH = bar.getResources().getDimensionPixelSize(id);
                        }
                    } catch (Throwable ignored) {}
                }
                if (sbH < 0) {
                    sbH = 0;
                }
                // Only the first bar stores its height; every later bar reuses that padding even
                // if sbH changes, so top bars keep the same offset.
                if (PinUI.topPadOnce < 0) {
                    PinUI.topPadOnce = sbH;
                }
                bar.setPadding(0, PinUI.topPadOnce, 0, 0);
                bar.addView(MainActivity.Companion.mkArrow(ctx));
            } catch (Throwable e) {
                return;
            }
            int padTop = bar.getPaddingTop();
            TextView tv = Ui.t(ctx, title, 22.0F, 0xFF1C1C1C, true);
            Ui.pad(tv, 8, 4, 18, 4);
            bar.post(() -> logTopBar(bar, padTop));
            tv.setHapticFeedbackEnabled(false);
            bar.addView(tv);
            // A zero-width spacer with weight 1 takes the free width and pushes the manage label
            // to the right edge.
            bar.addView(new View(ctx), new LinearLayout.LayoutParams(0, -1, 1.0F));
            // The text follows Pins.appMgr at build time: "完成" when it is true, "管理" otherwise;
            // taps go to PinMgr.
            TextView mgr = Ui.t(ctx, Pins.appMgr ? "完成" : "管理", 15.0F, 0xFF2F6BFF, false);
            Ui.pad(mgr, 8, 4, 16, 4);
            mgr.setOnClickListener(new PinMgr());
            bar.addView(mgr);
            parent.addView(bar);
        }
    }
}
