package com.calrira.wiz;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.CachedMeasure;
import unnamed.ListMappingKt;
import unnamed.ListOpsKt;
import unnamed.MapsKt;
import unnamed.StringsKt;

// 链接路由：域名→包名内置映射表
// 查找采用后缀匹配：host 等于键或以 "." + 键结尾即命中（如 a.b.example.com 命中 example.com）
public final class LinkMap {
    public static final LinkMap INSTANCE = new LinkMap();

    private LinkMap() {}

    private static final Map<String,String> HOST_APPS;

    static {
        // 电商
        CachedMeasure[] pairs = {
            // 闲鱼
            new CachedMeasure("2.taobao.com",     "com.taobao.idlefish"),
            new CachedMeasure("goofish.com",      "com.taobao.idlefish"),
            // 淘宝
            new CachedMeasure("taobao.com",       "com.taobao.taobao"),       // 淘宝
            new CachedMeasure("tmall.com",        "com.taobao.taobao"),       // 天猫
            new CachedMeasure("tmall.hk",         "com.taobao.taobao"),
            new CachedMeasure("taobao.hk",        "com.taobao.taobao"),
            new CachedMeasure("tb.cn",            "com.taobao.taobao"),
            new CachedMeasure("tn.cn",            "com.taobao.taobao"),
            new CachedMeasure("diantao.cn",       "com.taobao.taobao"),
            // 阿里采购
            new CachedMeasure("1688.com",         "com.alibaba.wireless"),    // 1688
            new CachedMeasure("ltao.com",         "com.alibaba.wireless"),
            // 京东
            new CachedMeasure("jd.com",           "com.jingdong.app.mall"),
            new CachedMeasure("jd.cn",            "com.jingdong.app.mall"),
            new CachedMeasure("3.cn",             "com.jingdong.app.mall"),
            // 拼多多
            new CachedMeasure("pinduoduo.com",    "com.xunmeng.pinduoduo"),
            new CachedMeasure("yangkeduo.com",    "com.xunmeng.pinduoduo"),
            new CachedMeasure("u7x.cn",           "com.xunmeng.pinduoduo"),
            new CachedMeasure("3p4.cn",           "com.xunmeng.pinduoduo"),
            new CachedMeasure("4a9.cn",           "com.xunmeng.pinduoduo"),
            new CachedMeasure("4pn.cn",           "com.xunmeng.pinduoduo"),
            new CachedMeasure("y4n.cn",           "com.xunmeng.pinduoduo"),
            new CachedMeasure("srgnmsrg.com",     "com.xunmeng.pinduoduo"),
            // ——视频——
            // B站
            new CachedMeasure("bilibili.com",     "tv.danmaku.bili"),
            new CachedMeasure("b23.tv",           "tv.danmaku.bili"),
            new CachedMeasure("bili22.cn",        "tv.danmaku.bili"),
            new CachedMeasure("bili23.cn",        "tv.danmaku.bili"),
            new CachedMeasure("bili33.cn",        "tv.danmaku.bili"),
            new CachedMeasure("bili2233.cn",      "tv.danmaku.bili"),
            new CachedMeasure("bilibili.cn",      "tv.danmaku.bili"),
            new CachedMeasure("bilibili.tv",      "tv.danmaku.bili"),
            new CachedMeasure("acg.tv",           "tv.danmaku.bili"),
            // 抖音
            new CachedMeasure("douyin.com",       "com.ss.android.ugc.aweme"),
            new CachedMeasure("iesdouyin.com",    "com.ss.android.ugc.aweme"),
            new CachedMeasure("activity-wbsj.com","com.ss.android.ugc.aweme"),
            // 小红书
            new CachedMeasure("xiaohongshu.com",  "com.xingin.xhs"),
            new CachedMeasure("xhslink.com",      "com.xingin.xhs"),
            new CachedMeasure("rednote.com",      "com.xingin.xhs"),
            new CachedMeasure("rnote.com",        "com.xingin.xhs"),
            // 微博
            new CachedMeasure("weibo.com",        "com.sina.weibo"),
            new CachedMeasure("weibo.cn",         "com.sina.weibo"),
            // 酷安
            new CachedMeasure("coolapk.com",      "com.coolapk.market"),
            // 美团
            new CachedMeasure("meituan.com",      "com.sankuai.meituan"),
            new CachedMeasure("dpurl.cn",         "com.sankuai.meituan"),
            new CachedMeasure("sankuai.com",      "com.sankuai.meituan"),
            new CachedMeasure("mobike.com",       "com.sankuai.meituan"),
            // 去哪儿
            new CachedMeasure("qunar.com",        "com.Qunar"),               // 去哪儿旅行
            new CachedMeasure("b17.cn",           "com.Qunar"),
            new CachedMeasure("qnr.io",           "com.Qunar"),
            new CachedMeasure("b9.cn",            "com.Qunar"),
            // 高德地图
            new CachedMeasure("amap.com",         "com.autonavi.minimap"),    // 高德
            new CachedMeasure("amap.onelink.me", "com.autonavi.minimap"),
            // 百度地图
            new CachedMeasure("map.baidu.com",    "com.baidu.BaiduMap"),      // 百度地图
            // ——工具——
            // 中国移动云盘
            new CachedMeasure("139.com",          "com.chinamobile.mcloud"),  // 中国移动云盘
            new CachedMeasure("10086.cn",         "com.chinamobile.mcloud"),
            // 中国联通
            new CachedMeasure("u.10010.cn",       "com.sinovatech.unicom.ui"), // 中国联通 app
            // 百度网盘
            new CachedMeasure("snsyun.baidu.com", "com.baidu.netdisk"),       // 百度网盘
            // 支付宝
            new CachedMeasure("alipay.com",       "com.eg.android.AlipayGphone"),
            new CachedMeasure("alipay.cn",        "com.eg.android.AlipayGphone"),
            new CachedMeasure("alipayplus.com",   "com.eg.android.AlipayGphone"),
            new CachedMeasure("macaupass.com",    "com.eg.android.AlipayGphone"),
            // 微信
            new CachedMeasure("weixin.qq.com",    "com.tencent.mm"),
            // QQ
            new CachedMeasure("qm.qq.com",        "com.tencent.mobileqq"), // QQ
            new CachedMeasure("clientui.3g.qq.com","com.tencent.mobileqq"),
            // QQ 邮箱
            new CachedMeasure("mail.qq.com",      "com.tencent.androidqqmail"),
            // ——IoT——
            // 小米智能家居
            new CachedMeasure("home.mi.com",      "com.xiaomi.smarthome"), // 小米智能家居
            new CachedMeasure("g.home.mi.com",    "com.xiaomi.smarthome"),
        };
        // A map holds one entry per key, so a host listed twice can route to only one package. 66
        // is just a capacity hint and does not limit the number of pairs.
        LinkedHashMap<String,String> map = new LinkedHashMap<>(MapsKt.mapCapacity(66));
        MapsKt.putAll(map, pairs);
        HOST_APPS = map;
    }

