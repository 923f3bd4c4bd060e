/*
 * Caches a ParagraphLayout for a fixed text and style. It rebuilds the layout only when none
 * exists yet, the layout direction changes, or the current layout reports itself stale. Callers
 * must call ensureParagraph before reading paragraph, which starts out null.
 */
package unnamed;

import java.util.List;

public final class ParagraphCache {
    public ParagraphLayout paragraph;
    public LayoutDirection layoutDirection;
    public final AnnotatedText text;
    public final ParagraphStyle style;
    public final int maxLines;
    public final int minLines;
    public final boolean softWrap;
    public final int overflow;
    public final ItemPlacer density;
    public final MeasureContext resolver;
    public final FontSource fontFamilyResolver;
    public final List placeholders;

    public ParagraphCache(AnnotatedText text, ParagraphStyle style, boolean softWrap, ItemPlacer density, MeasureContext resolver, FontSource fontFamilyResolver, int flags) {
        this.text = text;
        this.style = style;
        // The constructor ignores flags and fixes maxLines, minLines, overflow and placeholders to
        // these values.
        this.maxLines = Integer.MAX_VALUE;
        this.minLines = 1;
        this.softWrap = softWrap;
        this.overflow = 1;
        this.density = density;
        this.resolver = resolver;
        this.fontFamilyResolver = fontFamilyResolver;
        this.placeholders = EmptyList.INSTANCE;
    }

    public final void ensureParagraph(LayoutDirection layoutDirection) {
        ParagraphLayout paragraph = this.paragraph;
        if (paragraph == null || layoutDirection != this.layoutDirection || paragraph.isStale()) {
            // The direction is recorded only on a rebuild, so the next call compares against the
            // direction the cached layout was built with.
            this.layoutDirection = layoutDirection;
            ParagraphStyle resolved = ClampKt.resolveDefaults(this.style, layoutDirection);
            paragraph = new ParagraphLayout(this.text, resolved, this.placeholders, this.density, this.resolver, this.softWrap, this.fontFamilyResolver);
        }
        this.paragraph = paragraph;
    }
}
