package com.calrira.wiz

import unnamed.bg0
import unnamed.bm
import unnamed.cy0
import unnamed.di1
import unnamed.e4
import unnamed.ez1
import unnamed.ff0
import unnamed.hb
import unnamed.ik
import unnamed.jf0
import unnamed.ji
import unnamed.jw0
import unnamed.l80
import unnamed.m01
import unnamed.mm0
import unnamed.n52
import unnamed.n80
import unnamed.nm0
import unnamed.o52
import unnamed.pz0
import unnamed.tk
import unnamed.ue0
import unnamed.vz
import unnamed.xr1
import unnamed.ym
import unnamed.zm
import unnamed.zx0

// Moves built-in apps from the legacy hidden list into the custom hidden list
// when they are also custom entries, then drops the legacy key and reloads.
private fun restoreBuiltinMusicApps(apps: pz0) {
    // Both values are newline-separated package lists. A package is migrated only if it is also a
    // custom entry.
    val hidden = Cfg.getStr("calrira_music_hidden", "")
    val custom = Cfg.getStr("calrira_music_custom", "")
    // If either list is empty, nothing is migrated, but the legacy key is still cleared below.
    if (hidden.length > 0 && custom.length > 0) {
        // Entries are trimmed and blank lines are skipped, so stray spaces or a trailing newline
        // add no empty package.
        hidden.split('\n').map { it.trim() }.filter { it.length > 0 }.forEach { pkg ->
            if (MusTxt.has(custom, pkg)) {
                // Read again on every pass, not once before the loop, so each append builds on the
                // latest stored list. A package listed twice in the legacy list is then added only
                // once.
                val customHidden = Cfg.getStr("calrira_music_custom_hid", "")
                if (!MusTxt.has(customHidden, pkg)) {
                    // Each added entry ends with a newline. For example, "a\n" plus "b" gives
                    // "a\nb\n".
                    Cfg.saveStr("calrira_music_custom_hid", customHidden + pkg + "\n")
                }
            }
        }
    }
    // Cleared unconditionally. Legacy entries that were not custom apps are dropped, not kept.
    Cfg.clearKey("calrira_music_hidden")
    Cfg.push()
    refreshMusicApps(apps)
}

private fun selectMusicApp(selected: m01, pkg: String) {
    // The choice is stored before the UI state changes, so the shown selection never runs ahead of
    // what was saved.
    Cfg.saveStr("calrira_music_pkg", pkg)
    Cfg.push()
    selected.value = pkg
}

private fun NavRow(spec: RowSpec, onClick: ue0, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(637440377)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) impl.f(spec) else impl.h(spec)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (impl.h(onClick)) 32 else 16
    }
    if (impl.O(dirty and 1, (dirty and 0x13) != 18)) {
        val colors = rememberPageColors(impl, 0)
        val rawSummary = spec.summary
        // A blank summary counts as absent, so no summary slot is passed instead of an empty line.
        val summary = if (rawSummary == null || rawSummary.isBlank()) null else rawSummary
        var summaryContent: bm? = null
        if (summary == null) {
            impl.X(1936040569)
            impl.p(false)
        } else {
            impl.X(1936040570)
            summaryContent = jw0.O(-1388217024, { inner: zm, innerChanged: Int ->
                val innerImpl = inner as bg0
                if (innerImpl.O(innerChanged and 1, (innerChanged and 3) != 2)) {
                    ExpandableSummary(summary, colors.d, null, inner, 0, 4)
                } else {
                    innerImpl.R()
                }
            }, impl)
            impl.p(false)
        }
        n52.l(null, null, 0.0f, summaryContent, jw0.O(897026077, { inner: zm, innerChanged: Int ->
            val innerImpl = inner as bg0
            if (innerImpl.O(innerChanged and 1, (innerChanged and 3) != 2)) {
                // The trailing icon is always shown, whether or not a summary is present.
                CouiIcon(o52.u(inner, 2131034174), colors.d, 18.0f, null, null, inner, 384, 24)
            } else {
                innerImpl.R()
            }
        }, impl), onClick, false, false, null,
            jw0.O(964690082, { inner: zm, innerChanged: Int ->
                val innerImpl = inner as bg0
                if (innerImpl.O(innerChanged and 1, (innerChanged and 3) != 2)) {
                    CouiText(spec.title, null, vz.ItemTitle, colors.c, null, 0, 0, inner, 384, 114)
                } else {
                    innerImpl.R()
                }
            }, impl), impl, ((dirty shl 12) and 0x70000) or 0x30006000, 455)
    } else {
        impl.R()
    }
    // On restart the same arguments are passed back in, with the lowest bit of changed set.
    impl.r()?.d = { restartComposer: zm, _: Int ->
        NavRow(spec, onClick, restartComposer, l80.Q(changed or 1))
    }
}

