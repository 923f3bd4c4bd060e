package com.calrira.wiz;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class Pins {

    public static android.widget.LinearLayout card;

    public static int curRing = 0;

    public static int curSide = 2;

    public static boolean appMgr = false;

    public static boolean deskBuild = false;

    private static long appsE = 0;

    public static android.widget.TextView tab0;

    public static android.widget.TextView tab1;

    public static int tab = 0;

    public static android.widget.LinearLayout tabBox;

    private static String[] appsC = null;

    public static final Companion Companion = new Companion();

    public static final void build() {
        try {
            Pins.curRing = 0;
            Pins.buildDesk();
        } catch (Throwable e) {
            SLog.e(e.toString());
        }
    }

public static final void buildDesk() {
        android.widget.LinearLayout pg;
        try {
            Pins.deskBuild = true;
            Tm.reset();
            Tm.mark();
            pg = com.calrira.wiz.MainActivity.pgPins;
        } catch (Throwable e) {
            Pins.deskBuild = false;
            return;
        }
        if (pg == null) { Pins.deskBuild = false; return; }
        pg.removeAllViews();
        android.content.Context ctx = pg.getContext();
        if (ctx == null) { Pins.deskBuild = false; return; }
        PinUI.Companion_2.topBarMgr(ctx, pg, "更多应用");
        java.util.ArrayList<Object> pick = PinUI.Companion_2.pick(ctx);
        int npick = pick.size();
        int nlist = list().size();
        int napps = (apps(ctx)).length;
        int ncfg = Cfg.getStr("calrira_fly_pins", "").length();
        MainActivity.Companion.dlog(("desk pick=" + npick) + " list=" + (nlist + (" apps=" + (napps + (" cfg=" + ncfg)))));
        Tm.log("p1.data");
        if (npick > 0) {
            PinUI.Companion_2.sectionTitle(ctx, pg, "已添加");
            PinUI.Companion_2.cardGrid(ctx, pg, pick, (Pins.appMgr) ? 1 : 5);
            Tm.log("p2.pins");
        } else {
            PinUI.Companion_2.sectionTitle(ctx, pg, "还没有固定应用（点下面的 + 添加）");
        }
        Pins.tabBar(ctx, pg);
        android.widget.LinearLayout tb = new android.widget.LinearLayout(ctx);
        tb.setOrientation(1);
        Pins.tabBox = tb;
        pg.addView(tb);
        Pins.buildTab();
        Tm.log("p3.tools");
        Pins.deskBuild = false;
    }

public static final void buildTab() {
        android.widget.LinearLayout tb = Pins.tabBox;
        if (tb == null) return;
        tb.removeAllViews();
        android.content.Context ctx = tb.getContext();
        if (ctx == null) return;
        int mode = 2;
        if (Pins.tab != 0) {
            mode = 4;
            java.util.ArrayList<Object> def = new java.util.ArrayList<Object>(java.util.Arrays.asList(Tools.defs()));
            PinUI.Companion_2.cardGrid(ctx, tb, def, 4);
        } else {
            try {
                java.util.ArrayList<String> rec = Pins.recents(ctx);
                if (rec.size() > 0) {
                    PinUI.Companion_2.sectionTitle(ctx, tb, "最近应用");
                    PinUI.Companion_2.cardGrid(ctx, tb, new java.util.ArrayList<>(rec), (Pins.appMgr) ? 1 : 5);
                    SLog.i(("Pins: 最近应用 n=" + rec.size()));
                }
            } catch (Throwable e) {
            }
            java.util.ArrayList<Object> all = new java.util.ArrayList<Object>(java.util.Arrays.asList(Pins.apps(ctx)));
            PinUI.Companion_2.cardGrid(ctx, tb, all, 2);
        }
        MainActivity.Companion.dlog((("tabGrid tab=" + Pins.tab) + " mode=" + mode) + " mgr=1");
    }

public static final java.util.ArrayList<?> cap5(java.util.ArrayList<?> ids, int n) {
        try {
            if ((n > 0) && (n > 5)) {
                java.util.ArrayList<Object> out = new java.util.ArrayList<>();
                int i = 0;
                while (i < 5) {
                    out.add(ids.get(i));
                    i++;
                }
                return out;
            }
            return ids;
        } catch (Throwable e) {
            return ids;
        }
    }

public static final android.widget.LinearLayout navRow(android.content.Context ctx, String title, String sub) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(ctx);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(Ui.dp(ctx, 20), Ui.dp(ctx, 14), Ui.dp(ctx, 20), Ui.dp(ctx, 14));
        Ui.ripple(row);
        android.widget.LinearLayout col = new android.widget.LinearLayout(ctx);
        col.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.widget.LinearLayout.LayoutParams clp = new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        col.setLayoutParams(clp);
        col.addView(Ui.t(ctx, title, 16, 0xFF1C1C1C, false));
        if (sub != null) {
            col.addView(Ui.t(ctx, sub, 13, 0xFF8E8E93, false));
        }
        row.addView(col);
        row.addView(Ui.t(ctx, "›", 28, 0xFF8E8E93, true));
        return row;
    }

