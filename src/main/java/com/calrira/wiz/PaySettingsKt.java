package com.calrira.wiz;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.List;

import unnamed.ap0;
import unnamed.bg0;
import unnamed.cy0;
import unnamed.d32;
import unnamed.dy;
import unnamed.e4;
import unnamed.eb1;
import unnamed.ez1;
import unnamed.ff0;
import unnamed.gi1;
import unnamed.hb;
import unnamed.hi1;
import unnamed.ib;
import unnamed.if1;
import unnamed.ii1;
import unnamed.ji;
import unnamed.jw0;
import unnamed.kb;
import unnamed.kd;
import unnamed.kf0;
import unnamed.l80;
import unnamed.ld;
import unnamed.lz;
import unnamed.m70;
import unnamed.mb;
import unnamed.mq;
import unnamed.mz;
import unnamed.n52;
import unnamed.o2;
import unnamed.o90;
import unnamed.pe0;
import unnamed.pp0;
import unnamed.pz0;
import unnamed.qk;
import unnamed.qz0;
import unnamed.r8;
import unnamed.rz0;
import unnamed.sk;
import unnamed.sm;
import unnamed.tk;
import unnamed.u91;
import unnamed.ue0;
import unnamed.v2;
import unnamed.wh1;
import unnamed.xz;
import unnamed.ym;
import unnamed.zm;
import unnamed.zp1;
import unnamed.zx0;

/**
 * Draws two side-by-side columns of cards, each card holding one switch per package. Turning a
 * switch on is refused once Pay.enabledCount() reaches Pay.limit().
 */
