// Stand-ins for types that fragments of the decompiled set (src/main/java/unnamed) name and that no
// file of the tree and no served library defines: their owner, an R8-merged part of COUI-Kit or of
// the app, can't be had here. Each holds only what the built fragments use of it: most are empty
// interfaces or opaque classes. ListOwner.java holds two more.
package unnamed

import android.content.Context
import androidx.compose.ui.Modifier

// BaseLayout
abstract class ColorConverter

// FrameListener, StyleProvider
interface FrameTimeListener

// StyleProvider: the default style is an instance of ClampKt
interface ClampKt

object DefaultStyle : ClampKt

// KeyedState
interface KeyedEntry

// ReleasedProgress
interface js1

// Sentinel
open class BoxedValue(value: Any?)

// SetWrapper
interface SetSource

// ContentFactory
class ContentNode

class DispatchingProvider

// Defaults
class StyleSpec {
    companion object {
        @JvmField val STANDARD = StyleSpec()
    }
}

// FrameRecord
class ColorRecord

class PaintSlot

// ReferenceHolder
class nc1

// TouchTarget
class TouchListener

// IntPair
class IntCell

interface PairSource

// SourceDelegate
interface Source

class SourceImpl

// ThemeDefaults2
class ThemeTokens {
    companion object {
        @JvmField val DEFAULT_TOKENS = ThemeTokens()
    }
}

class Theme(tokens: ThemeTokens)

// SharedConfig
class ValueFactory(kind: Int)

class ScopedValue(factory: ValueFactory)

// IndexedStateHolder
class IndexSnapshot(index: Int)

interface StateSource

// VisibilityHolder
class SelectionModes(context: Context)

interface UiStateHolder

// CallbackProvider
interface DragCallback {
    fun onDragEnd()

    fun onCancel()
}

// FixedSizeProvider
interface EntryProvider {
    fun onReset()

    fun getFlags(): Int

    fun getHash(): Int

    fun getEntries(): Map<*, *>
}

// ContentDelegate
class ContentHolder

object EmptyValue

interface Supplier {
    fun get(): Any?
}

// ItemListBuilder
class CanvasScope

// ObjectSetCleaner
interface Resettable

// CornerRadii: the node its element creates and updates. What the node draws or clips is not known,
// so this one holds the five values and does nothing with them.
class CornerRadiiNode : Modifier.Node() {
    @JvmField var topLeft = 0f
    @JvmField var topRight = 0f
    @JvmField var bottomRight = 0f
    @JvmField var bottomLeft = 0f
    @JvmField var clip = false
}