public static final java.util.ArrayList<String> list() {
        try {
            String s = (Pins.curRing == 0 && !Cfg.flySideSplit()) ? Cfg.flyPins() : Cfg.ringPins(Pins.curRing, Pins.curSide);
            return Pins.parse(s);
        } catch (Throwable e) {
            return new java.util.ArrayList<>();
        }
    }

public static final java.util.ArrayList<?> listDesk() {
        return Pins.list();
    }

public static final java.util.ArrayList<String> parse(String s) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        if ((s != null) && (s.length() > 0)) {
            String[] parts = s.split(";");
            int i = 0;
            while (i < parts.length) {
                if (parts[i].length() > 0) {
                    out.add(parts[i]);
                }
                i++;
            }
        }
        return out;
    }

public static final String pkg(String pin) {
        return java.util.Arrays.<String>asList(pin.split("#", -1)).get(0);
    }

public static final void save(String csv) {
        try {
            if ((csv == null) || (csv.length() == 0)) {
                csv = "0";
            }
            String tag = (Pins.curRing != 0) ? ("ring" + Pins.curRing) : Cfg.flySideSplit() ? ("side" + Pins.curSide) : "panel";
            SLog.r("r-pins", ((("Pins.save(" + tag) + ") -> ") + csv), 1000);
            if (Pins.curRing == 0 && !Cfg.flySideSplit()) {
                Cfg.writePinsKey("calrira_fly_pins", csv);
            } else {
                Cfg.writeRingPins(Pins.curRing, Pins.curSide, csv);
            }
        } catch (Throwable e) {
        }
    }

public static final void saveDesk(String csv) {
        try {
            if ((csv == null) || (csv.length() == 0)) {
                csv = "0";
            }
            SLog.r("r-pins", ("Pins.saveDesk -> " + csv), 1000);
            Cfg.writePinsKey("calrira_fly_pins", csv);
        } catch (Throwable e) {
            SLog.e("Pins: saveDesk 异常", e);
        }
    }

public static final void saveOrderNoBuild(String fromPin, String toPin) {
        try {
            if ((fromPin == null) || (toPin == null) || fromPin.equals(toPin)) return;
            java.util.ArrayList<String> arr = Pins.list();
            int fi = arr.indexOf(fromPin);
            int ti = arr.indexOf(toPin);
            if ((fi < 0) || (ti < 0)) return;
            arr.remove(fi);
            if (ti < 0) {
                ti = 0;
            }
            if (ti > arr.size()) {
                ti = arr.size();
            }
            arr.add(ti, fromPin);
            Pins.save(Pins.join(arr));
        } catch (Throwable e) {
            SLog.e("Pins: saveOrderNoBuild 异常", e);
        }
    }

