/*
 * Rewrites each line's font metrics in chooseHeight so lines take targetHeight pixels, splitting
 * the added or removed space between top and bottom by topRatio, or by the font's own ascent share
 * when topRatio is -1. trimFirstLine keeps the font's ascent on the line starting at 0, and
 * trimLastLine keeps the font's descent on the line ending at spanEnd. Strategy 3 computes metrics
 * afresh for every line; the other strategies compute them while cachedAscent still holds
 * Integer.MIN_VALUE and reuse them afterwards. extraTop and extraBottom record the space added
 * above the first line and below the last.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class RatioLineHeightSpan implements LineHeightSpan {

  /** Derives the top ratio from the font's own ascent share of the line height */
  private static final float LEGACY_BASELINE_RATIO = -1F;

  public final float targetHeight;
  public final float topRatio;
  /** 3 positions by the cap top; other values use the cached line metrics */
  public final int strategy;
  public final boolean trimFirstLine;
  public final boolean trimLastLine;
  public final int spanEnd;
  /**
   * Integer.MIN_VALUE marks these metrics as not yet computed; only cachedAscent is tested for it.
   */
  public int cachedAscent;
  public int adjustedAscent;
  public int adjustedDescent;
  public int cachedDescent;
  public int extraTop;
  public int extraBottom;

  /**
   * @param targetHeight target line height in pixels
   */
  public RatioLineHeightSpan(
      float targetHeight,
      int spanEnd,
      boolean trimFirstLine,
      boolean trimLastLine,
      float topRatio,
      int strategy) {
    this.targetHeight = targetHeight;
    this.spanEnd = spanEnd;
    this.trimFirstLine = trimFirstLine;
    this.trimLastLine = trimLastLine;
    this.topRatio = topRatio;
    this.strategy = strategy;
    cachedAscent = Integer.MIN_VALUE;
    adjustedAscent = Integer.MIN_VALUE;
    adjustedDescent = Integer.MIN_VALUE;
    cachedDescent = Integer.MIN_VALUE;
    // Accepts only values from 0 to 1 or exactly -1; for example, 1.5 or NaN reaches
    // throwIllegalArgument.
    if ((topRatio >= 0f && topRatio <= 1f) || topRatio == LEGACY_BASELINE_RATIO) {
      return;
    }
    RatioChecks.throwIllegalArgument("topRatio should be in [0..1] range or -1");
  }

  @Override
  public void chooseHeight(
      CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
    final float topRatio = this.topRatio;
    final float targetHeight = this.targetHeight;
    final int spanEnd = this.spanEnd;
    final boolean trimFirstLine = this.trimFirstLine;
    final boolean trimLastLine = this.trimLastLine;
    final int strategy = this.strategy;

    boolean firstLine;
    boolean lastLine;
    if (strategy == 3) {
      final int fontAscent = fm.ascent;
      final int fontHeight = fm.descent - fontAscent;
      if (fontHeight <= 0) { return; }
      firstLine = (start == 0);
      lastLine = (end == spanEnd);
      // A one-line span trimmed at both ends keeps the font metrics untouched.
      if (firstLine && lastLine && trimFirstLine && trimLastLine) { return; }
      // Example: targetHeight 40.2 gives 41; ascent -30 and descent 8 give fontHeight 38, so extra
      // is 3. With topRatio 0.5, leading is ceil(1.5) = 2, the bottom becomes 10 and the top -31,
      // so the line spans 41 px.
      int newHeight = (int) (float) Math.ceil(targetHeight);
      int extra = newHeight - fontHeight;
      // A target no taller than the font leaves the metrics alone and resets the extra space for
      // the span's edge lines.
      if (extra <= 0) {
        if (firstLine) { extraTop = 0; }
        if (lastLine)  { extraBottom = 0; }
        return;
      }

      // With topRatio -1 and the metrics above, the ratio is 30/38, so leading is ceil(0.21 × 3) =
      // 1 and most of the extra space goes above.
      int leading = (int) (float) Math.ceil((1f - ((topRatio == LEGACY_BASELINE_RATIO) ? Math.abs((float) fontAscent) / fontHeight : topRatio)) * extra);
      int newBottom = fm.descent + leading;
      int trimmedTop = newBottom - newHeight;
      // min and max keep the line from shrinking below the font's own ascent and descent.
      int newTop = (firstLine && trimFirstLine) ? fontAscent : Math.min(fm.ascent, trimmedTop);
      newBottom = (lastLine && trimLastLine) ? fm.descent : Math.max(fm.descent, newBottom);

      if (firstLine) { extraTop = fontAscent - newTop; }
      if (lastLine)  { extraBottom = newBottom - fm.descent; }
      fm.ascent = newTop;
      fm.descent = newBottom;
      return;
    }

      final int fontHeight = fm.descent - fm.ascent;
      if (fontHeight <= 0) { return; }

      firstLine = (start == 0);
      lastLine = (end == spanEnd);
      // Strategy 2 still adjusts a one-line span that is trimmed at both ends.
      if (firstLine && lastLine && trimFirstLine && trimLastLine && strategy != 2) { return; }
      // The metrics are computed once and reused for every following line
      if (cachedAscent == Integer.MIN_VALUE) {
        int newHeight = (int) (float) Math.ceil(targetHeight);
        int extra = newHeight - fontHeight;
        // Strategy 1 never shrinks lines: a target no taller than the font keeps the font's
        // metrics for every line.
        if (strategy == 1 && extra <= 0) {
          adjustedAscent = fm.ascent;
          adjustedDescent = fm.descent;
          cachedAscent = adjustedAscent;
          cachedDescent = adjustedDescent;
          extraTop = 0;
          extraBottom = 0;

        } else {
          float baselineRatio = topRatio;
          if (baselineRatio == LEGACY_BASELINE_RATIO) {
            baselineRatio = Math.abs((float) fm.ascent) / (fm.descent - fm.ascent);
          }
          // For negative extra the shrink also splits by ratio. For example, extra -6 with ratio
          // 0.5 gives leading -3, so the bottom moves up 3 and the top moves down by the rest.
          int leading = (int) (float) ((extra <= 0) ? Math.ceil(extra * baselineRatio) : Math.ceil((1f - baselineRatio) * extra));

          final int oldDescent = fm.descent;
          int newBottom = leading + oldDescent;
          adjustedDescent = newBottom;
          int newTop = newBottom - newHeight;
          adjustedAscent = newTop;
          // Trimming replaces the first line's top with the font ascent and the last line's bottom
          // with the font descent.
          if (strategy == 0 || extra >= 0) {
            if (trimFirstLine) {
              newTop = fm.ascent;
            }
            cachedAscent = newTop;
            if (trimLastLine) {
              newBottom = oldDescent;
            }
            cachedDescent = newBottom;
            extraTop = fm.ascent - newTop;
            extraBottom = newBottom - oldDescent;
          } else if (strategy == 2) {
            final int oldAscent = fm.ascent;
            cachedAscent = trimFirstLine ? Math.max(oldAscent, newTop) : Math.min(oldAscent, newTop);
            final int currentDescent = fm.descent;
            final int descent = adjustedDescent;
            cachedDescent = trimLastLine ? Math.min(currentDescent, descent) : Math.max(currentDescent, descent);
            extraTop = 0;
            extraBottom = 0;
          }
        }
      }

      // Only the span's first and last lines take the trimmed cached values; middle lines use the
      // adjusted ones.
      fm.ascent = firstLine ? cachedAscent : adjustedAscent;
      fm.descent = lastLine ? cachedDescent : adjustedDescent;
  }
}
