package com.calrira.wiz;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 最近联系人 —— 从微信/QQ 的通知里解析出联系人：名字 + 启动 intent + 通知里的真实头像 Icon，
 * 画成圆头像并缓存 PNG。
 *
 *      概述：最近联系人收集（来自通知，最新优先，每个应用最多 MAX_PER_PKG 个）
 */
public final class NotifContacts {

    private NotifContacts() {}

    // 收集联系人的应用
    public static final String[] PKGS = {"com.tencent.mm", "com.tencent.mobileqq", "com.tencent.tim"};
    // 每个应用保留几个最近会话
    public static final int MAX_PER_PKG = 5;
    // 头像画布尺寸（dp），按设备密度换算成像素
    public static final int AVATAR_DP = 52;
    // 超过这么久的联系人不再显示（毫秒）
    public static final long TTL_MS = 7L * 24 * 3600 * 1000;
    // 持久化目录
    public static final String DIR = "/data/system/calrira_contacts";
    public static final String LIST = DIR + "/list.tsv";

    /** 一条“最近联系人”记录（内存 + 可选头像缓存） */
    public static final class Rec {
        public final int user;
        public final String pkg;
        public final String chat;          // 微信=Chat_User(wxid)；QQ=peerUin+chatType；缺省=标签
        public String name;
        public PendingIntent pi;           // 点击打开会话
        public String intentUri;           // PendingIntent 解析 + 缺省拼装的通用 Intent
        public long at;
        public Bitmap avatar;              // 圆形头像
        public boolean placeholder;

        public Rec(int user, String pkg, String chat, String name, PendingIntent pi, long ts) {
            this(user, Objects.requireNonNull(pkg), Objects.requireNonNull(chat), Objects.requireNonNull(name), pi, ts, null, false, null);
        }

        public Rec(int user, String pkg, String chat, String name,
                   PendingIntent pi, long ts, Bitmap avatar, boolean placeholder, String intentUri) {
            this.user = user;
            this.pkg = pkg;
            this.chat = chat;
            this.name = name;
            this.pi = pi;
            at = ts;
            this.avatar = avatar;
            this.placeholder = placeholder;
            this.intentUri = intentUri;
        }
    }

    private static final LinkedHashMap<String, Rec> RECS = new LinkedHashMap<>();
    /**
     * 通知变更回调（在主线程触发）。
     * @Nullable
     */
    public static Runnable listener;