public static final void reorder(String fromPin, String toPin) {
        try {
            if ((fromPin == null) || (toPin == null) || fromPin.equals(toPin)) return;
            java.util.ArrayList<String> arr = Pins.list();
            int fi = arr.indexOf(fromPin);
            int ti = arr.indexOf(toPin);
            if ((fi < 0) || (ti < 0)) return;
            arr.remove(fi);
            if (ti < 0) {
                ti = 0;
            }
            if (ti > arr.size()) {
                ti = arr.size();
            }
            arr.add(ti, fromPin);
            Pins.save(Pins.join(arr));
            Pins.build();
        } catch (Throwable e) {
        }
    }

public static final android.view.View hit(android.view.MotionEvent e) {
        android.widget.LinearLayout c = Pins.card;
        if (c == null) return null;
        int[] lc = new int[2];
        int sx = (int) e.getRawX();
        int sy = (int) e.getRawY();
        int n = c.getChildCount();
        int i = 0;
        while (i < n) {
            android.view.View child = c.getChildAt(i);
            if (child instanceof android.view.ViewGroup) {
                android.view.ViewGroup row = (android.view.ViewGroup) child;
                int m = row.getChildCount();
                int j = 0;
                while (j < m) {
                    android.view.View cell = row.getChildAt(j);
                    if (cell.getTag() == null) {
                        j++;
                        continue;
                    }
                    cell.getLocationOnScreen(lc);
                    if (((sx >= lc[0]) && (sx <= lc[0] + cell.getWidth())) && ((sy >= lc[1]) && (sy <= lc[1] + cell.getHeight()))) {
                        return cell;
                    }
                    j++;
                }
            }
            i++;
        }
        return null;
    }

public static final String join(java.util.ArrayList<?> xs) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while ((xs != null) && (i < xs.size())) {
            if (i != 0) {
                sb.append(";");
            }
            sb.append((String) xs.get(i));
            i++;
        }
        return sb.toString();
    }

public static final String withAdd(String cur, String pin) {
        java.util.ArrayList<String> xs = Pins.parse(cur);
        if (xs.contains(pin)) return cur;
        xs.add(pin);
        return Pins.join(xs);
    }

public static final String del(String cur, String pin) {
        java.util.ArrayList<String> xs = Pins.parse(cur);
        xs.remove(pin);
        return Pins.join(xs);
    }

public static final java.util.ArrayList<String> swapOrder(String fromPin, String toPin) {
        java.util.ArrayList<String> arr = new java.util.ArrayList<>();
        try {
            arr.addAll(Pins.list());
            int fi = arr.indexOf(fromPin);
            int ti = arr.indexOf(toPin);
            if ((fi < 0) || (ti < 0) || fromPin.equals(toPin)) return arr;
            try {
                arr.set(fi, toPin);
                arr.set(ti, fromPin);
            } catch (Throwable e) {
            }
            return arr;
        } catch (Throwable e) {
            SLog.e("Pins: swapOrder 异常", e);
            return arr;
        }
    }

public static final java.util.ArrayList<String> computeOrder(String fromPin, String toPin) {
        java.util.ArrayList<String> arr = new java.util.ArrayList<>();
        try {
            arr.addAll(Pins.list());
            if (fromPin == null) return arr;
            if (toPin == null) return arr;
            if (fromPin.equals(toPin)) return arr;
            int fi = arr.indexOf(fromPin);
            int ti = arr.indexOf(toPin);
            if ((fi < 0) || (ti < 0)) return arr;
            try {
                arr.remove(fi);
                if (ti < 0) {
                    ti = 0;
                }
                if (ti > arr.size()) {
                    ti = arr.size();
                }
                arr.add(ti, fromPin);
            } catch (Throwable e) {
            }
            return arr;
        } catch (Throwable e) {
            SLog.e("Pins: computeOrder 异常", e);
            return arr;
        }
    }

