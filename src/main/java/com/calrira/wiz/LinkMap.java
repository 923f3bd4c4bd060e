/*
 * Resolves a link or host text to the package name of the app that handles that domain. hostOf()
 * reduces the text to a lowercase host. pkgOf() then checks that host against a copy of the
 * built-in table sorted longest key first, so the most specific suffix wins. For example,
 * 2.taobao.com resolves to com.taobao.idlefish rather than com.taobao.taobao. The two static
 * blocks run in textual order, so the table must be filled before the sorted copy is built from
 * it.
 */
package com.calrira.wiz;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

// 链接路由：域名→包名内置映射表
// 查找采用后缀匹配：host 等于键或以 "." + 键结尾即命中（如 a.b.example.com 命中 example.com）
public final class LinkMap {
    public static final LinkMap INSTANCE = new LinkMap();

    private LinkMap() {}

    /**
     * Insertion-ordered domain key to package map; keys are lowercase and without a leading dot,
     * since lookups compare them against a lowercased host.
     */
    private static final Map<String,String> HOST_APPS;

    static {
        // 电商
        Pair[] pairs = {
            // 闲鱼
            new Pair("2.taobao.com",     "com.taobao.idlefish"),
            new Pair("goofish.com",      "com.taobao.idlefish"),
            // 淘宝
            new Pair("taobao.com",       "com.taobao.taobao"),       // 淘宝
            new Pair("tmall.com",        "com.taobao.taobao"),       // 天猫
            new Pair("tmall.hk",         "com.taobao.taobao"),
            new Pair("taobao.hk",        "com.taobao.taobao"),
            new Pair("tb.cn",            "com.taobao.taobao"),
            new Pair("tn.cn",            "com.taobao.taobao"),
            new Pair("diantao.cn",       "com.taobao.taobao"),
            // 阿里采购
            new Pair("1688.com",         "com.alibaba.wireless"),    // 1688
            new Pair("ltao.com",         "com.alibaba.wireless"),
            // 京东
            new Pair("jd.com",           "com.jingdong.app.mall"),
            new Pair("jd.cn",            "com.jingdong.app.mall"),
            new Pair("3.cn",             "com.jingdong.app.mall"),
            // 拼多多
            new Pair("pinduoduo.com",    "com.xunmeng.pinduoduo"),
            new Pair("yangkeduo.com",    "com.xunmeng.pinduoduo"),
            new Pair("u7x.cn",           "com.xunmeng.pinduoduo"),
            new Pair("3p4.cn",           "com.xunmeng.pinduoduo"),
            new Pair("4a9.cn",           "com.xunmeng.pinduoduo"),
            new Pair("4pn.cn",           "com.xunmeng.pinduoduo"),
            new Pair("y4n.cn",           "com.xunmeng.pinduoduo"),
            new Pair("srgnmsrg.com",     "com.xunmeng.pinduoduo"),
            // ——视频——
            // B站
            new Pair("bilibili.com",     "tv.danmaku.bili"),
            new Pair("b23.tv",           "tv.danmaku.bili"),
            new Pair("bili22.cn",        "tv.danmaku.bili"),
            new Pair("bili23.cn",        "tv.danmaku.bili"),
            new Pair("bili33.cn",        "tv.danmaku.bili"),
            new Pair("bili2233.cn",      "tv.danmaku.bili"),
            new Pair("bilibili.cn",      "tv.danmaku.bili"),
            new Pair("bilibili.tv",      "tv.danmaku.bili"),
            new Pair("acg.tv",           "tv.danmaku.bili"),
            // 抖音
            new Pair("douyin.com",       "com.ss.android.ugc.aweme"),
            new Pair("iesdouyin.com",    "com.ss.android.ugc.aweme"),
            new Pair("activity-wbsj.com","com.ss.android.ugc.aweme"),
            // 小红书
            new Pair("xiaohongshu.com",  "com.xingin.xhs"),
            new Pair("xhslink.com",      "com.xingin.xhs"),
            new Pair("rednote.com",      "com.xingin.xhs"),
            new Pair("rnote.com",        "com.xingin.xhs"),
            // 微博
            new Pair("weibo.com",        "com.sina.weibo"),
            new Pair("weibo.cn",         "com.sina.weibo"),
            // 酷安
            new Pair("coolapk.com",      "com.coolapk.market"),
            // 美团
            new Pair("meituan.com",      "com.sankuai.meituan"),
            new Pair("dpurl.cn",         "com.sankuai.meituan"),
            new Pair("sankuai.com",      "com.sankuai.meituan"),
            new Pair("mobike.com",       "com.sankuai.meituan"),
            // 去哪儿
            new Pair("qunar.com",        "com.Qunar"),               // 去哪儿旅行
            new Pair("b17.cn",           "com.Qunar"),
            new Pair("qnr.io",           "com.Qunar"),
            new Pair("b9.cn",            "com.Qunar"),
            // 高德地图
            new Pair("amap.com",         "com.autonavi.minimap"),    // 高德
            new Pair("amap.onelink.me", "com.autonavi.minimap"),
            // 百度地图
            new Pair("map.baidu.com",    "com.baidu.BaiduMap"),      // 百度地图
            // ——工具——
            // 中国移动云盘
            new Pair("139.com",          "com.chinamobile.mcloud"),  // 中国移动云盘
            new Pair("10086.cn",         "com.chinamobile.mcloud"),
            // 中国联通
            new Pair("u.10010.cn",       "com.sinovatech.unicom.ui"), // 中国联通 app
            // 百度网盘
            new Pair("snsyun.baidu.com", "com.baidu.netdisk"),       // 百度网盘
            // 支付宝
            new Pair("alipay.com",       "com.eg.android.AlipayGphone"),
            new Pair("alipay.cn",        "com.eg.android.AlipayGphone"),
            new Pair("alipayplus.com",   "com.eg.android.AlipayGphone"),
            new Pair("macaupass.com",    "com.eg.android.AlipayGphone"),
            // 微信
            new Pair("weixin.qq.com",    "com.tencent.mm"),
            // QQ
            new Pair("qm.qq.com",        "com.tencent.mobileqq"), // QQ
            new Pair("clientui.3g.qq.com","com.tencent.mobileqq"),
            // QQ 邮箱
            new Pair("mail.qq.com",      "com.tencent.androidqqmail"),
            // ——IoT——
            // 小米智能家居
            new Pair("home.mi.com",      "com.xiaomi.smarthome"), // 小米智能家居
            new Pair("g.home.mi.com",    "com.xiaomi.smarthome"),
        };
        // The capacity hint matches the 66 pairs listed above. putAll keeps insertion order, and a
        // repeated key would keep only its last value.
        LinkedHashMap<String,String> map = new LinkedHashMap<>(MapsKt.mapCapacity(66));
        MapsKt.putAll(map, pairs);
        HOST_APPS = map;
    }