    // 从文本中取出 host：去协议、路径/查询/片段、用户信息与端口，转小写；取不到返回 null
    public static String hostOf(String text) {
        // Null or whitespace-only input gives null.
        if (text == null) return null;
        text = StringsKt.trim(text).toString();
        if (text.length() == 0) return null;
        // Only the first "://" is stripped. Text without a scheme is read as starting at the host,
        // so "jd.com/item" gives "jd.com".
        int s = StringsKt.indexOf(text, "://", 0, false, 6);
        if (s >= 0) text = text.substring(s + 3);
        int e = text.length();
        // The host ends at the earliest of '/', '?' or '#'. For example "a.com?q=/x" gives
        // "a.com".
        final char[] seps = { '/', '?', '#' };
        for (char sep : seps) {
            int i = StringsKt.indexOf(text, sep, 0, 6);
            if (i >= 0 && i < e) e = i;
        }
        String host = text.substring(0, e);
        int at = StringsKt.lastIndexOf(host, '@');
        if (at >= 0) host = host.substring(at + 1);
        int co = StringsKt.indexOf(host, ':', 0, 6);
        if (co >= 0) host = host.substring(0, co);
        // Locale.ROOT keeps lowercasing independent of the device locale, which can otherwise turn
        // 'I' into a dotless i.
        host = host.toLowerCase(Locale.ROOT);
        return host.length() == 0 ? null : host;
    }

    // 按键长降序预排序，长键优先匹配
    private static final List<CachedMeasure> SORTED;

    static {
        // This block must stay below the one that fills HOST_APPS. Static initializers run in text
        // order, so moved above it HOST_APPS would still be null here.
        Iterable<Map.Entry<String,String>> sorted = ListOpsKt.sortedWith(
            HOST_APPS.entrySet(),
            new Comparator<Map.Entry<String,String>>() {
                public int compare(Map.Entry<String,String> a, Map.Entry<String,String> b) {
                    // Longest key first, so a more specific key wins. Host 2.taobao.com meets
                    // "2.taobao.com" (12 chars) before "taobao.com" (10) and maps to
                    // com.taobao.idlefish, not com.taobao.taobao.
                    return Integer.valueOf(b.getKey().length()).compareTo(a.getKey().length());
                }
            });
        ArrayList<CachedMeasure> list = new ArrayList<>(ListMappingKt.collectionSizeOrDefault(sorted, 10));
        for (Map.Entry<String,String> entry : sorted) {
            list.add(new CachedMeasure(entry.getKey(), entry.getValue()));
        }
        SORTED = list;
    }

    // host→包名（长 key 优先策略保证短 key 不吞长 key）。未命中返回 null
    public static String pkgOf(String text) {
        String host = hostOf(text);
        if (host == null) return null;
        // Each call scans every key in order and the first hit wins, so the order of SORTED
        // decides the result.
        for (CachedMeasure e : SORTED) {
            String key = (String)e.host; String pkg = (String)e.pkg;
            // The leading dot makes the suffix match on a label boundary: a.jd.com matches jd.com,
            // but notjd.com does not.
            if (host.equals(key) || host.endsWith("." + key)) return pkg;
        }
        return null;
    }
}
