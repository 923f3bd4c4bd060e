/*
 * Bundles many small callbacks into one class: the kind set at construction picks a branch, and
 * the two stored objects are cast to whatever that branch needs, so a kind paired with objects of
 * other types fails with a ClassCastException. Branches remove listeners, check semantics, place
 * children, draw under temporary canvas changes, register listeners behind disposers and update
 * state. Most return Unit; the rest return a wrapper, result, disposer, offset or measure result.
 * Kinds 0 through 28 each have a branch, and any other value falls to the default, which removes a
 * child delegate.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.calrira.wiz.CouiShellKt;
import com.calrira.wiz.LogCenter;

import java.util.LinkedHashMap;

public final class SwitchedFunction implements Effect {
    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchedFunction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object input) {
        Object result;
        switch (this.kind) {
            case 0:
                ((ObserverListImpl) this.first).remove((SourceDelegate) this.second);
                result = Unit.INSTANCE;
                break;
            case 1:
                Resources resources = (Resources) this.first;
                OpenHashMap openHashMap = (OpenHashMap) this.second;
                SemanticsNode semanticsNode = (SemanticsNode) input;
                // A node with no descriptor in the map counts as not enabled, so false is passed
                // without touching a null descriptor.
                Descriptor descriptor = (Descriptor) openHashMap.get(semanticsNode.id);
                result = ComposeHelpers.isEnabled(semanticsNode, resources, descriptor != null && descriptor.enabled);
                break;
            case 2:
                Owner owner = (Owner) this.first;
                // Builds a new Wrapper on every call, pairing the owner with the holder inside a
                // Pair tagged 1.
                return new Wrapper(owner, new Pair(1, (Holder) this.second));
            case 3:
                ((Host) this.first).setPositionProvider((PositionProvider) this.second);
                ((Host) this.first).updatePosition();
                return new Result(0);
            case 4:
                ((Receiver) this.first).setModifier(((Modifier2) input).then((Modifier2) this.second));
                result = Unit.INSTANCE;
                break;
            case 5:
                Gesture gesture = (Gesture) this.first;
                Controller controller = (Controller) this.second;
                Release release = (Release) input;
                // The gesture's job is cancelled and cleared before the continuation is resumed,
                // so no job from the gesture survives the release.
                Job job = gesture.job;
                if (job != null) {
                    job.cancel();
                }
                gesture.job = null;
                Continuation continuation = controller.continuation;
                if (continuation != null) {
                    // Retries the resume until it either completes or the continuation is already finished.
                    Object resumeResult;
                    do {
                        resumeResult = continuation.tryResume(Continuation.STATE.get(continuation), Unit.INSTANCE);
                        if (resumeResult != ListFactory.DONE && resumeResult != ListFactory.CANCELLED) {
                            if (resumeResult != ListFactory.RETRY) {
                                continuation.complete(resumeResult);
                            }
                        } else {
                            controller.continuation = null;
                            break;
                        }
                    } while (resumeResult == ListFactory.RETRY);
                }
                // Cleared again after the loop, so whichever branch ended it, the controller holds
                // no continuation once the release is handled.
                controller.continuation = null;
                result = Unit.INSTANCE;
                break;
            case 6:
                // Places the stored placeable at the origin using the frame's layer block.
                PlaceableScope.placeWithLayer((PlaceableScope) input, (Placeable) this.first, 0, 0, ((Frame) this.second).layerBlock, 4);
                result = Unit.INSTANCE;
                break;
            case 7:
                View view = (View) this.first;
                StateHolder stateHolder = (StateHolder) this.second;
                ((DisposableScope) input).getClass();
                // listener3 wraps listener2 and is registered for both pre-draw and attach-state
                // events; the returned Disposer is built from that same listener3.
                Listener2 listener2 = new Listener2(view, stateHolder);
                Listener3 listener3 = new Listener3(view, listener2);
                view.getViewTreeObserver().addOnPreDrawListener(listener3);
                view.addOnAttachStateChangeListener(listener3);
                return new Disposer(7, listener3);
            case 8:
                // The lower 32 bits of the packed position change, read as a float, are the drag
                // delta; the change is consumed before the host is dragged by that delta and the
                // hit distance.
                float intBitsToFloat = Float.intBitsToFloat((int) (4294967295L & PointerHelpers.positionChange((PageItem) input, false)));
                ((PageItem) input).consume();
                GestureHost.dragBy((GestureHost) this.first, intBitsToFloat, ((HitDistance) this.second).distance, 2);
                result = Unit.INSTANCE;
                break;
            case 9:
                Observer observer = (Observer) this.second;
                ((Holder2) this.first).observers.remove(observer);
                result = Unit.INSTANCE;
                break;
            case 10:
                ContentScope contentScope = (ContentScope) input;
                // Content is drawn first, so the rectangle, drawn only while focused or dragging,
                // lies on top of it.
                contentScope.drawContent();
                TextFieldHandle textFieldHandle = (TextFieldHandle) this.first;
                if (((Boolean) textFieldHandle.focusState.getValue()).booleanValue() || ((Boolean) textFieldHandle.dragState.getValue()).booleanValue()) {
                    PainterScope.drawRectDefault(contentScope, (BrushValue) this.second, 0, 0, 0.0f, null, 126);
                }
                result = Unit.INSTANCE;
                break;
            case 11:
                ((PainterScope) input).getClass();
                LinkedHashMap linkedHashMap = LocalRegistry.entries;
                ((DragSession) this.first).painter.draw((ContentScope) this.second);
                result = Unit.INSTANCE;
                break;
            case 12:
                ((DisposableScope) input).getClass();
                TouchExplorationListener explorationListener = new TouchExplorationListener((StateHolder) this.second);
                AccessibilityManager accessibilityManager = (AccessibilityManager) this.first;
                // With a null manager the listener is never registered, yet it is still placed in
                // the returned PairDisposer.
                if (accessibilityManager != null) {
                    accessibilityManager.addTouchExplorationStateChangeListener(explorationListener);
                }
                return new PairDisposer((Object) accessibilityManager, (Object) explorationListener, 0);
            case 13:
                PainterScope painterScope2 = (PainterScope) input;
                painterScope2.getClass();
                float blurOffset = ((BackgroundBlur) this.first).offset;
                ((CanvasTransform) painterScope2.canvasScope().transform).translate(blurOffset, blurOffset);
                try {
                    ((SwitchedFunction) this.second).invoke(painterScope2);
                } finally {
                    ((CanvasTransform) painterScope2.canvasScope().transform).translate(-blurOffset, -blurOffset);
                }
                result = Unit.INSTANCE;
                break;
            case 14:
                ((DisposableScope) input).getClass();
                // Pairs the two cleanups in a PairDisposer tagged 1, where kind 12 uses tag 0.
                result = new PairDisposer((Object) (Cleanup) this.first, (Object) (Cleanup) this.second, 1);
                break;
            case 15:
                RenderOwner renderOwner = (RenderOwner) input;
                renderOwner.getClass();
                ((StateHolder) this.second).setValue(renderOwner);
                ((ShapeOverlay) this.first).coordinates.setValue(renderOwner);
                result = Unit.INSTANCE;
                break;
            case 16:
                PainterScope painterScope3 = (PainterScope) input;
                painterScope3.getClass();
                RenderOwner renderOwner2 = (RenderOwner) this.second;
                ShapeOverlay overlay = (ShapeOverlay) this.first;
                AnimationJob animationJob = overlay.layer;
                Path2 path2 = overlay.path;
                float[] matrix = overlay.matrix;
                RenderOwner renderOwner3 = (RenderOwner) overlay.coordinates.getValue();
                // Drawing is skipped unless both coordinate sets are attached and the layer's size
                // is not zero.
                if (renderOwner3 != null && renderOwner3.isAttached() && renderOwner2.isAttached() && !ValueHolder.sizeEquals(animationJob.size, 0)) {
                    MatrixUtil.reset(matrix);
                    // The matrix is reset and then filled with the transform from the overlay's
                    // coordinates to the stored ones, and the path is rebuilt from the shape's
                    // outline at the overlay's size, so nothing from an earlier frame carries
                    // over.
                    renderOwner2.transformFrom(renderOwner3, matrix);
                    path2.reset();
                    StateFactory.addOutline(path2, overlay.shape.createOutline(RangeUtil.toSize(renderOwner3.size()), painterScope3.getLayoutDirection(), painterScope3));
                    CanvasScope canvasScope = painterScope3.canvasScope();
                    long savedSize = canvasScope.getSize();
                    canvasScope.getCanvas().save();
                    try {
                        ((CanvasScope) ((CanvasTransform) canvasScope.transform).scope).getCanvas().concat(matrix);
                        CanvasScope innerScope = painterScope3.canvasScope();
                        long innerSize = innerScope.getSize();
                        innerScope.getCanvas().save();
                        try {
                            ((CanvasTransform) innerScope.transform).clipPath(path2, 1);
                            RangeUtil.drawLayer(painterScope3, animationJob);
                        } finally {
                            innerScope.getCanvas().restore();
                            innerScope.setSize(innerSize);
                        }
                    } finally {
                        HashUtil.restore(canvasScope, savedSize);
                    }
                }
                result = Unit.INSTANCE;
                break;
            case 17:
                RippleDrawer drawer = (RippleDrawer) this.first;
                StateListDrawable stateListDrawable = (StateListDrawable) this.second;
                ContentScope contentScope2 = (ContentScope) input;
                contentScope2.getClass();
                DrawState drawState = contentScope2.drawState;
                contentScope2.drawContent();
                // The drawable is drawn only while alpha is above zero and resize accepts the
                // rounded width and height taken from the upper and lower 32 bits of the packed
                // draw size.
                if (((Number) drawer.alpha.current()).floatValue() > 0.0f && drawer.resize(ComposeHelpers.roundToInt(Float.intBitsToFloat((int) (drawState.getSize() >> 32))), ComposeHelpers.roundToInt(Float.intBitsToFloat((int) (drawState.getSize() & 4294967295L))))) {
                    stateListDrawable.setState(((Boolean) drawer.pressed.getValue()).booleanValue() ? new int[]{android.R.attr.state_pressed} : new int[0]);
                    stateListDrawable.setBounds(drawer.bounds);
                    // Alpha in 0..1 is scaled to 0..255, so 0.4 gives 102.
                    stateListDrawable.setAlpha(ComposeHelpers.roundToInt(((Number) drawer.alpha.current()).floatValue() * 255.0f));
                    stateListDrawable.draw(CanvasUtil.nativeCanvas(drawState.params.getCanvas()));
                }
                result = Unit.INSTANCE;
                break;
            case 18:
                MeasureScope measureScope = (MeasureScope) input;
                measureScope.getClass();
                RenderContext renderContext = new RenderContext();
                MeasureBlock measureBlock = new MeasureBlock((PageMeasurePolicy) this.first, (MeasureConfig) this.second, renderContext);
                // Each call builds a fresh RenderContext and MeasureBlock, then measures through a
                // MeasureLambda tagged 17.
                result = measureScope.measure(new MeasureLambda(17, measureBlock));
                break;
            case 19:
                AnimatedValue animatedValue = (AnimatedValue) this.first;
                StateHolder stateHolder2 = (StateHolder) this.second;
                RenderOwner renderOwner4 = (RenderOwner) input;
                renderOwner4.getClass();
                animatedValue.coordinates = renderOwner4;
                // The coordinates are kept on the animated value, and their size is published as a
                // new ValueHolder.
                stateHolder2.setValue(new ValueHolder(renderOwner4.size()));
                result = Unit.INSTANCE;
                break;
            case 20:
                PositionOverride override = (PositionOverride) this.first;
                MagnifierPositionCalculator magnifierPositionCalculator = (MagnifierPositionCalculator) this.second;
                ((Density) input).getClass();
                // A non-null override takes precedence; otherwise the calculator's current packed
                // position is returned.
                return new PackedOffset(override != null ? override.position : ((PackedOffset) magnifierPositionCalculator.positionState.getValue()).packed);
            case 21:
                // The second coordinate is the scroll value truncated to an int, so 12.7 places at
                // 12.
                PlaceableScope.placeWithLayer((PlaceableScope) input, (Placeable) this.first, 0, (int) ((ScrollBar) this.second).scroll.current(), null, 12);
                result = Unit.INSTANCE;
                break;
            case 22:
                ((DisposableScope) input).getClass();
                AnimationJob animationJob2 = (AnimationJob) this.first;
                // Clipping is turned on before the layer is attached to the ripple host.
                animationJob2.setClip(true);
                animationJob2.attach((RippleHost) this.second);
                return new Result(3);
            case 23:
                PlaceableScope placeableScope = (PlaceableScope) input;
                placeableScope.getClass();
                // Both placeables go at the origin with zero z-index, the first one placed before
                // the second.
                placeableScope.place((Placeable) this.first, 0, 0, 0.0f);
                placeableScope.place((Placeable) this.second, 0, 0, 0.0f);
                result = Unit.INSTANCE;
                break;
            case 24:
                return CouiShellKt.onShellEvent((LogCenter) this.first, (StateHolder) this.second, (ShellEvent) input);
            case 25:
                ComposeLambda callback = (ComposeLambda) this.first;
                AnimationState outAnim = (AnimationState) this.second;
                // The target changes only when no callback is set; with a callback present the
                // input is ignored.
                if (callback == null) {
                    long target = ((ValueHolder) input).packed;
                    outAnim.target = target;
                }
                result = Unit.INSTANCE;
                break;
            case 26:
                ((DisposableScope) input).getClass();
                FocusChangeListener focusListener = new FocusChangeListener((VisibilityController) this.second);
                View v = (View) this.first;
                // The listener goes on the view's tree observer, and the returned FocusDisposer
                // carries the view, the listener and the controller.
                v.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
                return new FocusDisposer(v, focusListener, (VisibilityController) this.second, 0);
            case 27:
                PainterScope nodeScope = (PainterScope) input;
                nodeScope.getClass();
                ((OverlayNode) this.first).drawer.draw(nodeScope, (RenderOwner) this.second);
                result = Unit.INSTANCE;
                break;
            case 28:
                // Draws the block with this scope's draw state temporarily replaced by the receiver's.
                PainterScope painterScope4 = (PainterScope) input;
                PainterScope painterScope5 = (PainterScope) this.first;
                Effect drawBlock = (Effect) this.second;
                Density sourceDensity = painterScope4.canvasScope().getDensity();
                LayoutDirection sourceDirection = painterScope4.canvasScope().getLayoutDirection();
                BitmapInfo sourceCanvas = painterScope4.canvasScope().getCanvas();
                long sourceSize = painterScope4.canvasScope().getSize();
                AnimationJob sourceLayer = (AnimationJob) painterScope4.canvasScope().layer;
                // All five properties of both scopes are read before any of them changes, so the
                // finally block can restore the stored scope's own density, direction, canvas,
                // size and layer even if the block throws.
                Density originalDensity = painterScope5.canvasScope().getDensity();
                LayoutDirection originalDirection = painterScope5.canvasScope().getLayoutDirection();
                BitmapInfo originalCanvas = painterScope5.canvasScope().getCanvas();
                long originalSize = painterScope5.canvasScope().getSize();
                AnimationJob originalLayer = (AnimationJob) painterScope5.canvasScope().layer;
                CanvasScope targetScope = painterScope5.canvasScope();
                targetScope.setDensity(sourceDensity);
                targetScope.setLayoutDirection(sourceDirection);
                targetScope.setCanvas(sourceCanvas);
                targetScope.setSize(sourceSize);
                targetScope.layer = sourceLayer;
                // Saving the source canvas lets restore undo any canvas state the block leaves
                // behind.
                sourceCanvas.save();
                try {
                    drawBlock.invoke(painterScope5);
                } finally {
                    sourceCanvas.restore();
                    CanvasScope restoredScope = painterScope5.canvasScope();
                    restoredScope.setDensity(originalDensity);
                    restoredScope.setLayoutDirection(originalDirection);
                    restoredScope.setCanvas(originalCanvas);
                    restoredScope.setSize(originalSize);
                    restoredScope.layer = originalLayer;
                }
                result = Unit.INSTANCE;
                break;
            default:
                ((ObserverListImpl) this.first).remove((ChildDelegate) this.second);
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