public static final java.util.ArrayList<String> recents(android.content.Context ctx) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        try {
            String raw = Cfg.getStrFresh("recents", "");
            if ((raw == null) || (raw.length() == 0)) {
                raw = Cfg.ggetC(ctx, "recents");
            }
            SLog.i(("Pins: recents raw len=" + ((raw == null) ? -1 : raw.length())));
            if ((raw == null) || (raw.length() == 0)) return out;
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            java.util.HashSet<String> seen = new java.util.HashSet<>();
            java.util.ArrayList<String> have = Pins.list();
            String[] lines = raw.split("\n", -1);
            int i = 0;
            while ((i < lines.length) && (out.size() < 8)) {
                String line = lines[i];
                int mark = line.indexOf('\u0001');
                if ((mark > 0) == false) {
                    i++;
                    continue;
                }
                String p = line.substring(mark + 1).trim();
                if (p.length() == 0) {
                    i++;
                    continue;
                }
                String cls = null;
                try {
                    android.content.Intent it = new android.content.Intent("android.intent.action.MAIN");
                    it.addCategory("android.intent.category.LAUNCHER");
                    it.setPackage(p);
                    java.util.List<android.content.pm.ResolveInfo> rl = null;
                    try {
                        rl = pm.queryIntentActivities(it, 0);
                    } catch (Throwable e) {
                    }
                    if (rl == null) {
                        cls = null;
                    } else if (rl.size() > 0) {
                        android.content.pm.ActivityInfo ai = rl.get(0).activityInfo;
                        if (ai != null) {
                            cls = ai.name;
                        } else {
                            cls = null;
                        }
                    } else {
                        cls = null;
                    }
                } catch (Throwable e) {
                    cls = null;
                }
                if (cls != null) {
                    String pin = p + "#" + cls;
                    if (!have.contains(pin) && seen.add(pin)) {
                        out.add(pin);
                    }
                }
                i++;
            }
        } catch (Throwable e) {
            SLog.e("Pins: recents 失败", e);
        }
        return out;
    }

public static final android.widget.TextView tabBtn(android.content.Context ctx, String label, int idx) {
        try {
            android.widget.TextView b = new android.widget.TextView(ctx);
            b.setText(label);
            b.setGravity(android.view.Gravity.CENTER);
            b.setTextSize(15);
            b.setTag(Integer.valueOf(idx));
            b.setOnClickListener(new PinTab());
            return b;
        } catch (Throwable e) {
            return null;
        }
    }

public static final void styleOne(android.widget.TextView b, boolean sel) {
        try {
            if (b == null) return;
            android.content.Context ctx = b.getContext();
            if (!sel) {
                b.setTextColor(Ui.adaptText(0xFF999999));
                b.setBackground(Ui.bg(0xFFF2F2F2, Ui.dp(ctx, 19)));
            } else {
                b.setTextColor(Ui.adaptText(0xFFFFFFFF));
                b.setBackground(Ui.bg(0xFF2F6BFF, Ui.dp(ctx, 19)));
            }
        } catch (Throwable e) {
        }
    }

public static final void styleTabs() {
        Pins.styleOne(Pins.tab0, Pins.tab == 0);
        Pins.styleOne(Pins.tab1, Pins.tab == 1);
    }

public static final void tabBar(android.content.Context ctx, android.widget.LinearLayout parent) {
        try {
            android.widget.LinearLayout bar = new android.widget.LinearLayout(ctx);
            bar.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            bar.setGravity(android.view.Gravity.CENTER);
            Pins.tab0 = Pins.tabBtn(ctx, "应用", 0);
            Pins.tab1 = Pins.tabBtn(ctx, "功能", 1);
            android.widget.LinearLayout.LayoutParams lp0 = new android.widget.LinearLayout.LayoutParams(0, Ui.dp(ctx, 38), 1);
            lp0.rightMargin = Ui.dp(ctx, 6);
            bar.addView(Pins.tab0, lp0);
            android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(0, Ui.dp(ctx, 38), 1);
            lp1.leftMargin = Ui.dp(ctx, 6);
            bar.addView(Pins.tab1, lp1);
            bar.setPadding(Ui.dp(ctx, 20), Ui.dp(ctx, 8), Ui.dp(ctx, 20), Ui.dp(ctx, 8));
            parent.addView(bar);
            Pins.styleTabs();
        } catch (Throwable e) {
        }
    }

