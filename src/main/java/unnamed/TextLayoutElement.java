/*
 * Describes a text layout for a modifier node: create copies these settings into a new
 * TextLayoutNode, and update diffs them against an existing node. update writes each changed
 * setting onto the node and refreshes the node's layout cache when the text or any setting
 * changed. Only while the node is attached does it also request semantics, measure and draw
 * invalidation, as the kind of change requires. equals covers every setting and compares the
 * onTextLayout callback by identity.
 */
package unnamed;

public final class TextLayoutElement extends ModifierNodeElement {
    public final AnnotatedText text;
    public final ParagraphStyle style;
    public final MeasureContext density;
    public final FontSource fontFamilyResolver;
    public final Effect onTextLayout;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;

    public TextLayoutElement(AnnotatedText text, ParagraphStyle style, MeasureContext density, FontSource fontFamilyResolver, Effect onTextLayout, int overflow, boolean softWrap, int maxLines) {
        this.text = text;
        this.style = style;
        this.density = density;
        this.fontFamilyResolver = fontFamilyResolver;
        this.onTextLayout = onTextLayout;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean sameCallback;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextLayoutElement)) {
            return false;
        }
        TextLayoutElement textLayoutElement = (TextLayoutElement) obj;
        if (this.text.equals(textLayoutElement.text) && Checks.areEqual(this.style, textLayoutElement.style) && Checks.areEqual(this.density, textLayoutElement.density) && Checks.areEqual(this.fontFamilyResolver, textLayoutElement.fontFamilyResolver)) {
            Effect effect = textLayoutElement.onTextLayout;
            Effect effect2 = this.onTextLayout;
            // The callback is compared by reference, so equal lambdas that are different objects
            // make the elements unequal.
            if (effect2 == effect) {
                sameCallback = true;
            } else {
                sameCallback = false;
            }
            if (sameCallback && this.overflow == textLayoutElement.overflow && this.softWrap == textLayoutElement.softWrap && this.maxLines == textLayoutElement.maxLines) {
                return true;
            }
        }
        return false;
    }

    @Override // unnamed.ModifierNodeElement
    public final ModifierNode create() {
        TextLayoutNode node = new TextLayoutNode();
        node.text = this.text;
        node.style = this.style;
        node.density = this.density;
        node.fontFamilyResolver = this.fontFamilyResolver;
        node.onTextLayout = this.onTextLayout;
        node.overflow = this.overflow;
        node.softWrap = this.softWrap;
        node.maxLines = this.maxLines;
        return node;
    }

    @Override // unnamed.ModifierNodeElement
    public final void update(ModifierNode modifierNode) {
        TextLayoutNode node = (TextLayoutNode) modifierNode;
        ParagraphStyle paragraphStyle = node.style;
        ParagraphStyle paragraphStyle2 = this.style;
        boolean textChanged = false;
        boolean styleLayoutChanged = false;
        // styleLayoutChanged is set only when a different style instance has a span part with a
        // different layout; the same instance counts as unchanged.
        if (paragraphStyle2 == paragraphStyle) {
            paragraphStyle2.getClass();
        } else if (!paragraphStyle2.spanPart.sameLayoutAs(paragraphStyle.spanPart)) {
            styleLayoutChanged = true;
        }
        String str = node.text.text;
        AnnotatedText annotatedText = this.text;
        boolean sameText = Checks.areEqual(str, annotatedText.text);
        boolean sameSpans = Checks.areEqual(node.text.spans, annotatedText.spans);
        // A change in the string or in its spans counts as a text change, and the new text then
        // replaces the node's.
        if (!sameText || !sameSpans) {
            textChanged = true;
        }
        if (textChanged) {
            node.text = annotatedText;
        }
        // The text override is dropped only when the string itself differs; a change to spans
        // alone keeps it.
        if (!sameText) {
            node.textOverride = null;
        }
        // This comparison runs before node.style is replaced, since afterwards it would compare
        // the new style with itself and report no change.
        boolean layoutChanged = true ^ node.style.hasSameLayout(paragraphStyle2);
        node.style = paragraphStyle2;
        int oldMaxLines = node.maxLines;
        int newMaxLines = this.maxLines;
        if (oldMaxLines != newMaxLines) {
            node.maxLines = newMaxLines;
            layoutChanged = true;
        }
        boolean oldSoftWrap = node.softWrap;
        boolean newSoftWrap = this.softWrap;
        if (oldSoftWrap != newSoftWrap) {
            node.softWrap = newSoftWrap;
            layoutChanged = true;
        }
        MeasureContext oldDensity = node.density;
        MeasureContext newDensity = this.density;
        if (!Checks.areEqual(oldDensity, newDensity)) {
            node.density = newDensity;
            layoutChanged = true;
        }
        FontSource oldFontSource = node.fontFamilyResolver;
        FontSource newFontSource = this.fontFamilyResolver;
        if (!Checks.areEqual(oldFontSource, newFontSource)) {
            node.fontFamilyResolver = newFontSource;
            layoutChanged = true;
        }
        int oldOverflow = node.overflow;
        int newOverflow = this.overflow;
        if (oldOverflow != newOverflow) {
            node.overflow = newOverflow;
            layoutChanged = true;
        }
        Effect effect = node.onTextLayout;
        Effect effect2 = this.onTextLayout;
        // A new callback counts as a node change and triggers the same cache update and remeasure
        // as a change to a layout setting.
        boolean nodeChanged = layoutChanged;
        if (effect != effect2) {
            node.onTextLayout = effect2;
            nodeChanged = true;
        }
        if (textChanged || nodeChanged) {
            // This runs after every field has been assigned, so the cache receives the node's
            // current values; the last argument is always null here.
            TextLayoutCache layoutCache = node.getLayoutCache();
            layoutCache.update(node.text, node.style, node.density, node.fontFamilyResolver, node.overflow, node.softWrap, node.maxLines, null);
        }
        // A node that is not attached gets its fields and cache updated but no invalidation
        // requests.
        if (node.isAttached) {
            // Semantics are refreshed on a text change, or on a style layout change only when the
            // node has a layout listener.
            if (textChanged || (styleLayoutChanged && node.layoutListener != null)) {
                NodeInvalidation.invalidateSemantics(node);
            }
            if (textChanged || nodeChanged) {
                ComposeHelpers.requestRemeasure(node);
                RadixCheck.invalidateDraw(node);
            }
            // A style layout change on its own requests a redraw but no remeasure.
            if (styleLayoutChanged) {
                RadixCheck.invalidateDraw(node);
            }
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = this.text.hashCode() * 31;
        int hashCode2 = (this.style.hashCode() + hashCode) * 31;
        int hashCode3 = (this.density.hashCode() + hashCode2) * 31;
        int hashCode4 = (this.fontFamilyResolver.key.hashCode() + hashCode3) * 31;
        Effect effect = this.onTextLayout;
        int hashCode5 = (hashCode4 + (effect != null ? effect.hashCode() : 0)) * 31;
        // Folds overflow, softWrap and maxLines into the running hash before the final fixed
        // multiplication.
        return ((HashUtil.mixBoolean(HashUtil.mixInt(this.overflow, hashCode5, 31), 31, this.softWrap) + this.maxLines) * 31 + 1) * 28629151;
    }
}
