/*
 * Shows an Android Magnifier at a point made of this node's anchor center plus an offset from
 * sourceCenter. onAttach starts observing reads, creates the drawSignals channel and launches a
 * coroutine, and each draw then sends a Unit into that channel. updateMagnifier recomputes the
 * center: it hides the magnifier when either offset is unspecified, and otherwise creates it if
 * needed, shows it and reports its size into sizeState. recreateMagnifier swaps in a new platform
 * instance, and onDetach dismisses and drops it.
 */
package unnamed;

import android.view.View;
import android.widget.Magnifier;

public final class MagnifierNode extends ModifierNode implements PositionAwareNode, ObserverNode, DrawingNode, SemanticsNode {
    /**
     * Latest layout coordinates from onGloballyPositioned; null until the node is first
     * positioned.
     */
    public final BooleanState coordinatesState;
    public SharedCallback sizeCallback;
    public OffsetSource sourceCenter;
    public MagnifierSizeState sizeState;
    /**
     * The last shown center, packed as two floats; it starts as the unspecified marker and returns
     * to it whenever the magnifier is hidden.
     */
    public long magnifierCenter;
    /**
     * The platform size last reported into sizeState, so unchanged sizes are not reported again.
     */
    public ValueHolder lastSize;
    /**
     * Resolved from the layout node on first need and reused after that.
     */
    public DensityScale density;
    public View view;
    /**
     * Wraps the platform Magnifier in target; null before the first show and after detach.
     */
    public CanvasAdapter magnifierHolder;
    /**
     * Created on the first getCenter call and reused after that.
     */
    public LazyValue anchorCenter;
    /**
     * Null until onAttach; draw sends nothing before then.
     */
    public UpdateChannel drawSignals;

    public MagnifierNode(OffsetSource sourceCenter, MagnifierSizeState sizeState, SharedCallback sizeCallback) {
        this.sourceCenter = sourceCenter;
        this.sizeState = sizeState;
        this.sizeCallback = sizeCallback;
        this.coordinatesState = new BooleanState(null, SharedCallback.DEFAULT_POLICY);
        this.magnifierCenter = 9205357640488583168L;
    }

    @Override
    public final void applySemantics(SemanticsReceiver receiver) {
        receiver.set(MagnifierSemantics.POSITION_KEY, new MagnifierLambda(this, 1));
    }

    @Override
    public final void onAttach() {
        // Reads are observed and the channel exists before the coroutine is launched.
        onObservedReadsChanged();
        this.drawSignals = ColorConverter.createChannel(0, 7, null);
        ComposeUtils2.launch(getCoroutineScope(), null, new SuspendBlock(this, null, 7), 1);
    }

    @Override
    public final void onDetach() {
        // The holder is cleared after dismissing, so a later updateMagnifier builds a fresh
        // platform instance.
        CanvasAdapter canvasAdapter = this.magnifierHolder;
        if (canvasAdapter != null) {
            ((android.widget.Magnifier) canvasAdapter.target).dismiss();
        }
        this.magnifierHolder = null;
    }

    @Override
    public final void onGloballyPositioned(NodeHolder nodeHolder) {
        this.coordinatesState.setValue(nodeHolder);
    }

    public final long getCenter() {
        // The derived state is built once and then read on each call, returning its packed offset.
        if (this.anchorCenter == null) {
            this.anchorCenter = StateFactory.derivedStateOf(new MagnifierLambda(this, 2));
        }
        LazyValue lazyValue = this.anchorCenter;
        return lazyValue != null ? ((PackedOffset) lazyValue.getValue()).packed : 9205357640488583168L;
    }

    public final void recreateMagnifier() {
        // The old magnifier is dismissed before it is replaced, so two are never shown at once.
        // lastSize is kept, so updateSize reports only when the new instance's size differs.
        CanvasAdapter canvasAdapter = this.magnifierHolder;
        if (canvasAdapter != null) {
            ((android.widget.Magnifier) canvasAdapter.target).dismiss();
        }
        this.view = this.view != null ? this.view : LayoutHelper.requireView(this);
        this.density = this.density != null ? this.density : NodeUtils.requireLayoutNode(this).density;
        this.magnifierHolder = new CanvasAdapter(23, new android.widget.Magnifier(this.view));
        updateSize();
    }

