// Stand-in for COUI-Kit's page frame (scaffold, large collapsing top app bar with its state, scroll
// behaviour, colours and icon button, and the modal bottom sheet with its behaviour), written from
// their callers in plain Compose.
@file:JvmName("CouiScaffoldKt")

package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Collapse state of the large top app bar: [heightOffset] runs from 0 (expanded) to
 * -[heightOffsetLimit] (collapsed). [contentScrolled] is kept current by the page and draws the
 * bar's bottom line.
 */
class CouiTopAppBarState(val heightOffsetLimit: Float) {
    var heightOffset by mutableFloatStateOf(0f)
    var contentScrolled by mutableStateOf(false)

    /** 0 when expanded, 1 when collapsed. */
    val collapsedFraction: Float
        get() = if (heightOffsetLimit > 0f) -heightOffset / heightOffsetLimit else 0f

    /** Scrolling up collapses the bar before the content scrolls; scrolling down expands it after. */
    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            if (available.y >= 0f) return Offset.Zero
            val before = heightOffset
            heightOffset = (heightOffset + available.y).coerceIn(-heightOffsetLimit, 0f)
            return Offset(0f, heightOffset - before)
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            if (available.y <= 0f) return Offset.Zero
            val before = heightOffset
            heightOffset = (heightOffset + available.y).coerceIn(-heightOffsetLimit, 0f)
            return Offset(0f, heightOffset - before)
        }
    }

    companion object {
        /** Saves the offset; a restored state keeps [heightOffsetLimit]. */
        fun saver(heightOffsetLimit: Float): Saver<CouiTopAppBarState, Float> = Saver(
            save = { it.heightOffset },
            restore = { CouiTopAppBarState(heightOffsetLimit).apply { heightOffset = it } },
        )
    }
}

/** Ties a [CouiTopAppBarState] to the page's nested scroll. */
class CouiTopAppBarScrollBehavior(val state: CouiTopAppBarState)

/** Container, title, navigation-icon and action colours of the top app bar. */
class CouiTopAppBarColors(val container: Color, val title: Color, val icon: Color, val action: Color)

/** A 40 dp round touch target around [content]. */
@Composable
fun CouiIconButton(modifier: Modifier = Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(modifier.size(40.dp).clip(CircleShape).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        content()
    }
}

/**
 * A large title bar: navigation icon and actions on a 56 dp row, the title below it at 30 sp,
 * shrinking into the row as [scrollBehavior]'s state collapses.
 */
@Composable
fun CouiLargeTopAppBar(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
    scrollBehavior: CouiTopAppBarScrollBehavior,
    darkTheme: Boolean,
    colors: CouiTopAppBarColors,
    windowInsets: WindowInsets,
) {
    val state = scrollBehavior.state
    val fraction = state.collapsedFraction.coerceIn(0f, 1f)
    val titleStyle = LocalCouiTitleStyle.current.copy(
        color = colors.title,
        fontSize = lerp(30.sp, 20.sp, fraction),
    )
    Column(modifier.fillMaxWidth().background(colors.container).windowInsetsPadding(windowInsets)) {
        Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            navigationIcon()
            Box(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                if (fraction >= 1f) CompositionLocalProvider(LocalCouiTitleStyle provides titleStyle, content = title)
            }
            actions()
        }
        if (fraction < 1f) {
            val height = lerp(state.heightOffsetLimitDp(), 0.dp, fraction)
            Box(Modifier.fillMaxWidth().height(height).padding(horizontal = 24.dp), contentAlignment = Alignment.BottomStart) {
                CompositionLocalProvider(LocalCouiTitleStyle provides titleStyle, content = title)
            }
        }
        if (state.contentScrolled) {
            val line = if (darkTheme) Color(0x1FFFFFFF) else Color(0x14000000)
            Box(Modifier.fillMaxWidth().height(0.5.dp).background(line))
        }
    }
}

@Composable
private fun CouiTopAppBarState.heightOffsetLimitDp(): Dp =
    with(LocalDensity.current) { heightOffsetLimit.toDp() }

/** Top bar, content and bottom bar on [containerColor]; [content] gets the padding the bars take. */
@Composable
fun CouiScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    containerColor: Color,
    content: @Composable (PaddingValues) -> Unit,
) {
    SubcomposeLayout(modifier.fillMaxSize().background(containerColor)) { constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val top = subcompose("top", topBar).map { it.measure(loose) }
        val bottom = subcompose("bottom", bottomBar).map { it.measure(loose) }
        val topHeight = top.maxOfOrNull { it.height } ?: 0
        val bottomHeight = bottom.maxOfOrNull { it.height } ?: 0
        val padding = PaddingValues(top = topHeight.toDp(), bottom = bottomHeight.toDp())
        val body = subcompose("content") { content(padding) }.map { it.measure(loose) }
        layout(constraints.maxWidth, constraints.maxHeight) {
            body.forEach { it.place(0, 0) }
            top.forEach { it.place(0, 0) }
            bottom.forEach { it.place(0, constraints.maxHeight - bottomHeight) }
        }
    }
}

/** A modal sheet's behaviour: [hide] closes it (the sheet calls it on a tap outside). */
class SheetBehavior(val hide: () -> Unit)

/** A bottom sheet over a dimmed window: [title], then [content], while [show] holds. */
@Composable
fun CouiBottomSheet(
    show: Boolean,
    onDismissRequest: () -> Unit,
    behavior: SheetBehavior,
    title: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (!show) return
    val scheme = couiColorScheme()
    Dialog(onDismissRequest, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().clickable(onClick = behavior.hide), contentAlignment = Alignment.BottomCenter) {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 640.dp).clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                    .background(colorOf(scheme.surface)).clickable(null, null) {}.navigationBarsPadding(),
            ) {
                Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                    Box(Modifier.size(32.dp, 4.dp).clip(CircleShape).background(colorOf(scheme.outlineVariant)))
                }
                Box(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) { title() }
                content()
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}