public static final String label(android.content.Context ctx, String pkg) {
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            android.content.pm.ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(ai).toString();
        } catch (Throwable e) {
            return pkg;
        }
    }

public static final String[] clones(android.content.Context ctx) {
        // 仅访问 files 目录，返回值不用
        try { ctx.getFilesDir(); } catch (Throwable _sp) {}
        try {
            String s = Cfg.getStrFresh("clones", "");
            if ((s == null) || (s.length() == 0)) {
                s = Cfg.ggetC(ctx, "clones");
            }
            if ((s == null) || (s.length() <= 0)) return new String[0];
            return s.split("\n", -1);
        } catch (Throwable e) {
            return new String[0];
        }
    }

public static final String[] apps(android.content.Context ctx) {
        String[] _c = appsC;
        if (_c != null && (appsE - android.os.SystemClock.uptimeMillis()) >= 0) return _c;
        try {
            java.util.ArrayList<AppList.E> all = AppList.all(ctx);
            String[] out = new String[all.size()];
            int i = 0;
            int _ael = all.size();
            while (i < _ael) {
                java.lang.Object pkgSlash = all.get(i);
                AppList.E it = (AppList.E) pkgSlash;
                out[i] = it.label + "\u0001" + it.tag();
                i++;
            }
            appsC = out;
            appsE = android.os.SystemClock.uptimeMillis() + 30000;
            return out;
        } catch (Throwable e) {
            SLog.e("Pins: apps 失败", e);
            return new String[0];
        }
    }

    public static final class Companion {
        private Companion() {}

        public final String[] apps(Context context) {
            return Pins.apps(context);
        }

        public final void build() {
            Pins.build();
        }

        public final void buildDesk() {
            Pins.buildDesk();
        }

        public final void buildTab() {
            Pins.buildTab();
        }

        public final ArrayList<?> cap5(ArrayList<?> ids, int n) {
            return Pins.cap5(ids, n);
        }

        public final String[] clones(Context context) {
            return Pins.clones(context);
        }

        public final ArrayList<String> computeOrder(String fromPin, String toPin) {
            return Pins.computeOrder(fromPin, toPin);
        }

        public final String del(String cur, String pin) {
            return Pins.del(cur, pin);
        }

        public final View hit(MotionEvent event) {
            return Pins.hit(event);
        }

        public final String join(ArrayList<?> xs) {
            return Pins.join(xs);
        }

        public final String label(Context context, String pkg) {
            return Pins.label(context, pkg);
        }

        public final ArrayList<String> list() {
            return Pins.list();
        }

        public final ArrayList<?> listDesk() {
            return Pins.listDesk();
        }

        public final LinearLayout navRow(Context context, String title, String sub) {
            return Pins.navRow(context, title, sub);
        }

        public final ArrayList<String> parse(String s) {
            return Pins.parse(s);
        }

        public final String pkg(String pin) {
            return Pins.pkg(pin);
        }

        public final ArrayList<String> recents(Context context) {
            return Pins.recents(context);
        }

        public final void reorder(String fromPin, String toPin) {
            Pins.reorder(fromPin, toPin);
        }

        public final void save(String csv) {
            Pins.save(csv);
        }

        public final void saveDesk(String csv) {
            Pins.saveDesk(csv);
        }

        public final void saveOrderNoBuild(String fromPin, String toPin) {
            Pins.saveOrderNoBuild(fromPin, toPin);
        }

        public final void styleOne(TextView view, boolean sel) {
            Pins.styleOne(view, sel);
        }

        public final void styleTabs() {
            Pins.styleTabs();
        }

        public final ArrayList<String> swapOrder(String fromPin, String toPin) {
            return Pins.swapOrder(fromPin, toPin);
        }

        public final void tabBar(Context context, LinearLayout parent) {
            Pins.tabBar(context, parent);
        }

        public final TextView tabBtn(Context context, String label, int idx) {
            return Pins.tabBtn(context, label, idx);
        }

        public final String withAdd(String cur, String pin) {
            return Pins.withAdd(cur, pin);
        }
    }
}