public final class PaySettingsKt {
    private static final void PayColumn(final String title, final List<Object[]> groups, final ue0 onChanged, zm composer, final int changed) {
        int dirty;
        bg0 composerImpl = (bg0) composer;
        composerImpl.Y(-1815933245);
        // Each parameter owns a 3-bit slot in changed: title uses mask 6, groups 48, onChanged
        // 384. A slot left at 0 is compared here; after that, 4 means changed and 2 means
        // unchanged.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.f(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= ((changed & 64) == 0 ? composerImpl.f(groups) : composerImpl.h(groups)) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.h(onChanged) ? 256 : 128;
        }
        boolean isDark = true;
        // 147 keeps the force bit plus the "unchanged" bit of each slot. 146 = 2 + 16 + 128 means
        // all three are unchanged and there is no force bit, so the body is skipped.
        if (composerImpl.O(dirty & 1, (dirty & 147) != 146)) {
            // A provided value decides dark mode; otherwise the system night mode does
            Boolean darkOverride = (Boolean) composerImpl.j(xz.b);
            if (darkOverride == null) {
                composerImpl.X(-1039446357);
                // 0x30 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so an
                // undefined night mode counts as light.
                if ((((Configuration) composerImpl.j(AndroidCompositionLocals_androidKt.a)).uiMode & 0x30) != 32) {
                    isDark = false;
                }
                composerImpl.p(false);
            } else {
                isDark = v2.z(composerImpl, -1039447287, false, darkOverride);
            }
            long fontSize = hb.s(13);
            long color = isDark ? -6499316310999040L : -57646076089335808L;
            ez1 textStyle = new ez1(color, fontSize, pe0.h, null, null, 0L, 0L, 0, 0L, null, null, 16777208);
            cy0 pagePad = e4.a0(zx0.a, 4.0f, 4.0f, 0.0f, 6.0f, 4);
            // Passes the title slot through and sets 48 for pagePad, so only title is compared
            // inside.
            int textFlags = (dirty & 14) | 48;
            ji.b(title, pagePad, textStyle, null, 0, false, 0, 0, composerImpl, textFlags, 1016);
            for (Object[] group : groups) {
                // dirty & 896 keeps only the onChanged slot, and onChanged sits in the same slot
                // position in PayGroupCard.
                PayGroupCard(group, isDark, onChanged, composerImpl, dirty & 896);
                o90.d(composerImpl, zp1.d(zx0.a, 8.0f));
            }
        } else {
            composerImpl.R();
        }
        if1 scope = composerImpl.r();
        if (scope != null) {
            // A later recomposition reruns this call with the original changed plus the force bit.
            scope.d = (next, force) -> payColumnUnit(title, groups, onChanged, changed, (zm) next, (Integer) force);
        }
    }

    private static final d32 payColumnUnit(String title, List groups, ue0 onChanged, int changed, zm composer, int force) {
        PayColumn(title, groups, onChanged, composer, l80.Q(changed | 1));
        return d32.a;
    }

    /**
     * group[0] must be a String and group[1] a String[], or the casts below throw
     * ClassCastException.
     */
    private static final void PayGroupCard(final Object[] group, final boolean isDark, final ue0 onChanged, zm composer, final int changed) {
        int dirty;
        bg0 composerImpl = (bg0) composer;
        composerImpl.Y(127551746);
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(group) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composerImpl.g(isDark) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.h(onChanged) ? 256 : 128;
        }
        if (composerImpl.O(dirty & 1, (dirty & 147) != 146)) {
            String name = (String) group[0];
            String[] pkgs = (String[]) group[1];
            Context ctx = (Context) composerImpl.j(AndroidCompositionLocals_androidKt.b);
            CouiUiKt.CouiCard(null, null, null,
                    jw0.O(675372562,
                    (kf0) (cardScope, cardComposer, cardChanged) -> payGroupCardContent(name, isDark, pkgs, ctx, onChanged,
                    (tk) cardScope, (zm) cardComposer, (Integer) cardChanged), composerImpl), composerImpl, 3072, 7);
        } else {
            composerImpl.R();
        }
        if1 scope = composerImpl.r();
        if (scope != null) {
            scope.d = (next, force) -> payGroupCardUnit(group, isDark, onChanged, changed, (zm) next, (Integer) force);
        }
    }

    /**
     * Card body: an optional title, then one switch row per package.
     */
    private static final d32 payGroupCardContent(String name, boolean isDark, String[] pkgs, Context ctx, ue0 onChanged, tk cardScope, zm composer, int changed) {
        boolean shouldCompose = (changed & 17) != 16;
        int forceBit = changed & 1;
        bg0 composerImpl = (bg0) composer;
        if (composerImpl.O(forceBit, shouldCompose)) {
            cy0 mid = zp1.c(zx0.a, 1.0f);
            kb vAlign = e4.e;
            sk rowH = qk.a(vAlign, o2.p, composer, 0);
            int id = Long.hashCode(composerImpl.U);
            eb1 rowMl = composerImpl.l();
            cy0 rowAppliedMid = e4.P(composer, mid);
            sm.b.getClass();
            composerImpl.a0();
            if (composerImpl.T) {
                composerImpl.k(ap0.W);
            } else {
                composerImpl.j0();
            }
            hb.M(composer, o2.x, rowH);
            hb.M(composer, o2.w, rowMl);
            hb.M(composer, o2.y, id);
            hb.I(composer);
            hb.M(composer, o2.v, rowAppliedMid);
            // With an empty name the title is left out and the rows start at the top of the card.
            if (name.length() > 0) {
                composerImpl.X(2135563063);
                long fontSize = hb.s(11);
                long color = isDark ? -28540461408845824L : -33061704761868288L;
                ez1 cardTitle = new ez1(color, fontSize, null, null, null, 0L, 0L, 0, 0L, null, null, 16777212);
                ji.b(name, e4.a0(zx0.a, 14.0f, 10.0f, 14.0f, 0.0f, 8), cardTitle, null, 2, false, 1, 0, composer, 1597488, 936);
                composerImpl.p(false);
            } else {
                composerImpl.X(2135979610);
                composerImpl.p(false);
            }
            composerImpl.X(68904109);
            int i3 = 0;
            // An empty pkgs array yields no rows and no dividers.
            for (String pkg : pkgs) {
                int idx = i3 + 1;
                String shortLabel = Pay.shortLabel(pkg);
                // The switch state is read from Pay on every composition and never held here.
                boolean isOn = Pay.isEnabled(pkg);
                boolean inputsChanged = composerImpl.h(ctx) | composerImpl.f(pkg) | composerImpl.f(onChanged);
                Object gf = composerImpl.L();
                // The toggle lambda is rebuilt only when ctx, pkg or onChanged differ from the
                // previous pass.
                if (inputsChanged || gf == ym.a) {
                    gf = (ff0) on -> groupSwitchToggle(ctx, pkg, onChanged, (Boolean) on);
                    composerImpl.g0(gf);
                }
                PaySwitchRow(shortLabel, isOn, isDark, (ff0) gf, composer, 0);
                // Divider between rows, none after the last one
                if (i3 < pkgs.length - 1) {
                    composerImpl.X(1497604990);
                    n52.i(null, 14.0f, 0.0f, 0L, composer, 432, 9);
                    composerImpl.p(false);
                } else {
                    composerImpl.X(1497687636);
                    composerImpl.p(false);
                }
                i3 = idx;
            }
            composerImpl.p(false);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        return d32.a;
    }

    /**
     * Turning a switch off is always stored. Turning one on is refused with a toast naming
     * Pay.limit() when the count has already reached it.
     */
    private static final d32 groupSwitchToggle(android.content.Context ctx, String pkg, ue0 onChanged, boolean on) {
        if (on && Pay.enabledCount() >= Pay.limit()) {
            Toast.makeText(ctx, "二级页最多 " + Pay.limit() + " 项", Toast.LENGTH_SHORT).show();
        } else {
            Pay.setEnabled(pkg, on);
        }
        // This runs even when the change is refused, so the counter still moves and the groups are
        // read again.
        onChanged.a();
        return d32.a;
    }

    private static final d32 payGroupCardUnit(Object[] group, boolean isDark, ue0 onChanged, int changed, zm composer, int force) {
        PayGroupCard(group, isDark, onChanged, composer, l80.Q(changed | 1));
        return d32.a;
    }

    /**
     * Same slot scheme as PayColumn with a fourth parameter: label 6, on 48, isDark 384, onToggle
     * 3072.
     */
    private static final void PaySwitchRow(final String label, final boolean on, final boolean isDark, final ff0 onToggle, zm composer, final int changed) {
        int dirty = changed;
        bg0 composerImpl = (bg0) composer;
        composerImpl.Y(-608112034);
        if ((changed & 6) == 0) {
            dirty |= composerImpl.f(label) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composerImpl.g(on) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composerImpl.g(isDark) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composerImpl.h(onToggle) ? 2048 : 1024;
        }
        // 1171 = 1 + 2 + 16 + 128 + 1024. The value 1170 means all four inputs are unchanged and
        // there is no force bit.
        if (composerImpl.O(dirty & 1, (dirty & 1171) != 1170)) {
            Object src = composerImpl.L();
            if (src == ym.a) {
                src = new rz0();
                composerImpl.g0(src);
            }
            qz0 interactionSrc = (qz0) src;
            cy0 content = e4.Z(jw0.c0(zp1.c(zx0.a, 1.0f), on, interactionSrc, true, new wh1(2), onToggle), 14.0f, 7.0f, 10.0f, 7.0f);
            ld center = o2.o;
            hi1 rowH = gi1.a(e4.c, center, composerImpl, 48);
            int id = Long.hashCode(composerImpl.U);
            eb1 rowMl = composerImpl.l();
            cy0 rowAppliedMid = e4.P(composerImpl, content);
            sm.b.getClass();
            composerImpl.a0();
            if (composerImpl.T) {
                composerImpl.k(ap0.W);
            } else {
                composerImpl.j0();
            }
            hb.M(composerImpl, o2.x, rowH);
            hb.M(composerImpl, o2.w, rowMl);
            hb.M(composerImpl, o2.y, id);
            hb.I(composerImpl);
            hb.M(composerImpl, o2.v, rowAppliedMid);
            long fontSize = hb.s(14);
            long color = isDark ? -5934158744387584L : -64710545671979008L;
            ez1 title = new ez1(color, fontSize, null, null, null, 0L, 0L, 0, 0L, null, null, 16777212);
            pp0 weighted = new pp0(1.0f, true);
            int textFlags = (dirty & 14) | 0x186000;
            ji.b(label, weighted, title, null, 2, false, 1, 0, composerImpl, textFlags, 936);
            mq defaults = mz.a;
            lz colors = mz.a(n52.G(composerImpl).a, isDark);
            int onToggleBits = dirty & 7168;
            // 2048 is the "changed" marker in the onToggle slot, and only then is the wrapper
            // lambda rebuilt.
            boolean changedOnToggle = (onToggleBits == 2048);
            Object gf = composerImpl.L();
            if (changedOnToggle || gf == ym.a) {
                gf = (ff0) checked -> switchChangeBody(onToggle, (Boolean) checked);
                composerImpl.g0(gf);
            }
            // Moves the isDark slot (bits 7 to 9, 0x380) up three bits to 0x1c00, the fourth
            // argument's slot in m70.b.
            int isDarkBits = (dirty << 3) & 0x1c00;
            // Moves the onToggle slot (0x1c00) up twelve bits to 0x1c00000, the eighth argument's
            // slot. dirty & 0x70 keeps on in place as the second argument.
            int onToggleParamBits = (dirty << 12) & 0x1c00000;
            m70.b(null, on, (ff0) gf, isDark, colors, true, interactionSrc, onToggle, false, composerImpl,
                    (dirty & 0x70) | 0x1b0000 | isDarkBits | onToggleParamBits, 1793);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        if1 scope = composerImpl.r();
        if (scope != null) {
            scope.d = (next, force) -> paySwitchRowUnit(label, on, isDark, onToggle, changed, (zm) next, (Integer) force);
        }
    }

    private static final d32 switchChangeBody(ff0 onToggle, boolean it) {
        onToggle.d(it);
        return d32.a;
    }

    private static final d32 paySwitchRowUnit(String label, boolean on, boolean isDark, ff0 onToggle, int changed, zm composer, int force) {
        PaySwitchRow(label, on, isDark, onToggle, composer, l80.Q(changed | 1));
        return d32.a;
    }

    /**
     * Entry point. A remembered counter forces the groups to be reread after any toggle.
     */
    public static final void PayTwoColumnCards(zm composer, final int changed) {
        bg0 composerImpl = (bg0) composer;
        composerImpl.Y(297314179);
        if (composerImpl.O(changed & 1, changed != 0)) {
            Object counter = composerImpl.L();
            if (counter == ym.a) {
                counter = new u91(0);
                composerImpl.g0(counter);
            }
            pz0 keyBumpI = (pz0) counter;
            // The groups are read again whenever the counter changes
            boolean countChanged = composerImpl.d(readCount(keyBumpI));
            Object cachedGroups = composerImpl.L();
            if (countChanged || cachedGroups == ym.a) {
                cachedGroups = Pay.groups();
                composerImpl.g0(cachedGroups);
            }
            ArrayList all = (ArrayList) cachedGroups;
            List gA = new ArrayList();
            for (Object obj : all) {
                // group[2] must be an Integer. Type 0 goes to the first column, type 1 to the
                // second, and any other value appears in neither.
                Object type = ((Object[]) obj)[2];
                if (((Integer) type).intValue() == 0) {
                    gA.add(obj);
                }
            }
            List gB = new ArrayList();
            for (Object obj : all) {
                Object type = ((Object[]) obj)[2];
                if (((Integer) type).intValue() == 1) {
                    gB.add(obj);
                }
            }
            cy0 modifier = e4.Y(zp1.c(zx0.a, 1.0f), 12.0f, 0.0f, 2);
            // One row holding the two columns, spaced 10dp apart.
            hi1 row16 = gi1.a(new mb(10.0f, true, new ib(0)), o2.n, composerImpl, 6);
            int id = Long.hashCode(composerImpl.U);
            eb1 rowMl = composerImpl.l();
            cy0 rowAppliedMid = e4.P(composerImpl, modifier);
            sm.b.getClass();
            dy nodeFactory = ap0.W;
            composerImpl.a0();
            r8 setPolicy = o2.x;
            if (composerImpl.T) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            hb.M(composerImpl, setPolicy, row16);
            hb.M(composerImpl, o2.w, rowMl);
            hb.M(composerImpl, o2.y, id);
            hb.I(composerImpl);
            r8 setModifier = o2.v;
            hb.M(composerImpl, setModifier, rowAppliedMid);
            cy0 inner = ii1.a();
            kb start = e4.e;
            kd end = o2.p;
            sk column1Policy = qk.a(start, end, composerImpl, 0);
            int colHash = Long.hashCode(composerImpl.U);
            eb1 uiBg = composerImpl.l();
            cy0 val = e4.P(composerImpl, inner);
            composerImpl.a0();
            if (composerImpl.T) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            hb.M(composerImpl, setPolicy, column1Policy);
            hb.M(composerImpl, o2.w, uiBg);
            v2.q(colHash, composerImpl, o2.y, composerImpl);
            hb.M(composerImpl, setModifier, val);
            Object gf = composerImpl.L();
            if (gf == ym.a) {
                // Built once, because keyBumpI is the same remembered instance on every pass.
                gf = (ue0) () -> incrementCounter(keyBumpI);
                composerImpl.g0(gf);
            }
            // 390 fills both bits of the title and onChanged slots, so PayColumn compares only
            // groups. When groups is unchanged, dirty & 147 comes to 146 and the column skips.
            PayColumn("微信", gA, (ue0) gf, composerImpl, 390);
            composerImpl.p(true);
            cy0 firstColCreated = ii1.a();
            sk column2Policy = qk.a(start, end, composerImpl, 0);
            colHash = Long.hashCode(composerImpl.U);
            eb1 syncBg = composerImpl.l();
            cy0 content = e4.P(composerImpl, firstColCreated);
            composerImpl.a0();
            if (composerImpl.T) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            hb.M(composerImpl, setPolicy, column2Policy);
            hb.M(composerImpl, o2.w, syncBg);
            v2.q(colHash, composerImpl, o2.y, composerImpl);
            hb.M(composerImpl, setModifier, content);
            Object gf1 = composerImpl.L();
            if (gf1 == ym.a) {
                gf1 = (ue0) () -> incrementCounterAlipay(keyBumpI);
                composerImpl.g0(gf1);
            }
            PayColumn("支付宝", gB, (ue0) gf1, composerImpl, 390);
            composerImpl.p(true);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        if1 scope = composerImpl.r();
        if (scope != null) {
            scope.d = (next, force) -> payTwoColumnCardsUnit(changed, (zm) next, (Integer) force);
        }
    }

    private static final int readCount(pz0 keyBumpI) {
        return ((u91) keyBumpI).g();
    }

    private static final void writeCount(pz0 keyBumpI, int value) {
        ((u91) keyBumpI).h(value);
    }

    /**
     * At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, which still differs from the
     * old value, so the groups are still reread.
     */
    private static final d32 incrementCounter(pz0 keyBumpI) {
        writeCount(keyBumpI, readCount(keyBumpI) + 1);
        return d32.a;
    }

    private static final d32 incrementCounterAlipay(pz0 keyBumpI) {
        writeCount(keyBumpI, readCount(keyBumpI) + 1);
        return d32.a;
    }

    private static final d32 payTwoColumnCardsUnit(int changed, zm composer, int force) {
        PayTwoColumnCards(composer, l80.Q(changed | 1));
        return d32.a;
    }
}
