/*
 * Places popup content near an anchor point, or through a fallback menu provider when no anchor is
 * given. It then clamps the content into optional limits and works out a curved tail from the
 * content's center back to the target. Nothing is computed, and no state changes, until both
 * contentSizeState and originState hold values. The computed position, tail offset and placement
 * are published through states, and calculatePosition returns 0 on every path.
 */
package unnamed;

public final class MagnifierPositionCalculator implements PositionProvider {
    public final MenuPositionProvider fallbackProvider;
    public final PlacementHolder placementHolder;
    public final DispatchingProvider anchorProvider;
    public final BoundsProvider boundsProvider;
    public final int verticalOffset;
    public final ValueProducer clampBoundsProvider;
    /**
     * Content size packed with width high and height low; null until it is set.
     */
    public final BooleanState contentSizeState;
    /**
     * Origin whose x is subtracted for tailOffsetState and which is combined with the computed
     * position.
     */
    public final BooleanState originState;
    public final BooleanState positionState;
    /**
     * Target x relative to the origin's x.
     */
    public final BooleanState tailOffsetState;

    public MagnifierPositionCalculator(MenuPositionProvider fallbackProvider, PlacementHolder placementHolder, DispatchingProvider anchorProvider, BoundsProvider boundsProvider, int verticalOffset, ValueProducer clampBoundsProvider) {
        this.fallbackProvider = fallbackProvider;
        this.placementHolder = placementHolder;
        this.anchorProvider = anchorProvider;
        this.boundsProvider = boundsProvider;
        this.verticalOffset = verticalOffset;
        this.clampBoundsProvider = clampBoundsProvider;
        this.contentSizeState = StateFactory.stateOf(null);
        this.originState = StateFactory.stateOf(null);
        this.positionState = StateFactory.stateOf(new PackedIntOffset(0L));
        this.tailOffsetState = StateFactory.stateOf(0.0f);
    }