    // 从文本中取出 host：去协议、路径/查询/片段、用户信息与端口，转小写；取不到返回 null
    public static String hostOf(String text) {
        if (text == null) return null;
        // Trimming first lets pasted text with surrounding spaces or newlines still resolve.
        text = StringsKt.trim(text).toString();
        if (text.length() == 0) return null;
        int s = StringsKt.indexOf(text, "://", 0, false);
        // Text without a scheme, such as "taobao.com/x", skips this step and is handled the same
        // way.
        if (s >= 0) text = text.substring(s + 3);
        int e = text.length();
        // The host ends at the earliest of these separators, whichever comes first in the text.
        final char[] seps = { '/', '?', '#' };
        for (char sep : seps) {
            int i = StringsKt.indexOf(text, sep, 0, false);
            if (i >= 0 && i < e) e = i;
        }
        String host = text.substring(0, e);
        int at = StringsKt.lastIndexOf(host, '@', StringsKt.getLastIndex(host), false);
        if (at >= 0) host = host.substring(at + 1);
        // Cuts at the first colon to drop a port, so "M.Example.com:8080" becomes "M.Example.com",
        // lowercased next to "m.example.com".
        int co = StringsKt.indexOf(host, ':', 0, false);
        if (co >= 0) host = host.substring(0, co);
        host = host.toLowerCase(Locale.ROOT);
        return host.length() == 0 ? null : host;
    }

    // 按键长降序预排序，长键优先匹配
    private static final List<Pair> SORTED;

    static {
        // Sorts entries by key length, longest first. The sort is stable, so keys of equal length
        // keep their table order.
        Iterable<Map.Entry<String,String>> sorted = CollectionsKt.sortedWith(
            HOST_APPS.entrySet(),
            new Comparator<Map.Entry<String,String>>() {
                public int compare(Map.Entry<String,String> a, Map.Entry<String,String> b) {
                    // Compares b to a instead of a to b, which reverses the order; "2.taobao.com"
                    // (12 chars) comes before "taobao.com" (10).
                    return Integer.valueOf(b.getKey().length()).compareTo(a.getKey().length());
                }
            });
        // The size hint is the entry count when the sorted result is a collection, otherwise 10.
        ArrayList<Pair> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (Map.Entry<String,String> entry : sorted) {
            list.add(new Pair(entry.getKey(), entry.getValue()));
        }
        // Pairs are copied out once here, so pkgOf walks a fixed list instead of re-sorting on
        // each call.
        SORTED = list;
    }

    // host→包名（长 key 优先策略保证短 key 不吞长 key）。未命中返回 null
    public static String pkgOf(String text) {
        String host = hostOf(text);
        if (host == null) return null;
        // This is a linear scan; the first hit is the longest matching key because of the sort
        // order.
        for (Pair e : SORTED) {
            String key = (String)e.getFirst(); String pkg = (String)e.getSecond();
            // The "." prefix means "item.jd.com" matches "jd.com" while "notjd.com" does not. A
            // bare "qq.com" matches no key and returns null.
            if (host.equals(key) || host.endsWith("." + key)) return pkg;
        }
        return null;
    }
}
