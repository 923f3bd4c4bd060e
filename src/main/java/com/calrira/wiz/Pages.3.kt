package com.calrira.wiz

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import unnamed.CouiTextStyle

// Bumped whenever dual mode changes so the fly-close values recompute.
private val dualModeRev = mutableStateOf(0)

private fun openNotificationSettingsAction() {
    NotifBoxLauncher.openNotificationSettings()
}

private fun idxSideValue(): String {
    return Cfg.idxSide()
}

private fun saveIdxSide(newVal: String) {
    Cfg.setIdxSide(newVal)
}

/**
 * The enabled flag is unused; any change bumps the counter so readers of dualModeRev recompute.
 */
private fun bumpDualModeRev(enabled: Boolean) {
    dualModeRev.value = dualModeRev.value + 1
}

/**
 * Dual mode keeps fly-close on, so a stored 0 shows as single-tap ("1"). Reading dualModeRev
 * re-runs this when dual mode changes.
 */
private fun flyCloseValue(): String {
    // Read only to subscribe to dual mode changes.
    dualModeRev.value
    val flyClose = Cfg.flyClose()
    if (Cfg.dualMode() && flyClose == 0) {
        return "1"
    }
    return flyClose.toString()
}

private fun saveFlyClose(newVal: String) {
    // While dual mode is on, "0" is dropped so fly-close cannot be turned off; any other value is
    // saved and then pushed.
    if (!Cfg.dualMode() || newVal != "0") {
        Cfg.saveStr("calrira_fly_close", newVal)
        Cfg.push()
    }
}

private fun flyCloseLabel(newVal: String): String {
    val labels = listOf("关闭此功能", "单击关闭", "双击关闭")
    // Non-numeric input maps to index 0 and numbers are clamped, so "-1" shows the first label and
    // "7" the last.
    return labels[newVal.toIntOrNull()?.coerceIn(0, 2) ?: 0]
}

private fun flyCloseDisabledHint(newVal: String): String? {
    // Read only to subscribe to dual mode changes.
    dualModeRev.value
    if (newVal == "0" && Cfg.dualMode()) {
        return "请先关闭便捷/自由小窗双模式"
    }
    return null
}

private fun doubleTapValue(): String {
    val doubleTapClose = Cfg.getInt("calrira_double_tap_close", 0) == 1
    val landscapeFullscreen = Cfg.getInt("calrira_landscape_fullscreen", 0) == 1
    // Two flags packed as bits: double-tap close adds 1 and landscape fullscreen adds 2, so both
    // on gives "3".
    return when {
        doubleTapClose && landscapeFullscreen -> "3"
        doubleTapClose -> "1"
        landscapeFullscreen -> "2"
        else -> "0"
    }
}

/**
 * Inverse of doubleTapValue: "3" sets both flags and any other unlisted value clears both.
 */
private fun saveDoubleTap(newVal: String) {
    Cfg.save("calrira_double_tap_close", newVal == "1" || newVal == "3")
    Cfg.save("calrira_landscape_fullscreen", newVal == "2" || newVal == "3")
}

private fun doubleTapLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "1" -> "竖屏双击关闭"
    "2" -> "横屏双击全屏"
    else -> "全部开启"
}

private fun flyMiniValue(): String {
    val flyMini = Cfg.getInt("calrira_fly_mini", 0) == 1
    val flyMiniEasy = Cfg.getInt("calrira_fly_mini_easy", 0) == 1
    // The easy flag only counts when fly-mini is on, so "0" is returned whatever the easy flag
    // holds.
    return when {
        !flyMini -> "0"
        flyMiniEasy -> "2"
        else -> "1"
    }
}

/**
 * Any value other than "0" turns fly-mini on; only "2" also turns on the easy variant.
 */
private fun saveFlyMini(newVal: String) {
    Cfg.save("calrira_fly_mini", newVal != "0")
    Cfg.save("calrira_fly_mini_easy", newVal == "2")
}

private fun flyMiniLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "2" -> "一点点滑动"
    else -> "快速上滑"
}

