/*
 * A draw callback that fills a rectangle with the brush, at an alpha taken from the color and
 * scaled by ratio.
 */
package unnamed;

import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScaledBrushDrawer implements Function1 {
	public final Brush brush;
	public final float ratio;
	public final long color;

	public ScaledBrushDrawer(
			final float ratio,
			final long  color,
			final Brush brush) {
		this.brush = brush;
		this.ratio = ratio;
		this.color = color;
	}

	@Override
	public Object invoke(final Object receiver) {
		final DrawScope drawScope = (DrawScope) receiver;

		drawScope.getClass();

		// For example, a color alpha of 0.5 with ratio 0.4 draws the rectangle at 0.2.
		final float alpha = ColorChannels.alpha(color) * ratio;

		ColorChannels.drawRect(
			drawScope,
			brush,
			alpha
		);

		return Unit.INSTANCE;
	}
}
