package com.calrira.wiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** 支付码捷径：注册表、图标与前台检测。 */
public final class Pay {
    public static final Pay INSTANCE = new Pay();

    private Pay() {}

    private static final String PKG_WX = "com.tencent.mm";
    private static final String PKG_ALI = "com.eg.android.AlipayGphone";

    /** 主空间 别名。 */
    private static final String[] MAIN = {"wechat_paycode", "wechat_scan", "alipay_paycode", "alipay_scan"};

    /** 捷径槽上限。 */
    private static final int MAX_SLOTS = 4;

    /** 目标激活后的有效期。 */
    private static final long TTL_MS = 300000L;
    /** 激活后这段时间内不接管激活前所在的任务。 */
    private static final long SKIP_OLD_TASK_MS = 5000L;

    /** 从 别名 取 空间：0=主、>0=分身。 */
    public static int uidOf(String a) {
        if (a != null) {
            int i = StringsKt.indexOf(a, '@', 0, false);
            String tail = i == -1 ? "" : a.substring(i + 1, a.length());
            Integer u = StringsKt.toIntOrNull(tail);
            if (u != null) return u;
        }
        return 0;
    }

    /** 去掉空间后缀 —— 主空间 别名。 */
    public static String baseOf(String a) {
        return a == null ? null : StringsKt.substringBefore(a, '@', a);
    }

    /** 分身 别名：base@uid。 */
    public static String aliasOf(String base, int u) {
        return u > 0 ? base + "@" + u : base;
    }

    /** 配置键：主空间 无后缀，分身加后缀。 */
    public static String cfgKey(String base, int u) {
        return u > 0 ? "calrira_pay_" + base + "@" + u : "calrira_pay_".concat(base);
    }

    /** 某应用的 码/扫 两个 别名。 */
    private String[] chain(String app, int u) {
        return new String[]{aliasOf(app + "_paycode", u), aliasOf(app + "_scan", u)};
    }

    /** 已启用的 别名：主空间在前，随后是各分身。 */
    public static ArrayList<String> enabledAll() {
        ArrayList<String> out = new ArrayList<>();
        if (Cfg.payOn()) {
            if (Cfg.payWechatPaycode()) out.add("wechat_paycode");
            if (Cfg.payWechatScan()) out.add("wechat_scan");
            if (Cfg.payAlipayPaycode()) out.add("alipay_paycode");
            if (Cfg.payAlipayScan()) out.add("alipay_scan");
            for (int u : cloneUsers(PKG_WX))
                for (String s : ACTIONS) {
                    String a = aliasOf("wechat_" + s, u);
                    if (isEnabled(a)) out.add(a);
                }
            for (int u : cloneUsers(PKG_ALI))
                for (String s : ACTIONS) {
                    String a = aliasOf("alipay_" + s, u);
                    if (isEnabled(a)) out.add(a);
                }
        }
        return out;
    }

    public static int enabledCount() {
        return enabledAll().size();
    }

    public static int limit() {
        return MAX_SLOTS;
    }

    /** 已启用的 别名，最多 {@link #MAX_SLOTS} 个。 */
    public static String[] tags() {
        ArrayList<String> all = enabledAll();
        if (all.size() > MAX_SLOTS) return all.subList(0, MAX_SLOTS).toArray(new String[0]);
        return all.toArray(new String[0]);
    }

    private static final String[] ACTIONS = {"paycode", "scan"};

    /** 目标每次切换时自增。 */
    private static volatile int gen;

    public static int gen() {
        return gen;
    }

    public static boolean isClone(String a) {
        return uidOf(a) > 0;
    }

    private static final HashMap<String, Integer[]> cloneCache = new HashMap<>();
    private static final HashMap<String, Long> cloneAt = new HashMap<>();
    // 图标 缓存：按 别名@尺寸 为键。
    private static final HashMap<String, Drawable> iconCache = new HashMap<>();
    private static final HashMap<String, Long> iconAt = new HashMap<>();
    private static final long CLONE_TTL_MS = 10_000L;
    private static volatile long detectAt;
    private static volatile int detectTask;
    private static final long DETECT_TTL_MS = 300L;
    private static volatile String targetPkg, currentAlias;
    private static volatile int targetTask;   // 0 = 尚未绑定任务，由 modeFor 绑定第一个匹配的任务
    private static volatile int excludeTask;  // 激活时所在的任务，短时间内不绑定
    private static volatile long activatedAt;
    private static volatile boolean auto;     // 目标由前台检测得出，而非手动激活
    private static volatile long autoUntil;
    private static volatile String pendingAlias;  // 手动激活后等待前台出现的 别名
    private static volatile long pendingUntil;