private fun miniCornerValue(): String {
    // A stored 0 and any unknown number both read as "RT".
    return when (Cfg.miniCorner()) {
        1 -> "LT"
        2 -> "LB"
        3 -> "RB"
        else -> "RT"
    }
}

private fun saveMiniCorner(newVal: String) {
    // "RT" and unrecognized values are both stored as "0".
    val corner = when (newVal) {
        "LT" -> "1"
        "LB" -> "2"
        "RB" -> "3"
        else -> "0"
    }
    Cfg.saveStr("calrira_mini_corner", corner)
}

private fun miniCornerLabel(newVal: String) = when (newVal) {
    "RB" -> "右下"
    "LT" -> "左上"
    "LB" -> "左下"
    else -> "关闭"
}

private fun keepAliveValue(): String {
    // Same bit packing as doubleTapValue: dock keep-alive adds 1 and screen keep adds 2.
    return if (Cfg.getInt("calrira_dock_keep_alive", 0) == 1) {
        if (Cfg.getInt("calrira_screen_keep", 0) == 1) "3" else "1"
    } else if (Cfg.getInt("calrira_screen_keep", 0) == 1) "2" else "0"
}

private fun saveKeepAlive(newVal: String) {
    Cfg.save("calrira_dock_keep_alive", newVal == "1" || newVal == "3")
    Cfg.save("calrira_screen_keep", newVal == "2" || newVal == "3")
}

private fun keepAliveLabel(newVal: String) = when (newVal) {
    "0" -> "关闭"
    "1" -> "仅贴边时继续"
    "2" -> "仅息屏后继续"
    else -> "全部开启"
}

@Composable
private fun LightOpenCards(switchCap: String?, switchOn: Boolean, onSwitchChange: (Boolean) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Cards are laid out two per row.
        LIGHT_CARDS.chunked(2).forEach { pair ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (card in pair) {
                    LightCardItem(card, switchCap, switchOn, onSwitchChange, Modifier.weight(1f))
                }
                // A trailing Spacer of equal weight keeps a lone last card at half width instead
                // of stretching it.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun LightCardItem(
    card: LightCard,
    switchCap: String?,
    switchOn: Boolean,
    onSwitchChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val pc = CouiUiKt.rememberPageColors()
    val cap = remember(card.key) { Caps.capOf(card.key) }
    // A card with no cap counts as supported. A null from supported() counts as unsupported.
    val capSupported = remember(card.key, cap) { cap?.let { Caps.supported(it) == true } ?: true }
    var checked by remember(card.key) { mutableStateOf(Cfg.getInt(card.key, 0) == 1) }

    Column(
        modifier = modifier.clip(RoundedCornerShape(18.dp)).background(pc.background).clickable {
            if (!capSupported) {
                toast(CAP_NO_SUPPORT)
            } else {
                val wasChecked = checked
                val newValue = !wasChecked
                // Turning a card on also enables its master switch when that is still off.
                if (!wasChecked && switchCap != null && !switchOn) {
                    Cfg.save(switchCap, true)
                    onSwitchChange(true)
                }
                // The check state only flips once saveToggle reports success.
                saveToggle(card.key, newValue) { saved -> if (saved) checked = newValue }
            }
        }.padding(horizontal = 10.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(card.icon),
            contentDescription = null,
            modifier = Modifier.height(118.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(10.dp))
        CouiText(card.title, style = CouiTextStyle.ItemTitle, color = pc.textPrimary, maxLines = 1)
        Spacer(Modifier.height(12.dp))
        Box(
            modifier = Modifier.size(24.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (checked) pc.accent else Color.Transparent)
                .border(1.5.dp, if (checked) pc.accent else pc.outline, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center
        ) {
            if (checked) {
                // Check mark
                Canvas(Modifier.size(14.dp)) {
                    val path = Path()
                    // Points are fractions of the 14dp canvas, so the check mark scales with its
                    // size.
                    path.moveTo(size.width * 0.12f, size.height * 0.55f)
                    path.lineTo(size.width * 0.42f, size.height * 0.82f)
                    path.lineTo(size.width * 0.9f, size.height * 0.2f)
                    drawPath(
                        path,
                        Color.White,
                        style = Stroke(width = 2.2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                    )
                }
            }
        }
    }
}