    public final void updateMagnifier() {
        // Density is needed first because sourceCenter takes it to produce its offset.
        DensityScale currentDensity = this.density;
        if (currentDensity == null) {
            currentDensity = NodeUtils.requireLayoutNode(this).density;
            this.density = currentDensity;
        }
        long sourceOffset = ((PackedOffset) this.sourceCenter.invoke(currentDensity)).packed;
        // 0x7fc000007fc00000 marks an unspecified offset.
        if ((0x7fffffff7fffffffL & sourceOffset) == 9205357640488583168L || (getCenter() & 0x7fffffff7fffffffL) == 9205357640488583168L) {
            // Either offset is unspecified: clear the center and dismiss, but keep the holder so
            // the next valid update reuses it.
            this.magnifierCenter = 9205357640488583168L;
            CanvasAdapter canvasAdapter = this.magnifierHolder;
            if (canvasAdapter != null) {
                ((android.widget.Magnifier) canvasAdapter.target).dismiss();
            }
        } else {
            // Center = anchor center + source offset; the platform magnifier is created only when
            // first needed.
            this.magnifierCenter = PackedOffset.plus(getCenter(), sourceOffset);
            if (this.magnifierHolder == null) {
                recreateMagnifier();
            }
            CanvasAdapter holder = this.magnifierHolder;
            if (holder != null) {
                long center = this.magnifierCenter;
                Magnifier magnifier = (Magnifier) holder.target;
                if (!Float.isNaN(Float.NaN)) {
                    magnifier.setZoom(Float.NaN);
                }
                if ((0x7fc000007fc00000L & 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    magnifier.show(Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) (center & 0xffffffffL)),
                            Float.intBitsToFloat((int) (9205357640488583168L >> 32)),
                            Float.intBitsToFloat((int) (0xffffffffL & 0x7fc000007fc00000L)));
                } else {
                    magnifier.show(Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) (0xffffffffL & center)));
                }
            }
            // The size is checked after every show, and updateSize itself skips unchanged sizes.
            updateSize();
        }
    }

    /**
     * Does nothing without a magnifier or a density, or when the size matches lastSize. The pixel
     * size is turned into dp with this node's density and back into pixels with the state's own
     * density. Example: 200×100 px at density 2 is 100×50 dp, which becomes 300×150 px at density
     * 3. The result is packed with width in the high 32 bits.
     */
    public final void updateSize() {
        CanvasAdapter canvasAdapter = this.magnifierHolder;
        if (canvasAdapter != null) {
            DensityScale currentDensity = this.density;
            if (currentDensity == null || ValueHolder.equalsValue(canvasAdapter.size(), this.lastSize)) {
                return;
            }
            MagnifierSizeState state = this.sizeState;
            long dpSize = currentDensity.toDpSize(RangeUtil.toSize(canvasAdapter.size()));
            DensityScale stateDensity = state.density;
            StateHolder sizeValue = state.size;
            long packedSize = (long) stateDensity.roundToPx(DpSizeMath.width(dpSize)) << 32 | stateDensity.roundToPx(DpSizeMath.height(dpSize)) & 0xffffffffL;
            sizeValue.setValue(new ValueHolder(packedSize));
            long currentSize = canvasAdapter.size();
            this.lastSize = new ValueHolder(currentSize);
        }
    }

    @Override
    public final void onObservedReadsChanged() {
        // Registers MagnifierLambda variant 0 under read observation; runs on attach and again
        // whenever observed reads change.
        ObserverSupport.observeReads(this, new MagnifierLambda(this, 0));
    }

    @Override
    public final void draw(ContentDrawer drawer) {
        // Content is drawn before the signal is sent, so whoever receives it runs after this
        // frame's content draw.
        drawer.drawContent();
        ErrorMapper channel = this.drawSignals;
        if (channel != null) {
            channel.trySend(UnitValue.INSTANCE);
        }
    }
}