    /** 分身 uid 列表（带缓存）。 */
    public static Integer[] cloneUsers(String pkg) {
        long now = SystemClock.uptimeMillis();
        Long at = cloneAt.get(pkg);
        if (now - (at != null ? at : 0L) < CLONE_TTL_MS) {
            Integer[] cached = cloneCache.get(pkg);
            if (cached != null) return cached;
        }
        Integer[] users = INSTANCE.cloneUsersFromList(pkg);
        SLog.i("Pay: cloneUsers pkg=" + pkg + " -> " + ArraysKt.joinToString(users, ", ", "", "", -1, "...", null));
        cloneCache.put(pkg, users);
        cloneAt.put(pkg, now);
        return users;
    }

    /** 从系统 clones 列表中读出该包的分身 uid，去重并排序。 */
    private Integer[] cloneUsersFromList(String pkg) {
        Object o;
        try {
            o = Cfg.ggetC(Cfg.sysContext(), "clones");
        } catch (Throwable t) {
            o = ResultKt.createFailure(t);
        }
        String raw = (String) (o instanceof Result.Failure ? null : o);
        if (raw == null) raw = "";
        if (raw.length() == 0) return new Integer[0];
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        for (String line : (List<String>) StringsKt.split(raw, new char[]{}, false, 0)) {
            if (StringsKt.isBlank(line)) continue;
            List<String> parts = (List<String>) StringsKt.split(line, new char[]{}, false, 0);
            if (parts.size() < 3) continue;
            String p = parts.get(0);
            if (StringsKt.contains(p, '\u0001', false)) p = StringsKt.substringAfter(p, '\u0001', p);
            if (Intrinsics.areEqual(StringsKt.trim(p).toString(), pkg)) {
                Integer u = StringsKt.toIntOrNull(StringsKt.trim(parts.get(parts.size() - 1)).toString());
                if (u != null && u > 0) set.add(u);
            }
        }
        Integer[] out = set.toArray(new Integer[0]);
        if (out.length > 1) Arrays.sort(out);
        return out;
    }