    @Override
    public final long calculatePosition(IntBounds anchorBounds, long windowSize, Direction direction, long popupSize) {
        ValueHolder sizeHolder = (ValueHolder) this.contentSizeState.getValue();
        if (sizeHolder == null) {
            return 0L;
        }
        long contentSize = sizeHolder.value;
        PackedIntOffset originHolder = (PackedIntOffset) this.originState.getValue();
        if (originHolder == null) {
            return 0L;
        }
        long origin = originHolder.packed;
        PackedOffset anchor = (PackedOffset) this.anchorProvider.invoke();
        long position;
        if (anchor != null) {
            // The float anchor is rounded to integer pixels before placement.
            long anchorPoint = GeometryMath.round(anchor.packed);
            IntBounds bounds = (IntBounds) this.boundsProvider.invoke();
            if (bounds == null) {
                // Without a bounds provider result, the whole window serves as bounds.
                bounds = ComposeHelpers.createIntRect(0L, windowSize);
            }
            int anchorX = (int) (anchorPoint >> 32);
            int windowWidth = (int) (windowSize >> 32);
            int contentWidth = (int) (contentSize >> 32);
            MenuPositionProvider provider = this.fallbackProvider;
            int margin = provider.edgeMargin;
            int minX = Math.max(bounds.left, margin);
            // Example: bounds 0..1000, window 1080, margin 16, content 300 wide give minX 16 and
            // maxX 700.
            int maxX = Math.min(bounds.right, windowWidth - margin) - contentWidth;
            int x;
            if (maxX < minX) {
                // Not enough room: center the content on the bounds.
                x = (int) (bounds.center() >> 32) - contentWidth / 2;
            } else {
                int offsetX = provider.horizontalOffset;
                int directedOffset = direction == Direction.Rtl ? -offsetX : offsetX;
                // Centered on the anchor, nudged by the horizontal offset (mirrored in RTL), then
                // clamped. With anchorX 500 and offset 8, 500 - 150 + 8 = 358 stays as is.
                x = Coercion.clampInt(anchorX - contentWidth / 2 + directedOffset, minX, maxX);
            }
            // The first choice puts the content's top verticalOffset below the anchor.
            int y = (int) (anchorPoint & 0xffffffffL) + this.verticalOffset;
            int contentHeight = (int) (contentSize & 0xffffffffL);
            int flippedY = y - contentHeight;
            int bottom = bounds.bottom;
            int maxY = bottom - contentHeight;
            int top = bounds.top;
            if (maxY < top) {
                // maxY is floored at top so the clamp below still gets a valid range when the
                // content is taller than the bounds.
                maxY = top;
            }
            // Prefer below the anchor, then above it, else clamp into the bounds.
            if (y < top || y + contentHeight > bottom) {
                // Example: top 0, bottom 800, y 700, height 200 overflow the bottom (900), so the
                // content flips to 500, where its bottom meets y.
                if (flippedY >= top && contentHeight + flippedY <= bottom) {
                    y = flippedY;
                } else {
                    y = Coercion.clampInt(y, top, maxY);
                }
            }
            position = (long) x << 32 | y & 0xffffffffL;
        } else {
            // The fallback is given the content size in place of popupSize.
            position = this.fallbackProvider.calculatePosition(anchorBounds, windowSize, direction, contentSize);
        }
        ValueProducer clampBounds = this.clampBoundsProvider;
        if (clampBounds != null) {
            IntBounds limits = (IntBounds) clampBounds.invoke();
            if (limits != null) {
                int left = limits.left;
                int maxLeft = limits.right - (int) (contentSize >> 32);
                // Upper bounds below the lower ones fall back to the lower ones, so content wider
                // or taller than the limits pins to the left or top.
                int clampedX = Coercion.clampInt((int) (position >> 32), left, maxLeft < left ? left : maxLeft);
                int top = limits.top;
                int maxTop = limits.bottom - (int) (contentSize & 0xffffffffL);
                position = (long) clampedX << 32 | Coercion.clampInt((int) (position & 0xffffffffL), top, maxTop < top ? top : maxTop) & 0xffffffffL;
            }
        }
        // Content center as floats, packed with x high and y low.
        float centerY = (int) (contentSize & 0xffffffffL) / 2.0f + (int) (position & 0xffffffffL);
        long centerXBits = Float.floatToRawIntBits((int) (contentSize >> 32) / 2.0f + (int) (position >> 32));
        long contentCenter = Float.floatToRawIntBits(centerY) & 0xffffffffL | centerXBits << 32;
        float targetX;
        if (anchor != null) {
            targetX = Float.intBitsToFloat((int) (anchor.packed >> 32));
        } else {
            targetX = (anchorBounds.left + anchorBounds.right) / 2.0f;
        }
        // The target is the anchor x, or the anchor bounds' horizontal middle without an anchor.
        float tailOffset = targetX - (int) (origin >> 32);
        this.tailOffsetState.setValue(tailOffset);
        float targetY;
        if (anchor != null) {
            targetY = Float.intBitsToFloat((int) (anchor.packed & 0xffffffffL));
        } else {
            float contentCenterY = Float.intBitsToFloat((int) (contentCenter & 0xffffffffL));
            int top = anchorBounds.top;
            int bottom = anchorBounds.bottom;
            // Without an anchor, the tail aims at the anchor bounds' edge facing the content: the
            // bottom edge if the content center is below their middle, else the top.
            targetY = contentCenterY > (top + bottom) / 2.0f ? (float) bottom : top;
        }
        long targetXBits = Float.floatToRawIntBits(targetX);
        // Vector from the content center to the target.
        long tail = PackedOffset.minus(Float.floatToRawIntBits(targetY) & 0xffffffffL | targetXBits << 32, contentCenter);
        // Negates both packed components.
        long reversed = tail ^ 0x8000000080000000L;
        float length = PackedOffset.distance(reversed);
        Placement placement;
        // Tails shorter than one pixel get the tail point itself as the first control point and no
        // curve.
        if (length < 1.0f) {
            placement = new Placement(tail, tail, 0L);
        } else {
            // Strength ramps from 0 at 30 px to 1 at 400 px; a 215 px tail gives 0.5.
            float strength = Coercion.clampFloat((length - 30.0f) / 370.0f, 0.0f, 1.0f);
            int dxBits = (int) (reversed >> 32);
            float absDx = Math.abs(Float.intBitsToFloat(dxBits));
            int dyBits = (int) (reversed & 0xffffffffL);
            // The smaller axis over the larger makes the bend 0 for straight horizontal or
            // vertical tails and largest for diagonals; dx = dy at strength 0.5 gives about 65.
            float bend = 130.0f * strength * (Math.min(absDx, Math.abs(Float.intBitsToFloat(dyBits)))
                    / (Math.max(Math.abs(Float.intBitsToFloat(dxBits)), Math.abs(Float.intBitsToFloat(dyBits))) + 0.0001f));
            // Unit vector perpendicular to the reversed tail: (-dy, dx) / length.
            float normalX = -Float.intBitsToFloat(dyBits) / length;
            float normalY = Float.intBitsToFloat(dxBits) / length;
            long normalXBits = Float.floatToRawIntBits(normalX);
            long normal = Float.floatToRawIntBits(normalY) & 0xffffffffL | normalXBits << 32;
            // Flipped when needed so the normal's y is never negative, fixing the side the curve
            // bows toward.
            if (Float.intBitsToFloat((int) (normal & 0xffffffffL)) < 0.0f) {
                normal ^= 0x8000000080000000L;
            }
            // When the normal's y is under 0.001 in size, (0, 1) is used in its place.
            long bendOffset = PackedOffset.times(bend,
                    Math.abs(Float.intBitsToFloat((int) (normal & 0xffffffffL))) < 0.001f
                    ? (long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(1.0f) & 0xffffffffL
                    : normal);
            // Control points at 35% and 65% of the way back, pushed sideways by the bend.
            placement = new Placement(tail, PackedOffset.plus(PackedOffset.plus(tail, PackedOffset.times(0.35f, reversed)), bendOffset), PackedOffset.plus(PackedOffset.plus(tail, PackedOffset.times(0.65f, reversed)), bendOffset));
        }
        // The placement and position are published for readers of these states.
        this.placementHolder.placement.setValue(placement);
        long combined = PackedIntOffset.combine(position, origin);
        PackedIntOffset result = new PackedIntOffset(combined);
        this.positionState.setValue(result);
        return 0L;
    }
}