private fun SearchField(
    query: String,
    onQueryChange: ff0,
    placeholder: String,
    modifier: cy0,
    composer: zm,
    changed: Int,
    defaults: Int,
) {
    val impl = composer as bg0
    impl.Y(1362294351)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (impl.f(query)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (impl.h(onQueryChange)) 32 else 16
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or if (impl.f(placeholder)) 256 else 128
    }
    val modifierDefault = defaults and 8
    var fieldModifier = modifier
    // Bit 8 of defaults means the caller gave no modifier. In that case zx0.a is used in its
    // place.
    if (modifierDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or if (impl.f(modifier)) 2048 else 1024
    }
    // The modifier is replaced only here, so the default is not applied when the body is skipped.
    if (impl.O(dirty and 1, (dirty and 0x493) != 1170)) {
        if (modifierDefault != 0) {
            fieldModifier = zx0.a
        }
        val scheme = n52.G(impl)
        val shape = di1.a(14.0f)
        val textStyle = ez1(scheme.d, hb.s(16), null, null, null, 0L, 0L, 0, 0L, null, null, 16777212)
        val cursorBrush = xr1(scheme.a)
        e4.a(query, onQueryChange, e4.X(ji.f(mm0.i(fieldModifier, shape), ik.b(0.06f, scheme.d), nm0.f), 16.0f, 12.0f),
            false, textStyle, null, null, true, 0, 0, null, null, cursorBrush,
            jw0.O(-1254314420, { innerTextField: jf0, inner: zm, innerChangedIn: Int ->
                var innerChanged = innerChangedIn
                if ((innerChanged and 6) == 0) {
                    innerChanged = innerChanged or if ((inner as bg0).h(innerTextField)) 4 else 2
                }
                val innerImpl = inner as bg0
                if (innerImpl.O(innerChanged and 1, (innerChanged and 0x13) != 18)) {
                    // Placeholder is drawn only while the field is empty
                    if (query.length == 0) {
                        innerImpl.X(-1065363681)
                        CouiText(placeholder, null, vz.ItemSummary, scheme.e, null, 0, 0, inner, 384, 114)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-1065249322)
                        innerImpl.p(false)
                    }
                    // The text field is drawn in both branches. The placeholder is only added
                    // before it while the query is empty.
                    innerTextField.invoke(inner, innerChanged and 0xe)
                } else {
                    innerImpl.R()
                }
            }, impl), impl, (dirty and 0x70) or ((dirty and 0xe) or 0x6000000), 16088)
    } else {
        impl.R()
    }
    // Because defaults is passed again, a defaulted modifier is replaced again on restart.
    impl.r()?.d = { restartComposer: zm, _: Int ->
        SearchField(query, onQueryChange, placeholder, fieldModifier, restartComposer, l80.Q(changed or 1), defaults)
    }
}

