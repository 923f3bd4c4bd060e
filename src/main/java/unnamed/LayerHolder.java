package unnamed;

import android.graphics.RenderEffect;

/**
 * Holds a shader and a RenderEffect, used for managing graphics effects.
 */
public final class LayerHolder {
  public final ContourEdgeEffect layerData;
  /**
   * shader and renderEffect start null and are assigned after construction.
   */
  public ShaderFactory shader;
  public RenderEffect renderEffect;

  public LayerHolder(ContourEdgeEffect layerData) {
    this.layerData = layerData;
  }
}