    /** 圆形图标 + 右下角分身角标。 */
    private Drawable composeBadged(Context context, Drawable icon, int size, int uid) {
        try {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(size, size, config);
            Canvas canvas = new Canvas(bitmap);
            Sug.Companion sug = Sug.Companion;
            Bitmap round = sug.circleFitIcon(icon, size);
            if (round != null) {
                canvas.drawBitmap(round, 0.0F, 0.0F, null);
            } else {
                icon.setBounds(0, 0, size, size);
                icon.draw(canvas);
            }
            Drawable badge = sug.nativeCloneBadge(uid);
            if (badge != null) {
                float f = size;
                int badgeSize = Math.max(8, (int) (0.4F * f));
                int margin = Math.max(1, (int) (f * 0.03F));
                Bitmap badgeBitmap = Bitmap.createBitmap(badgeSize, badgeSize, config);
                Canvas badgeCanvas = new Canvas(badgeBitmap);
                badge.setBounds(0, 0, badgeSize, badgeSize);
                badge.draw(badgeCanvas);
                float pos = size - badgeSize - margin;
                canvas.drawBitmap(badgeBitmap, pos, pos, null);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Throwable t) {
            SLog.e("", t);
            return null;
        }
    }

    public static Drawable icon(Context context, String a, int size) {
        if (context == null || a == null) return null;
        if (size <= 0) size = (int) (96.0F * context.getResources().getDisplayMetrics().density);
        String key = a + "@" + size;
        long now = SystemClock.uptimeMillis();
        Long at = iconAt.get(key);
        if (now - (at != null ? at : 0L) < 30000L) {
            Drawable cached = iconCache.get(key);
            if (cached != null) return cached;
        }
        String base = baseOf(a);
        if (base == null) return null;
        Drawable d = Tools.drawable(context, "tool#".concat(base));
        if (d == null) return null;
        int uid = uidOf(a);
        if (uid <= 0) {
            Bitmap bitmap = Sug.Companion.circleFitIcon(d, size);
            if (bitmap != null) d = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            d = INSTANCE.composeBadged(context, d, size, uid);
        }
        if (d != null) {
            if (iconCache.size() > 64) {
                iconCache.clear();
                iconAt.clear();
            }
            iconCache.put(key, d);
            iconAt.put(key, now);
        }
        return d;
    }

    /** 手动激活某个 别名，记下目标包名。 */
    public static void activate(String alias) {
        String pkg = pkgFor(alias);
        if (pkg == null) return;
        int curTask = 0;
        try {
            Object task = CapR.task(Hooks.sCaption);
            curTask = Win.Companion.taskId(task);
        } catch (Throwable ignored) {}
        boolean sameTask = targetTask != 0 && targetTask == curTask;
        targetPkg = pkg;
        targetTask = 0;
        excludeTask = sameTask ? 0 : curTask;
        activatedAt = System.currentTimeMillis();
        currentAlias = alias;
        auto = false;
        gen++;
        pendingAlias = alias;
        pendingUntil = activatedAt + 3000L;
    }

    public static String current() {
        return currentAlias;
    }

    public static boolean isCurrent(String a) {
        return a != null && a.equals(currentAlias);
    }

    /** 由前台 Activity 类名识别 别名。 */
    private String aliasOf(String pkg, String cls) {
        if (pkg == null || cls == null) return null;
        String c = cls.toLowerCase(Locale.ROOT);
        if (PKG_WX.equals(pkg)) {
            if (StringsKt.contains(c, "basescan", false) || StringsKt.contains(c, "scanner", false)) return "wechat_scan";
            if (StringsKt.contains(c, "offline", false) || StringsKt.contains(c, "paycode", false)) return "wechat_paycode";
        } else if (PKG_ALI.equals(pkg)) {
            if (StringsKt.contains(c, "onsitepay", false) || StringsKt.contains(c, "payee", false) || StringsKt.contains(c, "barcode", false))
                return "alipay_paycode";
            if (StringsKt.contains(c, "scan", false)) return "alipay_scan";
        }
        return null;
    }

    /** 按前台任务更新目标。 */
    private boolean detect(Object task) {
        Win.Companion win = Win.Companion;
        String pkg = win.taskPkg(task);
        String top = win.taskTopClass(task);
        String alias = aliasOf(pkg, top);
        int taskId = win.taskId(task);
        String pending = pendingAlias;
        if (pending != null) {
            if (System.currentTimeMillis() < pendingUntil) {
                if (alias == null || !alias.equals(pending)) return true;
                pendingAlias = null;
            } else {
                pendingAlias = null;
            }
        }
        if (alias != null) {
            if (!Intrinsics.areEqual(pkg, targetPkg) || targetTask != taskId || !alias.equals(currentAlias)) {
                targetPkg = pkg;
                targetTask = taskId;
                currentAlias = alias;
                activatedAt = System.currentTimeMillis();
                auto = true;
                autoUntil = activatedAt + 30000L;
                gen++;
                SLog.i("Pay: detect " + pkg + " " + top + " -> " + alias);
            }
            autoUntil = System.currentTimeMillis() + 30000L;
            return true;
        }
        if (auto && targetTask == taskId) {
            if (System.currentTimeMillis() < autoUntil) return false;
            targetPkg = null;
            targetTask = 0;
            currentAlias = null;
            auto = false;
        }
        return false;
    }

    public static boolean mode(Object task) {
        if (task == null) return false;
        int taskId = Win.Companion.taskId(task);
        long now = System.currentTimeMillis();
        if (taskId != detectTask || now - detectAt > DETECT_TTL_MS) {
            detectTask = taskId;
            detectAt = now;
            INSTANCE.detect(task);
        }
        return modeFor(task);
    }

    /** 该任务是否为当前目标；首次匹配时绑定任务。 */
    public static boolean modeFor(Object task) {
        String pkg = targetPkg;
        if (pkg == null || task == null) return false;
        if (System.currentTimeMillis() - activatedAt > TTL_MS) return false;
        Win.Companion win = Win.Companion;
        if (!pkg.equals(win.taskPkg(task))) return false;
        int taskId = win.taskId(task);
        if (taskId <= 0) return false;
        int bound = targetTask;
        if (bound != 0) return bound == taskId;
        if (taskId == excludeTask && System.currentTimeMillis() - activatedAt < SKIP_OLD_TASK_MS) return false;
        targetTask = taskId;
        return true;
    }

    /** 别名 对应的包名。 */
    public static String pkgFor(String a) {
        String base = baseOf(a);
        if (base == null) return null;
        if (base.startsWith("wechat_")) return PKG_WX;
        if (base.startsWith("alipay_")) return PKG_ALI;
        return null;
    }

    /** 两个 别名 是否属同一应用。 */
    public static boolean sameApp(String a, String b) {
        String p1 = pkgFor(a), p2 = pkgFor(b);
        return p1 != null && p1.equals(p2);
    }

    /** 直接打开 码/扫 页面的 intent。 */
    public static Intent intentFor(String a) {
        String b = baseOf(a);
        if (b == null) return null;
        if ("wechat_paycode".equals(b))
            return new Intent().setClassName(PKG_WX, "com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI");
        if ("wechat_scan".equals(b))
            return new Intent().setClassName(PKG_WX, "com.tencent.mm.plugin.scanner.ui.BaseScanUI");
        if ("alipay_paycode".equals(b))
            return new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000056&chInfo=ch_oppoSide"))
                    .setPackage(PKG_ALI);
        if ("alipay_scan".equals(b))
            return new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=10000007&chInfo=ch_oppoSide"))
                    .setPackage(PKG_ALI);
        return null;
    }

    public static boolean isEnabled(String a) {
        String base = baseOf(a);
        if (base == null) return false;
        int uid = uidOf(a);
        if (uid == 0) {
            switch (base) {
                case "alipay_paycode": return Cfg.payAlipayPaycode();
                case "alipay_scan": return Cfg.payAlipayScan();
                case "wechat_paycode": return Cfg.payWechatPaycode();
                case "wechat_scan": return Cfg.payWechatScan();
                default: break;
            }
            return false;
        }
        return Cfg.getInt(cfgKey(base, uid), 0) == 1;
    }

    public static void setEnabled(String a, boolean on) {
        String base = baseOf(a);
        if (base == null) return;
        int uid = uidOf(a);
        if (uid != 0) {
            Cfg.save(cfgKey(base, uid), on);
            return;
        }
        switch (base) {
            case "alipay_paycode": Cfg.save("calrira_pay_alipay_paycode", on); return;
            case "alipay_scan": Cfg.save("calrira_pay_alipay_scan", on); return;
            case "wechat_paycode": Cfg.save("calrira_pay_wechat_paycode", on); return;
            case "wechat_scan": Cfg.save("calrira_pay_wechat_scan", on); return;
            default: break;
        }
    }

    public static boolean isAlias(String a) {
        String b = baseOf(a);
        if (b == null) return false;
        for (String m : MAIN)
            if (Intrinsics.areEqual(m, b))
                return true;
        return false;
    }

    public static String label(String a) {
        String base = baseOf(a);
        if (base == null) return "";
        switch (base) {
            case "wechat_paycode": return "";
            case "wechat_scan": return "";
            case "alipay_paycode": return "";
            default: return "支付宝扫一扫";
        }
    }

    public static String shortLabel(String a) {
        String base = baseOf(a);
        if (base == null) return "";
        if (base.endsWith("_paycode")) return "";
        return "";
    }

    /** 注册表：{附注, 码/扫 别名, 0=微信 1=支付宝}，主空间在前，分身随后。 */
    public static ArrayList<Object[]> groups() {
        Integer wechat = 0;
        Integer alipay = 1;
        ArrayList<Object[]> g = new ArrayList<>();
        g.add(new Object[]{"", INSTANCE.chain("wechat", 0), wechat});
        for (int u : cloneUsers(PKG_WX))
            g.add(new Object[]{"" + u + "", INSTANCE.chain("wechat", u), wechat});
        g.add(new Object[]{"", INSTANCE.chain("alipay", 0), alipay});
        for (int u : cloneUsers(PKG_ALI))
            g.add(new Object[]{"" + u + "", INSTANCE.chain("alipay", u), alipay});
        return g;
    }
}