    private static final Handler UI = new Handler(Looper.getMainLooper());
    // 单线程：读通知的真实头像 + 写磁盘
    private static final ExecutorService EX =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "CalriraContacts");
                t.setDaemon(true);
                return t;
            });

    public static boolean loaded, seeded;
    private static final Runnable SAVE = NotifContacts::saveLater;

    /** 对每条发布的通知调用 */
    public static void onNotify(String pkg, Notification n, int user) {
        if (pkg == null || n == null || !wanted(pkg)) return;
        try {
            Bundle ex = n.extras;
            String title = charSeq(ex, Notification.EXTRA_TITLE);
            if (title == null || title.isEmpty()) return;
            PendingIntent pi = n.contentIntent;
            if (pi == null) return;
            // 过滤：把通知的点击 intent 当场解析出来看——纯主启动器 / 小程序推送 直接丢弃，不入最近联系人
            Intent piIntent = intentOf(pi);
            if (isLauncherOnlyIntent(piIntent)) {
                SLog.r("CalriraContacts", "跳过无会话信息的通知 " + title, 2000L);
                return;
            }
            // 过滤：小程序推送（third.push action）不入最近联系人
            if (isMiniProgramPush(piIntent)) {
                SLog.r("CalriraContacts", "跳过小程序推送 " + title, 2000L);
                return;
            }
            String chat = chatOf(pkg, piIntent, title); // 微信=Chat_User(wxid)；QQ=peerUin+类型；缺省=标签
            // 过滤：点击指向小程序/网页的不入最近联系人
            if (isNonChatUri(chat)) {
                SLog.r("CalriraContacts", "跳过小程序/网页通知 " + title, 2000L);
                return;
            }
            String uri = uriOf(piIntent);
            if (uri == null) uri = defaultIntentUri(pkg, chat); // PendingIntent 解析不出可启动 intent 就拼个通用的 startActivity Intent
            final String intentUri = uri;
            String key = keyOf(user, pkg, chat);
            long now = System.currentTimeMillis();

            boolean needIcon;
            synchronized (RECS) {
                cleanupLocked(now); // 清理

                // 精确 key 没命中：回落按名匹配已有记录
                if (!RECS.containsKey(key)) {
                    String nname = normName(nice(title));
                    if (nname != null) {
                        for (Map.Entry<String, Rec> e : RECS.entrySet()) {
                            Rec r = e.getValue();
                            if (r.user != user || !pkg.equals(r.pkg)) continue;
                            if (nname.equals(normName(r.name))) {
                                key = e.getKey();
                                break;
                            }
                        }
                    }
                }

                Rec r = RECS.remove(key);
                if (r == null) {
                    r = new Rec(user, pkg, Objects.requireNonNull(chat), nice(title), pi, now);
                    needIcon = true;
                } else {
                    r.name = nice(title);
                    r.pi = pi; // 用最新的点击 intent
                    r.at = now;
                    needIcon = r.avatar == null || r.placeholder; // 已有真头像就别再折腾
                }
                r.intentUri = intentUri; // 最新的可启动 intent
                RECS.put(key, r); // 挪到末尾 = 最新
                trimLocked(pkg, user);
            }
            postSave();
            if (!needIcon) {
                postRefresh();
                return;
            }

            // 取通知里的真实头像，异步画成圆头像缓存
            Icon ic = iconOf(pkg, n);
            SLog.i("CalriraContacts: new u=" + user + " " + pkg + " " + title + " icon=" + (ic != null) + " type=" + (ic != null ? ic.getType() : -1));
            final int dp = dp(AVATAR_DP);
            final String recKey = key;
            EX.execute(() -> {
                Bitmap real = (ic != null) ? INSTANCE.loadRealAvatar(ic, dp) : null;
                Bitmap av = (real != null) ? real : placeholder(dp);
                // ic==null（通知根本没给图标）≠ 解析失败：只有解析失败才记日志
                if (real == null && ic != null) {
                    SLog.r("CalriraContacts", "头像解析失败 " + title, 2000L);
                }
                synchronized (RECS) {
                    Rec rr = RECS.get(recKey);
                    if (rr == null) return;                       // 已被清理
                    if (real == null && rr.avatar != null && !rr.placeholder)
                        return; // 已有真头像，别被占位图覆盖
                    rr.avatar = av;
                    rr.placeholder = (real == null);
                }
                postSave();
                postRefresh();
            });
        } catch (Throwable t) {
            SLog.r("CalriraContacts", "onNotify fail " + t.getClass().getSimpleName(), 2000L);
        }
    }

    /** 只导入一次：用户 0 的系统里已发布的通知 */
    public static void seedActive(Object nms) {
        if (!seeded && nms != null) {
            seeded = true;
            seedUser(nms, 0);
        }
    }

    /**
     * 导入所有用户在系统里已发布的通知。
     */
    public static void seedAllUsers() {
        Object s = nmsService();
        if (s == null) return;

        LinkedHashSet<Integer> users = new LinkedHashSet<>();
        users.add(0);
        try {
            Context ctx = Cfg.sysContext();
            Object um = (ctx != null) ? ctx.getSystemService("user") : null;
            Object list = (um != null) ? Rt.callNoArgQ(um, "getUserList") : null;
            if (list instanceof Iterable) {
                for (Object u : (Iterable<?>) list) {
                    Object id = (u == null) ? null : Rt.get(u, "id");
                    if (id instanceof Number) users.add(((Number) id).intValue());
                }
            }
        } catch (Throwable ignored) {
        }

        for (int user : users) seedUser(s, user);
        seeded = true;
    }

    private static void seedUser(Object s, int user) {
        // 逐个包导入活跃通知
        for (String pkg : PKGS) {
            try {
                Object rv = Rt.callLoose(s, "getAppActiveNotifications", new Object[]{pkg, user});
                Object list = (rv == null) ? null : Rt.callNoArgQ(rv, "getList");
                if (!(list instanceof Iterable)) continue;
                int n = 0;
                for (Object arn : (Iterable<?>) list) {
                    Object ni = Rt.callNoArgQ(arn, "getNotification");
                    if (ni instanceof Notification) {
                        onNotify(pkg, (Notification) ni, user);
                        n++;
                    }
                }
                // 有导入才记日志
                if (n > 0) SLog.i("CalriraContacts: seedActive " + pkg + " u=" + user + " n=" + n);
            } catch (Throwable t) {
                // 访问失败：限频记录
                SLog.r("CalriraContacts", "seed " + pkg + " u=" + user + " " + t.getClass().getSimpleName(), 5000L);
            }
        }
    }

    private static boolean wanted(String pkg) {
        for (String p : PKGS) if (p.equals(pkg)) return true;
        return false;
    }

    /** 取指定包、最近 limit 个联系人（最新优先） */
    public static List<Rec> recent(String pkg, int user, int limit) {

        ArrayList<Rec> out = new ArrayList<>();
        synchronized (RECS) {
            cleanupLocked(System.currentTimeMillis());
            for (Rec r : RECS.values())
                if (r.user == user && pkg.equals(r.pkg)) out.add(r);
        }
        out.sort((a, b) -> Long.valueOf(b.at).compareTo(a.at));
        int c = Math.min(limit, out.size());
        return new ArrayList<>(out.subList(0, c));
    }

    /** 注册变更回调（主线程触发）；传 null 取消 */
    public static void setListener(Runnable l) {
        listener = l;
    }

    /**
     * 联系人名单/状态的“签名”——名单或头像变了就会变。
     */
    public static String signature(String pkg, int user, int limit) {
        StringBuilder sb = new StringBuilder();
        for (Rec r : recent(pkg, user, limit)) {
            Bitmap a = r.avatar;
            sb.append(r.user)
                    .append('\u0001')
                    .append(r.chat)
                    .append('\u0001')
                    .append(r.name)
                    .append('\u0001')
                    .append(a == null ? 0 : System.identityHashCode(a))
                    .append('\u0001')
                    .append(r.placeholder ? 1 : 0)
                    .append('\n');
        }
        return sb.toString();
    }

    // ---------- helpers ----------

    private static int dp(int d) {
        try {
            Context c = Cfg.sysContext();
            assert c != null;
            return Math.max(1, Math.round(d * c.getResources().getDisplayMetrics().density));
        } catch (Throwable t) {
            return d * 3;
        }
    }

    /** 通知的真实头像 Icon：getLargeIcon → extras[LARGE_ICON] → 反射 largeIcon 字段 → 消息发送者 */
    private static Icon iconOf(String pkg, Notification n) {
        try {
            Icon largeIcon = n.getLargeIcon();
            Bundle ex = n.extras;
            Object bmObj = (ex == null) ? null : ex.get(Notification.EXTRA_LARGE_ICON);
            Object smallIcon = Rt.get(n, "largeIcon");
            if (largeIcon == null && bmObj instanceof Icon) largeIcon = (Icon) bmObj;
            if (largeIcon == null && bmObj instanceof Bitmap)
                largeIcon = Icon.createWithBitmap((Bitmap) bmObj);
            if (largeIcon == null && smallIcon instanceof Bitmap)
                largeIcon = Icon.createWithBitmap((Bitmap) smallIcon);

            Parcelable[] msgsArr = (ex == null) ? null : ex.getParcelableArray(Notification.EXTRA_MESSAGES);
            Icon sender = null;
            if (msgsArr != null && msgsArr.length != 0) {
                java.util.List<Notification.MessagingStyle.Message> msgs =
                        Notification.MessagingStyle.Message.getMessagesFromBundleArray(msgsArr);
                Notification.MessagingStyle.Message last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
                Person p = (last != null) ? last.getSenderPerson() : null;
                if (p != null) sender = p.getIcon();
            }

            if (pkg.equals("com.tencent.mm")) {
                SLog.r("CalriraContacts", "mm large=" + (largeIcon != null) + " msgs=" + (msgsArr != null ? msgsArr.length : -1)
                        + " sender=" + (sender != null) + " raw=" + (bmObj != null ? bmObj.getClass().getSimpleName() : "null")
                        + " field=" + (smallIcon != null ? smallIcon.getClass().getSimpleName() : "null")
                        + " keys=" + (ex != null ? String.valueOf(ex.keySet()) : "null"), 1000L);
            }
            return (largeIcon != null) ? largeIcon : sender;
        } catch (Throwable t) {
            // 头像抓取异常在微信上别静默（排错用，限频）
            if (pkg.equals("com.tencent.mm"))
                SLog.r("CalriraContacts", "iconOf mm " + t.getClass().getSimpleName(), 1000L);
            return null;
        }
    }

    /** PendingIntent 内 intent */
    private static Intent intentOf(PendingIntent pi) {

        // 临时清掉调用方身份再读 PendingIntent 的内部 intent
        long id = Binder.clearCallingIdentity();
        try {
            return FrameworkExt.pendingIntentGetIntent(pi);
        } catch (Throwable t) {
            return null;
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    /** Intent → Intent URI 字符串 */
    private static String uriOf(Intent i) {
        if (i == null) return null;
        try {
            return i.toUri(Intent.URI_INTENT_SCHEME);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 判断 intent 是否为“主启动器”类点击（ACTION_MAIN + CATEGORY_LAUNCHER、且无任何 extras）。这类点击只是开主界面，无会话信息，归为非聊天跳过。
     */
    private static boolean isLauncherOnlyIntent(Intent i) {
        if (i == null) return false;
        try {
            if (!Intent.ACTION_MAIN.equals(i.getAction())) return false;
            Set<String> cats = i.getCategories();
            if (cats == null || !cats.contains(Intent.CATEGORY_LAUNCHER)) return false;
            Bundle ex = i.getExtras();
            return ex == null || ex.size() == 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 判断是否“小程序推送”类点击（action 含 third.push，且 action_param 不含 fromuin）。小程序消息不应进最近联系人。
     */
    private static boolean isMiniProgramPush(Intent i) {
        if (i == null) return false;
        try {
            String action = i.getAction();
            if (action == null || !action.contains("third.push")) return false;
            Bundle ex = i.getExtras();
            Object ap = (ex == null) ? null : ex.get("action_param");
            String s = (ap == null) ? "" : ap.toString();
            return !s.contains("fromuin"); // third.push 且无 fromuin → 小程序；有 fromuin → 放行
        } catch (Throwable t) {
            return false;
        }
    }

    /** 按包名拼一个通用的聊天页启动 Intent URI（PendingIntent 解析不出 intent 时的后备） */
    private static String defaultIntentUri(String pkg, String chat) {
        try {
            Intent i;
            if ("com.tencent.mm".equals(pkg))
                i = new Intent().setClassName(pkg, "com.tencent.mm.ui.chatting.variants.ChattingMainUI")
                        .putExtra("Chat_User", chat).putExtra("Main_User", chat)
                        .putExtra("talkerCount", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            else if ("com.tencent.tim".equals(pkg))
                i = new Intent().setClassName(pkg, "com.tencent.tim.ui.chatting.variants.ChattingMainUI")
                        .putExtra("Chat_User", chat).putExtra("Main_User", chat)
                        .putExtra("talkerCount", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            else if ("com.tencent.mobileqq".equals(pkg)) {
                int sep = chat.indexOf(':');
                long peer = 0;
                try {
                    peer = Long.parseLong(sep > 0 ? chat.substring(0, sep) : chat);
                } catch (Throwable ignore) {
                }
                int ct = 0;
                try {
                    if (sep > 0) ct = Integer.parseInt(chat.substring(sep + 1));
                } catch (Throwable ignore) {
                }
                i = new Intent("com.tencent.mobileqq.action.MAINACTIVITY").setClassName(pkg, "com.tencent.mobileqq.activity.SplashActivity")
                        .putExtra("key_peerUin", peer).putExtra("key_chat_type", ct)
                        .putExtra("open_chatfragment", true).putExtra("entrance", 6)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else return null;
            return i.toUri(Intent.URI_INTENT_SCHEME);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String chatOf(String pkg, Intent piIntent, String fallback) {
        try {
            if ("com.tencent.mm".equals(pkg)) {
                String c = (piIntent != null) ? piIntent.getStringExtra("Chat_User") : null;
                if (c != null && c.length() > 0) return c;
            } else {
                Bundle ex = (piIntent != null) ? piIntent.getExtras() : null;
                if (ex != null) {
                    Object p = ex.get("key_peerUin");
                    Object t = ex.get("key_chat_type");
                    if (p != null && p.toString().length() > 0)
                        return p + ":" + ((t != null) ? t.toString() : "0");
                }
            }
            String data = piIntent == null ? null : piIntent.getData() == null ? null : String.valueOf(piIntent.getData());
            if (data != null && data.length() > 0) return data;
        } catch (Throwable ignore) {
        }
        return fallback;
    }

    /** 是否“无聊天目标”的跳转（小程序/网页等 scheme） */
    private static boolean isNonChatUri(String s) {
        if (s == null) return false;
        String u = s.trim();
        return u.startsWith("mqqapi://")
                || u.startsWith("mqqopenapp://")
                || u.startsWith("weixin://")
                || u.startsWith("http://")
                || u.startsWith("https://");
    }

    /** Bundle 中的 CharSequence → String */
    private static String charSeq(Bundle b, String k) {
        if (b == null) return null;
        CharSequence cs = b.getCharSequence(k);
        return (cs == null) ? null : cs.toString();
    }

    /** TSV 字段清洗：替换制表符/换行，避免破坏行格式 */
    private static String nice(String s) {
        if (s == null) return "";
        return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * 会话名归一化：去掉开头的 [..] 前缀（最多 4 层）、半角/全角括号起的尾缀与首尾空白，用于合并通知不稳定时的重复会话
     */
    private static String normName(String name) {
        if (name == null) return null;
        String n = name.trim();
        for (int i = 0; i < 4 && n.startsWith("["); i++) {
            int j = n.indexOf(']');
            if (j <= 0) break;
            n = n.substring(j + 1).trim();
        }
        int k = n.indexOf('(');
        if (k > 0) n = n.substring(0, k).trim();
        k = n.indexOf('（');
        if (k > 0) n = n.substring(0, k).trim();
        return n.isEmpty() ? null : n;
    }

    /**
     * 通过 ServiceManager 取 notification 服务。
     */
    private static Object nmsService() {
        try {
            Object b = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class)
                    .invoke(null, "notification");
            return b;
        } catch (Throwable t) {
            SLog.r("CalriraContacts", "nms " + t.getClass().getSimpleName(), 5000L);
            return null;
        }
    }

    /** 记录的 key：user|pkg|chat */
    private static String keyOf(int user, String pkg, String chat) {
        return user + "|" + pkg + "|" + chat;
    }

    private static void cleanupLocked(long now) {
        Iterator<Map.Entry<String, Rec>> it = RECS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Rec> e = it.next();
            if (now - e.getValue().at > TTL_MS) it.remove();
        }
    }

    /** 同一会话名对应多条 key（通知不稳定的情形）时只保留最新，消除重复 */
    private static void dedupeByNameLocked() {
        HashMap<String, Rec> seen = new HashMap<>();
        for (Rec r : new ArrayList<>(RECS.values())) {
            String nn = normName(r.name);
            if (nn == null) continue;
            String sk = r.user + "|" + r.pkg + "|" + nn;
            Rec cur = seen.get(sk);
            if (cur == null || r.at > cur.at) seen.put(sk, r);
        }
        Iterator<Map.Entry<String, Rec>> it = RECS.entrySet().iterator();
        while (it.hasNext()) {
            Rec r = it.next().getValue();
            String nn = normName(r.name);
            if (nn == null) continue;
            if (seen.get(r.user + "|" + r.pkg + "|" + nn) != r) it.remove();
        }
    }

    private static void trimLocked(String pkg, int user) {
        int n = 0;
        for (Rec r : RECS.values()) if (r.user == user && pkg.equals(r.pkg)) n++;
        if (n <= MAX_PER_PKG) return;
        for (Iterator<String> it = RECS.keySet().iterator(); it.hasNext() && n > MAX_PER_PKG; ) {
            String k = it.next();
            Rec r = RECS.get(k);
            if (r != null && r.user == user && pkg.equals(r.pkg)) {
                it.remove();
                n--;
            }
        }
    }

    /** 画“无真头像”时的灰色人形占位 */
    private static Bitmap placeholder(int size) {
        try {
            Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFFD8D8D8);
            float r = size / 2f;
            c.drawCircle(r, r, r, p); // 灰底
            p.setColor(0xFFFFFFFF);
            c.drawCircle(r, size * 0.38f, size * 0.17f, p); // 人形：头
            c.drawCircle(r, size * 0.78f, size * 0.30f, p); //        + 肩
            return b;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 在主线程调用变更回调 */
    private static void postRefresh() {
        Runnable l = listener;
        if (l != null) UI.post(l);
    }

    /** 防抖：连发通知合并后一次写盘 */
    private static void postSave() {
        UI.removeCallbacks(SAVE);
        UI.postDelayed(SAVE, 800);
    }

    private static void saveLater() {
        EX.execute(NotifContacts::runSaveNow);
    }

    private static void runSaveNow() {
        INSTANCE.saveNow();
    }

    private final File avatarFile(int user, String pkg, String chat) {
        String id = Integer.toHexString((user + "|" + pkg + "|" + chat).hashCode());
        return new File(DIR, id + ".png");
    }

    private void saveNow() {
        try {
            File dir = new File(DIR);
            if (!dir.exists()) {
                if (!dir.mkdirs()) return;
                // 新建的目录没有旧数据：同时写标记文件
                try {
                    new File(DIR, ".iso2").createNewFile();
                } catch (Throwable ignore) {
                }
            }
            List<Rec> snap;
            synchronized (RECS) {
                snap = new ArrayList<>(RECS.values());
            }

            // 原子写列表：先写 .tmp 再 rename
            File tmp = new File(DIR, "list.tsv.tmp");
            try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"))) {
                for (Rec r : snap) {
                    w.write(Integer.toString(r.user));
                    w.write('\t');
                    w.write(r.pkg);
                    w.write('\t');
                    w.write(r.chat);
                    w.write('\t');
                    w.write(nice(r.name)); // TSV 字段，若有制表符则清洗
                    w.write('\t');
                    w.write(Long.toString(r.at));
                    w.write('\t');
                    w.write((r.intentUri != null) ? r.intentUri : ""); // 末列：intent URI
                    w.write('\n');
                    if (r.avatar != null && !r.placeholder) {
                        File af = avatarFile(r.user, r.pkg, r.chat);
                        if (!af.exists()) {
                            try (FileOutputStream fo = new FileOutputStream(af)) {
                                r.avatar.compress(Bitmap.CompressFormat.PNG, 100, fo);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            }
            File dst = new File(DIR, "list.tsv");
            if (!tmp.renameTo(dst)) {
                dst.delete();
                tmp.renameTo(dst);
            }
        } catch (Throwable t) {
            SLog.e("CalriraContacts: 保存失败", t);
        }
    }

    /** 从磁盘读回最近联系人（只读一次） */
    public static void load() {
        synchronized (RECS) {
            if (loaded) return;
            loaded = true;
            File dir = new File(DIR);
            File marker = new File(DIR, ".iso2");
            // 没有标记文件的旧数据：清掉头像和列表，只做一次
            if (dir.exists() && !marker.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().endsWith(".png") || "list.tsv".equals(f.getName())) f.delete();
                    }
                }
                try {
                    marker.createNewFile();
                } catch (Throwable ignore) {
                }
            }
            File list = new File(LIST);
            if (!list.exists()) return;
            long now = System.currentTimeMillis();
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"))) {
                String line;
                while ((line = rd.readLine()) != null) {
                    String[] cols = line.split("\t", -1);
                    if (cols.length < 5) continue;
                    int user;
                    long at;
                    try {
                        user = Integer.parseInt(cols[0]);
                        at = Long.parseLong(cols[4]);
                        if (now - at > TTL_MS) continue;
                    } catch (Throwable ignore) {
                        continue;
                    }
                    boolean hasUri = cols.length >= 6 && cols[5].length() > 0;
                    if (hasUri) {
                        try {
                            Intent i = Intent.parseUri(cols[5], Intent.URI_INTENT_SCHEME);
                            if (isLauncherOnlyIntent(i)) continue;
                            if (isMiniProgramPush(i)) continue;
                        } catch (Throwable ignore) {
                        }
                    }
                    if (isNonChatUri(cols[2])) continue;
                    Rec r = new Rec(user, cols[1], cols[2], cols[3], null, at);
                    r.intentUri = hasUri ? cols[5] : defaultIntentUri(cols[1], cols[2]);
                    r.avatar = INSTANCE.loadAvatarFile(user, cols[1], cols[2]);
                    r.placeholder = r.avatar == null;
                    RECS.put(keyOf(user, cols[1], cols[2]), r);
                }
            } catch (Throwable t) {
                SLog.e("CalriraContacts: 读取最近联系人失败", t);
            }
            dedupeByNameLocked();
        }
    }

    /** 从磁盘读回缓存的头像 */
    private Bitmap loadAvatarFile(int user, String pkg, String chat) {
        try {
            File f = avatarFile(user, pkg, chat);
            return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Icon → 圆形真实头像位图。 */
    private Bitmap loadRealAvatar(Icon icon, int size) {
        try {
            Context ctx = Cfg.sysContext();
            if (ctx == null) return null;
            Bitmap raw = null;
            int t = icon.getType();

            // 位图 / 自适应位图：直接取 / 绘制
            if (t == Icon.TYPE_BITMAP || t == Icon.TYPE_ADAPTIVE_BITMAP) {
                Object b = Rt.callNoArgQ(icon, "getBitmap");
                Bitmap bm = (b instanceof Bitmap) ? (Bitmap) b : null;
                if (bm != null) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bm, size, size, true);
                    return circle(scaled, size);
                }
            }
            if (t == Icon.TYPE_URI) { // 内容 URI
                try (InputStream is = ctx.getContentResolver().openInputStream(icon.getUri())) {
                    if (is != null) {
                        Bitmap raw2 = BitmapFactory.decodeStream(is);
                        if (raw2 != null) {
                            @SuppressWarnings("DataFlowIssue") Bitmap scaled2 = Bitmap.createScaledBitmap(raw2, size, size, true);
                            return circle(scaled2, size);
                        }
                    }
                }
            }
            // 包内资源
            if (t == Icon.TYPE_RESOURCE) {
                try {
                    Context pc = ctx.createPackageContext(icon.getResPackage(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    Drawable d = pc.getDrawable(icon.getResId());
                    if (d != null) {
                        Bitmap b2 = Sug.Companion.circleFitIcon(d, size);
                        if (b2 != null) return b2;
                    }
                } catch (Throwable ignore) {
                }
            }

            // Fallback: resolve the Drawable and rasterize it into a bitmap.
            Drawable d = icon.loadDrawable(ctx);
            if (d == null) return null;
            Bitmap bm = Sug.Companion.circleFitIcon(d, size);
            if (bm != null) return bm; // 先缩再裁圆
            raw = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            @SuppressWarnings("DataFlowIssue") Canvas c = new Canvas(raw);
            d.setBounds(0, 0, size, size);
            d.draw(c);
            return circle(raw, size);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 方形位图 → 抗锯齿圆形位图（透明角） */
    private Bitmap circle(@SuppressWarnings("DataFlowIssue") Bitmap src, int size) {
        try {
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader sh = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            float s = size / (float) Math.max(1, Math.max(src.getWidth(), src.getHeight()));
            m.setScale(s, s);
            sh.setLocalMatrix(m);
            p.setShader(sh);
            float r = size / 2f;
            c.drawCircle(r, r, r, p);
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    public static final NotifContacts INSTANCE = new NotifContacts();
}