fun SettingsPageScreen(spec: PageSpec, onBack: ue0, composer: zm, changed: Int) {
    val impl = composer as bg0
    impl.Y(-913909211)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) impl.f(spec) else impl.h(spec)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (impl.h(onBack)) 32 else 16
    }
    if (impl.O(dirty and 1, (dirty and 0x13) != 18)) {
        val colors = rememberPageColors(impl, 0)
        val scroll = PageScroll.of(spec.title)
        // The master state is rebuilt when the master key changes, so switching pages never
        // carries over another key's checked value.
        val masterKeyChanged = impl.f(spec.masterKey)
        var masterState = impl.L()
        if (masterKeyChanged || masterState === ym.a) {
            val masterKey = spec.masterKey
            // With no master key the state starts as checked.
            masterState = n80.y(if (masterKey != null) Cfg.masterChecked(masterKey) else true)
            impl.g0(masterState)
        }
        val masterOn = masterState as m01
        PageScaffold(spec.title, scroll, onBack, spec.subtitle, null, null,
            if (spec.fanPreview) `ComposableSingletons$PagesKt`.`lambda$2108053554$app` else null,
            jw0.O(-1873845764, { _: tk, inner: zm, innerChanged: Int ->
                val innerImpl = inner as bg0
                if (innerImpl.O(innerChanged and 1, (innerChanged and 0x11) != 16)) {
                    val empty = ym.a
                    // The master card needs a key and must not be hidden. masterOn still exists
                    // without it and is still used by the rows below.
                    if (spec.masterKey != null && !spec.masterHidden) {
                        innerImpl.X(-2049130439)
                        val capKeyChanged = innerImpl.f(spec.masterKey)
                        var capState = innerImpl.L()
                        if (capKeyChanged || capState === empty) {
                            // The capability is looked up from the master key. A null result means
                            // the switch has no capability requirement.
                            capState = Caps.capOf(spec.masterKey)
                            innerImpl.g0(capState)
                        }
                        val cap = capState as String?
                        val supportChanged = innerImpl.f(spec.masterKey) or innerImpl.f(cap)
                        var supportState = innerImpl.L()
                        // Only an explicit true from Caps.supported counts as supported. A null
                        // result disables the switch.
                        if (supportChanged || supportState === empty) {
                            // Without a capability the master switch is always usable
                            supportState = if (cap != null) Caps.supported(cap) == true else true
                            innerImpl.g0(supportState)
                        }
                        val masterSupported = supportState as Boolean
                        CouiCard(null, null, null, jw0.O(2049998513, { _: tk, cardComposer: zm, cardChanged: Int ->
                            val cardImpl = cardComposer as bg0
                            if (cardImpl.O(cardChanged and 1, (cardChanged and 0x11) != 16)) {
                                val masterLabel = spec.masterLabel
                                val masterSummary = spec.masterSummary
                                val masterChecked = masterOn.value as Boolean
                                val toggleChanged = cardImpl.h(spec) or cardImpl.f(masterOn)
                                var onToggle = cardImpl.L()
                                if (toggleChanged || onToggle === ym.a) {
                                    // The switch changes only after saveToggle reports success. On
                                    // a failed save it stays where it was.
                                    onToggle = { checked: Boolean ->
                                        saveToggle(spec.masterKey, checked, { saved: Boolean ->
                                            if (saved) {
                                                masterOn.value = checked
                                            }
                                        })
                                    }
                                    cardImpl.g0(onToggle)
                                }
                                GatedSwitchRow(masterLabel, masterSummary, masterChecked, masterSupported,
                                    onToggle as ff0, cardComposer, 0)
                            } else {
                                cardImpl.R()
                            }
                        }, inner), inner, 3072, 7)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-2048533658)
                        innerImpl.p(false)
                    }
                    // The pay cards are added after the master card and before the regular cards.
                    // They do not replace them.
                    if (spec.payTwoColumn) {
                        innerImpl.X(-2048500581)
                        PayTwoColumnCards(inner, 0)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-2048459258)
                        innerImpl.p(false)
                    }
                    // With lightCards set, LightOpenCards replaces the whole card list and
                    // spec.cards is not drawn.
                    if (spec.lightCards) {
                        innerImpl.X(-2048426708)
                        val masterKey = spec.masterKey
                        val masterChecked = masterOn.value as Boolean
                        val stateChanged = innerImpl.f(masterOn)
                        var onMasterChange = innerImpl.L()
                        if (stateChanged || onMasterChange === empty) {
                            // This callback only updates the local state. Unlike the master card,
                            // it does not save anything here.
                            onMasterChange = { checked: Boolean -> masterOn.value = checked }
                            innerImpl.g0(onMasterChange)
                        }
                        LightOpenCards(masterKey, masterChecked, onMasterChange as ff0, inner, 0)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-2048296477)
                        for (card in spec.cards) {
                            CouiCard(null, null, null, jw0.O(-1437001274, { _: tk, cardComposer: zm, cardChanged: Int ->
                                val cardImpl = cardComposer as bg0
                                if (cardImpl.O(cardChanged and 1, (cardChanged and 0x11) != 16)) {
                                    card.rows.forEachIndexed { index, row ->
                                        val rowEmpty = ym.a
                                        // Row kinds are matched by ordinal position. Reordering
                                        // the enum constants changes which row is drawn. Ordinals
                                        // 0 and 1 both give a switch row, and any ordinal above 5
                                        // throws.
                                        when (row.kind.ordinal) {
                                            0, 1 -> {
                                                cardImpl.X(1524192781)
                                                val masterKey = spec.masterKey
                                                val masterChecked = masterOn.value as Boolean
                                                val stateChanged = cardImpl.f(masterOn)
                                                var onMasterChange = cardImpl.L()
                                                if (stateChanged || onMasterChange === rowEmpty) {
                                                    // Every switch row receives the page master state
                                                    // and the same setter. One row changing it affects
                                                    // the master switch and the other rows.
                                                    onMasterChange = { checked: Boolean -> masterOn.value = checked }
                                                    cardImpl.g0(onMasterChange)
                                                }
                                                SwitchRow(row, masterKey, masterChecked, onMasterChange as ff0,
                                                    cardComposer, 0, 0)
                                                cardImpl.p(false)
                                            }
                                            2 -> {
                                                cardImpl.X(1524198711)
                                                val rowChanged = cardImpl.h(row)
                                                var onOpen = cardImpl.L()
                                                if (rowChanged || onOpen === rowEmpty) {
                                                    // Navigation rows and action rows (kind 5) both open
                                                    // through openTarget. The callback is rebuilt only
                                                    // when the row changes.
                                                    onOpen = { openTarget(row) }
                                                    cardImpl.g0(onOpen)
                                                }
                                                NavRow(row, onOpen as ue0, cardComposer, 0)
                                                cardImpl.p(false)
                                            }
                                            3 -> {
                                                cardImpl.X(1524201062)
                                                SliderRow(row, cardComposer, 0)
                                                cardImpl.p(false)
                                            }
                                            4 -> {
                                                cardImpl.X(1524202886)
                                                ChoiceRow(row, cardComposer, 0)
                                                cardImpl.p(false)
                                            }
                                            5 -> {
                                                cardImpl.X(1524204730)
                                                val rowChanged = cardImpl.h(row)
                                                var onAction = cardImpl.L()
                                                if (rowChanged || onAction === rowEmpty) {
                                                    onAction = { openTarget(row) }
                                                    cardImpl.g0(onAction)
                                                }
                                                ActionRow(row, onAction as ue0, cardComposer, 0)
                                                cardImpl.p(false)
                                            }
                                            else -> {
                                                cardImpl.X(1524190585)
                                                cardImpl.p(false)
                                                // The group is closed before throwing, so the start
                                                // and end calls stay paired.
                                                throw NoWhenBranchMatchedException()
                                            }
                                        }
                                        // Divider between rows, none after the last one
                                        if (index < card.rows.lastIndex) {
                                            cardImpl.X(5818782)
                                            // For example, a card with three rows gets dividers
                                            // after rows 0 and 1 only.
                                            n52.i(null, 16.0f, 0.0f, colors.g, cardComposer, 384, 1)
                                            cardImpl.p(false)
                                        } else {
                                            cardImpl.X(5953322)
                                            cardImpl.p(false)
                                        }
                                    }
                                } else {
                                    cardImpl.R()
                                }
                            }, inner), inner, 3072, 7)
                        }
                        innerImpl.p(false)
                    }
                    val footer = spec.footer
                    // A blank footer is skipped, the same way a missing one is.
                    if (footer != null && !footer.isBlank()) {
                        innerImpl.X(-2047418340)
                        n52.j(null, spec.footer, colors.d, inner, 0)
                        innerImpl.p(false)
                    } else {
                        innerImpl.X(-2047347226)
                        innerImpl.p(false)
                    }
                } else {
                    innerImpl.R()
                }
            }, impl), impl, ((dirty shl 3) and 0x380) or 0xc00000, 48)
    } else {
        impl.R()
    }
    impl.r()?.d = { restartComposer: zm, _: Int ->
        SettingsPageScreen(spec, onBack, restartComposer, l80.Q(changed or 1))
    }
}
