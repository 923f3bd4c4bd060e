/*
 * Draws two-layer soft shadows onto an Android Canvas and caches the geometry for each slot and
 * layer while the shadow parameters stay equal. The constructor compiles four mesh specifications,
 * fills a 128-pixel alpha ramp that a BitmapShader samples, prepares runtime shaders and allocates
 * the cache. For each layer, drawShadow either builds a fixed-topology triangle mesh, builds an
 * outline mesh through OutlineBuilder, or falls back to a Path drawn inside a RenderNode with blur
 * and clip effects. The packed colour is compared with the entry's last colour, and uniforms and
 * node recording are redone only when it changes or the node has lost its display list.
 * createShadowNode and toChannelValue are helpers that only drawShadow calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Mesh;
import android.graphics.MeshSpecification;
import android.graphics.MeshSpecification.Attribute;
import android.graphics.MeshSpecification.Varying;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ShadowRenderer {
   
   /**
    * Index 0 comes from createShaderSource(true, true) and index 1 from (false, true).
    * createShadowNode picks one by its fourth argument, which drawShadow fills with isOval.
    */
   public final RuntimeShader[] blurShaders;
   /**
    * Only the source is kept, so each cache entry can build its own RuntimeShader with its own
    * u_rect. One shared instance would have its uniform overwritten by whichever entry set it
    * last.
    */
   public final String clipShaderSource;
   /**
    * Every vertex is 20 bytes, or 5 floats: position is FLOAT2 at offset 0 and shadow is FLOAT3 at
    * offset 8, which matches the 5-float stride that drawShadow writes. Specs 0 and 2 carry the
    * ellipse clipAlpha that reads u_rect, and specs 1 and 3 return 1.0 there.
    */
   public final MeshSpecification[] meshSpecifications;
   /**
    * Specs 0 and 1 return float2(128 * z * (1 - length(xy)), 0.5) as the sample point, so x walks
    * the 128 ramp pixels and y stays inside the single row. Specs 2 and 3 compute the same curve
    * in the shader and return v.position instead.
    */
   public final BitmapShader shadowShader;
   /**
    * Shape is [count][2], with one entry per layer index of drawShadow. A cacheSlot outside
    * 0..count-1 throws ArrayIndexOutOfBoundsException.
    */
   public final ShadowCacheEntry[][] drawCache;

   /**
    * count sets the number of cache slots, and a negative value makes the array allocation throw.
    */
   public ShadowRenderer(int count) {
      // Type 1 is FLOAT2 and type 2 is FLOAT3 in MeshSpecification, so the second attribute starts
      // right after the 8-byte position.
      Attribute[] attr0 = new Attribute[]{new Attribute(1, 0, "position"), new Attribute(2, 8, "shadow")};
      // Index = (quantized ? 0 : 2) + (clipped ? 0 : 1)
      this.meshSpecifications = new MeshSpecification[]{
              MeshSpecification.make(attr0, 20, new Varying[]{new Varying(2, "shadow")},
                      "\nVaryings main(const Attributes a) {\n    Varyings v;\n    v.position = a.position;\n    v.shadow = a.shadow;\n    return v;\n}\n",
                      HashUtil.join(
                              "\nuniform half4 u_color;\nuniform float4 u_rect;\n",
                              "\nfloat clipAlpha(float2 p) {\n    float2 radius = (u_rect.zw - u_rect.xy) * 0.5;\n    float2 center = (u_rect.zw + u_rect.xy) * 0.5;\n    if (abs(radius.x - radius.y) <= 0.000244140625) {\n        if (radius.x < 0.5) return 1.0;\n        float r = max(radius.x - 0.5, 0.001);\n        half d = half((length((center - p) * (1.0 / r)) - 1.0) * r);\n        return saturate(d);\n    }\n    float2 d = p - center;\n    float2 z = d / (radius * radius);\n    float implicitValue = dot(z, d) - 1.0;\n    float grad = max(4.0 * dot(z, z), 1.1755e-38);\n    float distance = implicitValue * inversesqrt(grad);\n    return saturate(0.5 + half(distance));\n}\n",
                              "\nfloat2 main(const Varyings v, out float4 color) {\n    color = u_color * clipAlpha(v.position);\n    half3 shadowParams = half3(v.shadow);\n    half d = length(shadowParams.xy);\n    return float2(128.0 * float(shadowParams.z * (1.0 - d)), 0.5);\n}\n"
                      )
              ),
              MeshSpecification.make(attr0, 20, new Varying[]{new Varying(2, "shadow")},
                      "\nVaryings main(const Attributes a) {\n    Varyings v;\n    v.position = a.position;\n    v.shadow = a.shadow;\n    return v;\n}\n",
                      HashUtil.join(
                              "\nuniform half4 u_color;\nuniform float4 u_rect;\n",
                              "float clipAlpha(float2 p) { return 1.0; }\n",
                              "\nfloat2 main(const Varyings v, out float4 color) {\n    color = u_color * clipAlpha(v.position);\n    half3 shadowParams = half3(v.shadow);\n    half d = length(shadowParams.xy);\n    return float2(128.0 * float(shadowParams.z * (1.0 - d)), 0.5);\n}\n"
                      )
              ),
              MeshSpecification.make(attr0, 20, new Varying[]{new Varying(2, "shadow")},
                      "\nVaryings main(const Attributes a) {\n    Varyings v;\n    v.position = a.position;\n    v.shadow = a.shadow;\n    return v;\n}\n",
                      HashUtil.join(
                              "\nuniform half4 u_color;\nuniform float4 u_rect;\n",
                              "\nfloat clipAlpha(float2 p) {\n    float2 radius = (u_rect.zw - u_rect.xy) * 0.5;\n    float2 center = (u_rect.zw + u_rect.xy) * 0.5;\n    if (abs(radius.x - radius.y) <= 0.000244140625) {\n        if (radius.x < 0.5) return 1.0;\n        float r = max(radius.x - 0.5, 0.001);\n        half d = half((length((center - p) * (1.0 / r)) - 1.0) * r);\n        return saturate(d);\n    }\n    float2 d = p - center;\n    float2 z = d / (radius * radius);\n    float implicitValue = dot(z, d) - 1.0;\n    float grad = max(4.0 * dot(z, z), 1.1755e-38);\n    float distance = implicitValue * inversesqrt(grad);\n    return saturate(0.5 + half(distance));\n}\n",
                              "\nfloat2 main(const Varyings v, out float4 color) {\n    half factor = 1.0 - half(v.shadow.z);\n    factor = exp(-factor * factor * 4.0) - 0.018;\n    color = u_color * (factor * clipAlpha(v.position));\n    return v.position;\n}\n"
                      )
              ),
              MeshSpecification.make(attr0, 20, new Varying[]{new Varying(2, "shadow")},
                      "\nVaryings main(const Attributes a) {\n    Varyings v;\n    v.position = a.position;\n    v.shadow = a.shadow;\n    return v;\n}\n",
                      HashUtil.join(
                              "\nuniform half4 u_color;\nuniform float4 u_rect;\n",
                              "float clipAlpha(float2 p) { return 1.0; }\n",
                              "\nfloat2 main(const Varyings v, out float4 color) {\n    half factor = 1.0 - half(v.shadow.z);\n    factor = exp(-factor * factor * 4.0) - 0.018;\n    color = u_color * (factor * clipAlpha(v.position));\n    return v.position;\n}\n"
                      )
              )
      };

      // 预计算 128 级的 alpha 查表
      int rowBytes = 128;
      // One row of 128 ALPHA_8 pixels holds the falloff ramp used by the quantized mesh specs.
      Bitmap shadowMap = Bitmap.createBitmap(rowBytes, 1, Bitmap.Config.ALPHA_8);
      // The buffer is sized by getRowBytes rather than 128. Any padding bytes past the 128 written
      // here stay zero.
      ByteBuffer pixels = ByteBuffer.allocate(shadowMap.getRowBytes());
      for (int i = 0; i < rowBytes; i++) {
         // normalized runs from 1 at i = 0 down to 0 at i = 127.
         float normalized = 1.0f - ((float) i / (rowBytes - 1));
         // This is the curve specs 2 and 3 evaluate: exp(-4n²) - 0.018, scaled to 0..255 and
         // rounded. For i = 127 (n = 0) it gives floor(0.982 * 255 + 0.5) = 250, and for i = 0 (n
         // = 1) it gives floor(0.58) = 0.
         int alpha = (int) (float) Math.floor(((float) Math.exp(-4.0f * normalized * normalized) - 0.018f) * 255.0f + 0.5f);
         // The (byte) cast keeps the bit pattern, so a value such as 250 is stored as a negative
         // byte but read back as 250 by ALPHA_8.
         pixels.put((byte) alpha);
      }

      // put left the position at the end. Without rewinding, copyPixelsFromBuffer would see too
      // few remaining bytes and throw.
      pixels.rewind();
      shadowMap.copyPixelsFromBuffer(pixels);
      // CLAMP makes sample points below 0 or past 128 reuse the end pixels instead of wrapping.
      this.shadowShader = new BitmapShader(shadowMap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

      this.blurShaders = new RuntimeShader[]{
              new RuntimeShader(RadixCheck.createShaderSource(true, true)),
              new RuntimeShader(RadixCheck.createShaderSource(false, true))
      };
      this.clipShaderSource = RadixCheck.createShaderSource(false, false);

      // Both entries of every slot start null, so the first draw of each layer builds its entry.
      ShadowCacheEntry[][] cache = new ShadowCacheEntry[count][];
      for (int i = 0; i < count; i++) {
         cache[i] = new ShadowCacheEntry[2];
      }

      this.drawCache = cache;

      // Compiled once here; the instance is not kept.
      new RuntimeShader(this.clipShaderSource);
   }

   /**
    * Takes the shape size in base units, the scale and offset, an overall alpha and colour,
    * occluder depths and light values, and the shape and corner radius. It draws layer index 0 at
    * reduced alpha and then index 1. Each layer reads and writes drawCache[cacheSlot][index], so
    * callers must give each shadow its own slot.
    */
   public final void drawShadow(Canvas canvas, int cacheSlot, float baseWidth, float baseHeight,
                          float scaleX, float scaleY, float offsetX, float offsetY,
                          float alpha, int shadowColor, float maxOccluderDepth, float minOccluderDepth,
                          float lightRadius, float lightSize, ShadowShape shadowShape,
                          float cornerRadius, boolean isInner) {
      // Non-positive sizes, scales or depth draw nothing. This also keeps the later divisions by
      // scaleX, scaleY and maxOccluderDepth away from zero.
      if (alpha <= 0.0F || baseWidth <= 0.0F || baseHeight <= 0.0F || scaleX <= 0.0F || scaleY <= 0.0F || maxOccluderDepth <= 0.0F) {
         return;
      }
      ShadowShape applied = ShadowShape.RoundRect;
      // An inner shadow on RoundRect is reported and skipped for both layers, and no cache entry
      // changes.
      if (isInner && shadowShape == applied) {
         Diagnostics.unsupported("普通圆角投影尚未提供 inverse clip");
         return;
      }
      // The result only decides, further down, whether layer 1 keeps the caller's offset.
      boolean useShader = ColorConverter.canUseMesh(baseWidth, baseHeight, scaleX, scaleY, shadowShape == ShadowShape.Oval);

      for (int index = 0; index < 2; index++) {
         // Layer 0 is much fainter. With alpha 1 and a colour alpha of 255, layer 0 gets (int)(255
         // * 0.03529412) = 9 and layer 1 gets 255.
         float alphaScale = index == 0 ? 0.03529412F : 1.0F;
         float entryshadow = alpha * alphaScale;
         float shadowAlpha = Color.alpha(shadowColor);
         // The clamp keeps the result a valid byte even when alpha is above 1.
         int intValue = MathUtil.clampInt((int) (shadowAlpha * entryshadow), 0, 255);

         // A layer whose alpha rounds to 0 is skipped entirely, and its cache entry is left as it
         // was.
         if (intValue != 0) {
            // Replaces the colour's alpha byte. For example, shadowColor 0xFF102030 with intValue
            // 9 gives 0x09102030.
            int packed = (intValue << 24) | (shadowColor & 0xFFFFFF);

            // Only the second layer without a simple mesh keeps the caller's offset.
            final boolean isStencilLayer = (index == 1) && !useShader;

            float finalOffsetX = isStencilLayer ? offsetX : 0f;
            float finalOffsetY = isStencilLayer ? offsetY : 0f;
            // Crossing alpha 1 changes this flag and therefore the cache key, so the geometry is
            // rebuilt.
            final boolean translucent = alpha < 1.0F;

            // The radius is limited to half of the shorter side. For example, a 40×100 base with
            // radius 30 uses 20.
            float clampedRadius = MathUtil.clamp(cornerRadius, 0.0F, Math.min(baseWidth, baseHeight) * 0.5F);

            // This value is the cache key. Colour and exact alpha are left out of it and are
            // handled later through lastColor.
            ShadowParams shadowParams = new ShadowParams(
                    baseWidth, baseHeight, scaleX, scaleY,
                    finalOffsetX, finalOffsetY,
                    translucent,
                    maxOccluderDepth, minOccluderDepth, lightRadius, lightSize,
                    shadowShape, clampedRadius, isInner
            );
            ShadowCacheEntry cacheEntry = drawCache[cacheSlot][index];
            // Any difference in the parameters throws away the old entry, and a new one replaces
            // it below.
            if (cacheEntry != null && !cacheEntry.params.equals(shadowParams)) {
               cacheEntry = null;
            }
            if (cacheEntry == null) {
               final boolean isAmbient = (index == 1);
               final boolean isOval = (shadowShape == ShadowShape.Oval);
               final boolean isRoundRect = (shadowShape == applied);

               // width, height and the centre are in scaled pixels. centerY sits at scaleY *
               // minOccluderDepth rather than at half the height.
               final float width = scaleX * baseWidth;
               final float height = baseHeight * scaleY;
               final float halfWidth = width * 0.5f;
               final float centerX = finalOffsetX + halfWidth;
               final float centerY = scaleY * minOccluderDepth + finalOffsetY;

               // Worked example: lightRadius 100 and depth 20 give 80, so depthRatio is 0.25,
               // alphaQualLevel is 0.25 and alphaQualLevel2 is 100/80 = 1.25. Before clamping,
               // alphaQualLevel2 always equals 1 + depthRatio.
               final float shadowBlurRadius = lightRadius - maxOccluderDepth;
               final float depthRatio = maxOccluderDepth / shadowBlurRadius;
               final float alphaQualLevel = MathUtil.clamp(depthRatio, 0.0f, 0.95f);
               final float alphaQualLevel2 = MathUtil.clamp(lightRadius / shadowBlurRadius, 1.0f, 1.95f);

               // Layer 1 blurs by lightSize * alphaQualLevel. Layer 0 uses half the depth capped
               // at 150, so depth 20 gives 10 and depth 400 gives 150.
               final float finalBlurRadius = isAmbient ? (lightSize * alphaQualLevel) :
                       Math.min(maxOccluderDepth * 0.5F, 150.0F);

               // For example, depth 64 gives 64/128 + 1 = 1.5.
               final float storkw = Math.max(maxOccluderDepth / 128.0f, 0.0f) + 1.0F;

               float workCornerRadius = clampedRadius;
               ShadowLayout layoutContext;

               // The arguments match those of useShader, so when canUseMesh answers the same both
               // times, the offsets in this branch are zero for both layers.
               if (ColorConverter.canUseMesh(baseWidth, baseHeight, scaleX, scaleY, isOval)) {
                  // padding is converted back to base units so it can be added to baseWidth before
                  // scaling again.
                  final float padding = finalBlurRadius / scaleX;

                  float workWidth = baseWidth;
                  float workHeight = baseHeight;
                  float minX;
                  float minY;
                  float outerPadding;

                  if (isAmbient) {
                     // The box grows by alphaQualLevel2 around a point pulled toward the centre.
                     // With width 100, scale 1, zero offset and the levels 0.25 and 1.25: minX =
                     // 50 * -0.25 = -12.5 and workWidth = 125 - 12.5 = 112.5.
                     final float k = -alphaQualLevel;

                     minX = (alphaQualLevel2 * finalOffsetX + centerX * k - finalOffsetX) / scaleX;
                     minY = (alphaQualLevel2 * finalOffsetY + k * centerY - finalOffsetY) / scaleY;
                     workWidth = baseWidth * alphaQualLevel2 + minX;
                     workHeight = baseHeight * alphaQualLevel2 + minY;

                     final float inCornerRadius = alphaQualLevel2 * workCornerRadius;

                     if (translucent) {
                        // A translucent layer pads by the full grown span (workWidth - minX), so
                        // the interior under the shape also gets geometry.
                        outerPadding = padding + workWidth - minX;
                     } else {
                        // growth is how much the corner radius grew. The two sums measure how far
                        // the grown box's top-left and bottom-right corners moved.
                        final float growth = inCornerRadius - workCornerRadius;
                        final float sumX = minX + growth;
                        final float sumY = minY + growth;

                        final float diffX = workWidth - baseWidth - growth;
                        final float diffY = workHeight - baseHeight - growth;

                        // An opaque layer pads by the larger of padding and the longer corner
                        // shift plus growth, and then adds padding again.
                        outerPadding = Math.max(
                                padding,
                                (float) Math.sqrt(
                                        Math.max(
                                                sumY * sumY + sumX * sumX,
                                                diffY * diffY + diffX * diffX
                                        )
                                ) + growth
                        ) + padding;
                     }
                     // From here on the grown radius is used for shadowRadius.
                     workCornerRadius = inCornerRadius;
                  } else {
                     // Layer 0 pads by the full width plus twice the blur when translucent, and
                     // otherwise only by the blur.
                     outerPadding = translucent ? (padding * 2.0f + baseWidth) : padding;
                     minX = 0.0f;
                     minY = 0.0f;
                  }

                  // These are the outer bounds of the mesh in scaled pixels. The corner radius is
                  // scaled by scaleX only.
                  final float shadowX = (minX - padding) * scaleX;
                  final float shadowY = (minY - padding) * scaleY;
                  final float shadowRight = (workWidth + padding) * scaleX;
                  final float shadowBottom = (workHeight + padding) * scaleY;
                  final float shadowRadius = (workCornerRadius + padding) * scaleX;

                  // innerHoleRadius later divides the shadow z values, so it sets how quickly the
                  // falloff reaches the solid part.
                  final float innerHoleRadius = isAmbient ? (finalBlurRadius * 2.0f) : (finalBlurRadius * storkw);
                  final float holePadding = outerPadding * scaleX;

                  final float spanX = shadowRight - shadowX;
                  // This is half of the shorter side of the outer box, the largest inset that
                  // still fits.
                  final float gradientHalfHeightRadius = Math.min(spanX, shadowBottom - shadowY) * 0.5F;

                  // Ovals have no straight edges, so the left chord is 0 and the width chord is
                  // the radius left after removing the hole padding.
                  final float edgeOuterBoundaryLeftChord = isOval ? 0.0f : Math.max(shadowRadius, innerHoleRadius);

                  final float edgeOuterBoundaryWidthChord = isOval ? (shadowRadius - holePadding) : Math.max(holePadding - edgeOuterBoundaryLeftChord, 0.0f);

                  // Oval: 1 builds a ring and 0 builds a fan. Others: 0 is used when the padding
                  // exceeds half the shorter side, 2 when an inner quad fits, and 1 otherwise.
                  final int topologyState;
                  if (isOval) {
                     topologyState = edgeOuterBoundaryWidthChord > 0.0f ? 1 : 0;
                  } else {
                     if (holePadding > gradientHalfHeightRadius) {
                        topologyState = 0;
                     } else {
                        if (edgeOuterBoundaryWidthChord > 0.0f) {
                           topologyState = 2;
                        } else {
                           topologyState = 1;
                        }
                     }
                  }

                  // The counts must match the addVertex calls below: oval ring 8 + 8, oval fan 8 +
                  // centre, rect 4 corners × 6, plus 4 inner vertices for state 2.
                  final int vertexStride = 5;
                  int vertexCount = 0;

                  if (isOval) {
                     if (topologyState == 1) vertexCount = 16;
                     else vertexCount = 9;
                  } else {
                     if (topologyState == 2) vertexCount = 28;
                     else vertexCount = 24;
                  }
                  float[] verBasic = new float[vertexCount * vertexStride];

                  // Every addVertex call below shares state, and the index arrays refer to
                  // vertices in the order of those calls.
                  HitIndex state = new HitIndex(0);
                  int[] indices;
                  if (isOval) {
                     final float hw = (shadowX + shadowRight) * 0.5F;
                     final float hh = (shadowY + shadowBottom) * 0.5F;
                     // curRadius is written as the z of every oval vertex.
                     final float curRadius = shadowRadius / innerHoleRadius;
                     final float halfSpan = spanX * 0.5F;

                     // Outer octagon around the oval, x/y pairs
                     final float[] outerRing = {
                             -0.41421357F, -1.0F,
                             0.41421357F, -1.0F,
                             1.0F, -0.41421357F,
                             1.0F, 0.41421357F,
                             0.41421357F, 1.0F,
                             -0.41421357F, 1.0F,
                             -1.0F, 0.41421357F,
                             -1.0F, -0.41421357F
                     };
                     // Outer vertices 0–7 are scaled by halfSpan around the centre. Their shadow
                     // xy is the unit octagon point, so length(xy) measures how far out the vertex
                     // sits.
                     for (int k = 0; k < 8; ++k) {
                        float vx = outerRing[k * 2];
                        float vy = outerRing[k * 2 + 1];
                        MeshBuilder.addVertex(verBasic, state, vx * halfSpan + hw, vy * halfSpan + hh, vx, vy, curRadius);
                     }

                     final boolean isEdgeLathe = (topologyState == 1);
                     if (isEdgeLathe) {
                        // The inner ring's shadow xy is scaled by the same ratio as its position,
                        // so length(xy) stays proportional to distance from the centre.
                        final float innerScale = edgeOuterBoundaryWidthChord / shadowRadius;

                        // Inner octagon, x/y pairs
                        final float[] innerRing = {
                                -0.38268343F, -0.9235795F,
                                0.38268343F, -0.9235795F,
                                0.9235795F, -0.38268343F,
                                0.9235795F, 0.38268343F,
                                0.38268343F, 0.9235795F,
                                -0.38268343F, 0.9235795F,
                                -0.9235795F, 0.38268343F,
                                -0.9235795F, -0.38268343F
                        };
                        // Inner vertices take indices 8–15, in the same angular order as the outer
                        // ring.
                        for (int k = 0; k < 8; ++k) {
                           float vx = innerRing[k * 2];
                           float vy = innerRing[k * 2 + 1];
                           MeshBuilder.addVertex(verBasic, state,
                                   vx * edgeOuterBoundaryWidthChord + hw,
                                   vy * edgeOuterBoundaryWidthChord + hh,
                                   vx * innerScale, vy * innerScale, curRadius);
                        }

                        // 8 quads × 2 triangles × 3 indices = 48.
                        indices = new int[48];

                        // Each quad joins outer k and the next outer vertex to their inner
                        // partners, and % 8 wraps the last quad. For k = 7 the triangles are (7,
                        // 0, 8) and (7, 8, 15).
                        for (int k = 0; k < 8; ++k) {
                           int nextStepIdx = k + 1;
                           int nextIdx = nextStepIdx % 8;

                           int baseIdx = k * 6;

                           indices[baseIdx] = k;
                           indices[baseIdx + 1] = nextIdx;
                           indices[baseIdx + 2] = nextIdx + 8;
                           indices[baseIdx + 3] = k;
                           indices[baseIdx + 4] = nextIdx + 8;
                           indices[baseIdx + 5] = k + 8;
                        }
                     } else {
                        // The fan's centre is vertex 8 with zero shadow xy, where length(xy) is 0.
                        MeshBuilder.addVertex(verBasic, state, hw, hh, 0.0f, 0.0f, curRadius);
                        // 8 triangles × 3 indices = 24.
                        indices = new int[24];

                        // Each triangle is (k/3, next outer, centre 8). For k = 21..23 this gives
                        // 7, 0, 8.
                        for (int k = 0; k < 24; ++k) {
                           int localMod = k % 3;
                           int targetNodeIndex = 0;

                           if (localMod == 0) {
                              targetNodeIndex = k / 3;
                           } else if (localMod == 1) {
                              targetNodeIndex = (k / 3 + 1) % 8;
                           } else {
                              targetNodeIndex = 8;
                           }
                           indices[k] = targetNodeIndex;
                        }
                     }

                  } else {
                     // cornerInset cannot exceed half the shorter side, so the opposite insets
                     // never cross.
                     float cornerInset = Math.min(edgeOuterBoundaryLeftChord, gradientHalfHeightRadius);

                     float innerLeft = shadowX + cornerInset;
                     float innerRight = shadowRight - cornerInset;

                     // Each four-element array is ordered top-left, top-right, bottom-left,
                     // bottom-right and indexed by cornerIdx.
                     float solidArr[] = new float[]{innerLeft, innerRight, innerLeft, innerRight};

                     float solidTargetX = shadowX + shadowRadius;
                     float solidTargetY = shadowRight - shadowRadius;

                     float solidXValues[] = new float[]{solidTargetX, solidTargetY, solidTargetX, solidTargetY};

                     float outerXBounds[] = new float[]{shadowX, shadowRight, shadowX, shadowRight};

                     float innerTopY = shadowY + cornerInset;
                     float innerBottomY = shadowBottom - cornerInset;
                     float solidInnerYArr[] = new float[]{innerTopY, innerTopY, innerBottomY, innerBottomY};

                     float solidTopY = shadowY + shadowRadius;
                     float solidBottomY = shadowBottom - shadowRadius;
                     float solidYArr[] = new float[]{solidTopY, solidTopY, solidBottomY, solidBottomY};

                     float outerYBounds[] = new float[]{shadowY, shadowY, shadowBottom, shadowBottom};

                     float chamferWValue_Base = shadowRadius - cornerInset;
                     // A unit direction used as shadow xy on the two chamfer vertices of each
                     // corner.
                     Vec2 ppW = (new Vec2(chamferWValue_Base, -shadowRadius - cornerInset)).withLength(1.0f);

                     // withLength can return null, and the zero vector then stands in.
                     if (ppW == null) {
                        ppW = new Vec2(0.0F, 0.0F);
                     }

                     float chamferHValue = cornerInset / ((float) Math.sqrt(2.0) * chamferWValue_Base - shadowRadius);

                     float chamferScaleOuter = cornerInset / innerHoleRadius;

                     // Each corner adds six vertices, from an inner point out around the corner.
                     // That makes 24 vertices at indices 0–23, in the order MeshBuilder.INDICES
                     // expects.
                     for (int cornerIdx = 0; cornerIdx < 4; ++cornerIdx) {
                        MeshBuilder.addVertex(verBasic, state,
                                solidArr[cornerIdx], solidInnerYArr[cornerIdx],
                                0.0f, 0.0f, chamferScaleOuter);

                        MeshBuilder.addVertex(verBasic, state,
                                outerXBounds[cornerIdx], solidInnerYArr[cornerIdx],
                                0.0f, -1.0f, chamferScaleOuter);

                        MeshBuilder.addVertex(verBasic, state,
                                outerXBounds[cornerIdx], solidYArr[cornerIdx],
                                ppW.x, ppW.y, chamferScaleOuter);

                        MeshBuilder.addVertex(verBasic, state,
                                outerXBounds[cornerIdx], outerYBounds[cornerIdx],
                                chamferHValue, chamferHValue, chamferScaleOuter);

                        MeshBuilder.addVertex(verBasic, state,
                                solidXValues[cornerIdx], outerYBounds[cornerIdx],
                                ppW.x, ppW.y, chamferScaleOuter);

                        MeshBuilder.addVertex(verBasic, state,
                                solidArr[cornerIdx], outerYBounds[cornerIdx],
                                0.0f, -1.0f, chamferScaleOuter);
                     }

                     // State 2 adds an inner rectangle at indices 24–27 inset by cornerInset plus
                     // the width chord, with zero shadow xy.
                     if (topologyState == 2) {
                        float combinedInnerBound = cornerInset + edgeOuterBoundaryWidthChord;

                        float b1_x = shadowX + combinedInnerBound;
                        float b1_y = shadowY + combinedInnerBound;
                        MeshBuilder.addVertex(verBasic, state, b1_x, b1_y, 0.0f, 0.0f, chamferScaleOuter);

                        float b2_x = shadowRight - combinedInnerBound;
                        MeshBuilder.addVertex(verBasic, state, b2_x, b1_y, 0.0f, 0.0f, chamferScaleOuter);

                        float b3_y = shadowBottom - combinedInnerBound;
                        MeshBuilder.addVertex(verBasic, state, b1_x, b3_y, 0.0f, 0.0f, chamferScaleOuter);
                        MeshBuilder.addVertex(verBasic, state, b2_x, b3_y, 0.0f, 0.0f, chamferScaleOuter);
                     }

                     // The shared index table is sliced by topology: state 2 uses [0, 96) with 96
                     // indices, state 1 uses [24, 96) with 72, and state 0 uses [24, 102) with 78.
                     int precalcedVertCount = topologyState == 2 ? 0 : 24;
                     int indicesCount;
                     if (topologyState == 0) {
                        indicesCount = 102;
                     } else {
                        indicesCount = 96;
                     }

                     int[] sharedIndices = MeshBuilder.INDICES;
                     MeshBuilder.checkRangeEnd(indicesCount, 102);
                     indices = Arrays.copyOfRange(sharedIndices, precalcedVertCount, indicesCount);
                  }
                  // Mesh takes short indices. All values here are below 28, so the cast keeps
                  // them.
                  short[] sArr5 = new short[indices.length];
                  int i = 0;
                  for (int i2 : indices) {
                     sArr5[i] = (short) i2;
                     i++;
                  }
                  MeshData meshData = new MeshData(verBasic, sArr5);
                  // This layout is quantized, so drawing later picks spec 0 or 1 and the ramp
                  // bitmap shader, with a zero offset.
                  layoutContext = new ShadowLayout(meshData, new Vec2(0.0f, 0.0f), true, 0.0f, 1.0f, 0.0f);
               } else {
                  final float scaledHalfHeight = scaleY * baseHeight * 0.5F;
                  final float lightAdjustedAlpha = -alphaQualLevel;
                  final float relativeRimBottomZ = (centerX - centerX) * lightAdjustedAlpha;
                  // This is the vertical shift from the box centre toward the depth-based centre,
                  // scaled by -alphaQualLevel. For example, centerY 20, half height 50 and level
                  // 0.25 give 7.5.
                  final float relativeRimBottomX = (centerY - (scaledHalfHeight + finalOffsetY)) * lightAdjustedAlpha;

                  Vec2 vec2 = new Vec2(relativeRimBottomZ, relativeRimBottomX);

                  // The shifted shadow counts as straddling when the layer is translucent or the
                  // shift exceeds half the box on either axis.
                  boolean straddlesBoundingBoxEdge = translucent ||
                          Math.abs(relativeRimBottomZ) > halfWidth ||
                          Math.abs(relativeRimBottomX) > scaledHalfHeight;

                  // When the shifted outline, grown by alphaQualLevel2, stays within
                  // finalBlurRadius, the outline is not kept around the offset centre.
                  boolean entirelyHiddenInCover = !straddlesBoundingBoxEdge
                          && (float) Math.sqrt(vec2.dot(vec2)) * alphaQualLevel2 + alphaQualLevel2 < finalBlurRadius;

                  // Whether the outline is built around the offset center
                  boolean keepsOffset = isAmbient && !straddlesBoundingBoxEdge && !entirelyHiddenInCover;

                  final float pathOffsetX = keepsOffset ? finalOffsetX : 0.0f;
                  final float pathOffsetY = keepsOffset ? finalOffsetY : 0.0f;
                  final float anchorX = keepsOffset ? centerX : halfWidth;
                  final float anchorY = keepsOffset ? centerY : scaledHalfHeight;

                  OutlineBuilder builder = new OutlineBuilder();
                  ObjectBox direction = new ObjectBox(0);
                  final float halfBaseHeight = baseHeight * 0.5f;
                  // direction starts at the left midpoint. Each arcTo passes a corner and an end
                  // point, and each lineTo passes an end point.
                  direction.value = new Vec2(0.0f, halfBaseHeight);

                  // The oval goes from the left midpoint through the top, right and bottom
                  // midpoints back to the start.
                  if (isOval) {
                     final float halfBaseWidth = baseWidth * 0.5f;
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, 0.0f, halfBaseWidth, 0.0f);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, 0.0f, baseWidth, halfBaseHeight);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, baseHeight, halfBaseWidth, baseHeight);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, baseHeight, 0.0f, halfBaseHeight);
                  } else if (isRoundRect) {
                     // The RoundRect outline runs up the left edge first, which on screen (y down)
                     // is clockwise. It matches Path.Direction.CW below.
                     float lowerEdgeY = baseHeight - clampedRadius;
                     direction.value = new Vec2(0.0f, lowerEdgeY);
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, clampedRadius);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, 0.0f, clampedRadius, 0.0f);
                     float rightEdgeX = baseWidth - clampedRadius;
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, rightEdgeX, 0.0f);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, 0.0f, baseWidth, clampedRadius);
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, lowerEdgeY);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, baseHeight, rightEdgeX, baseHeight);
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, clampedRadius, baseHeight);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, baseHeight, 0.0f, lowerEdgeY);
                  } else {
                     // This outline starts at (0, clampedRadius) and runs down the left edge, the
                     // reverse turn of the RoundRect one. It matches CCW below.
                     direction.value = new Vec2(0.0f, clampedRadius);
                     float lowerEdgeY = baseHeight - clampedRadius;
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, lowerEdgeY);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, baseHeight, clampedRadius, baseHeight);
                     float rightEdgeX = baseWidth - clampedRadius;
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, rightEdgeX, baseHeight);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, baseHeight, baseWidth, lowerEdgeY);
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, clampedRadius);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, baseWidth, 0.0f, rightEdgeX, 0.0f);
                     ColorConverter.lineTo(direction, isAmbient, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, clampedRadius, 0.0f);
                     ColorConverter.arcTo(isAmbient, direction, builder, scaleX, pathOffsetX, scaleY, pathOffsetY, alphaQualLevel2, alphaQualLevel, anchorX, anchorY, 0.0f, 0.0f, 0.0f, clampedRadius);
                  }

                  ArrayList stares = builder.points;

                  // Drop a closing point that repeats the first one
                  if (stares.size() > 1) {
                     Vec2 lastPoint = (Vec2) ListUtil.lastOf(stares);
                     if (!builder.isDistinct(lastPoint, (Vec2) stares.get(0))) {
                        stares.remove(stares.size() - 1);
                     }
                  }
                  // direction is turned into a point by scaling with 1/(3 * area) and adding the
                  // first point. The first point is then swapped for the last when isBetween
                  // rejects the last three points.
                  if (stares.size() > 2) {
                     Vec2 stringValue = builder.direction.scale(1.0F / (builder.area * 3.0F));
                     builder.direction = stringValue.plus((Vec2) stares.get(0));
                     if (!builder.isBetween((Vec2) stares.get(stares.size() - 2), (Vec2) ListUtil.lastOf(stares), (Vec2) stares.get(0))) {
                        stares.set(0, ListUtil.lastOf(stares));
                        stares.remove(stares.size() - 1);
                     }
                  }
                  // The winding sign follows the sign of the accumulated area.
                  builder.sign = builder.area > 0.0F ? -1.0F : 1.0F;

                  // Layer 1 spreads by the full blur. Layer 0 spreads by the extra part only, blur
                  // * (storkw - 1).
                  float finalSpreadScaler = isAmbient ? finalBlurRadius : finalBlurRadius * storkw - finalBlurRadius;
                  boolean closeOutline = isAmbient ? straddlesBoundingBoxEdge : translucent;
                  OutlineMesh okcMesh = builder.build(finalSpreadScaler, finalBlurRadius, closeOutline, isAmbient, clampedRadius);
                  MeshData meshData2;

                  // Each point becomes x, y, 0, 0, alpha/255. z near 1 gives factor exp(0) - 0.018
                  // = 0.982 in spec 2 or 3, and z = 0 gives almost nothing.
                  if (okcMesh != null) {
                     List targetIndex = okcMesh.indices;
                     List coordinateArray = okcMesh.points;
                     float[] buffer = new float[coordinateArray.size() * 5];
                     for (int vIdx = 0; vIdx < buffer.length; vIdx++) {
                        float subIndexValue;
                        int coordinateIndexTemp = vIdx / 5;
                        int typeOffsetTemp = vIdx % 5;

                        if (typeOffsetTemp == 0) {
                           subIndexValue = ((Vec2) coordinateArray.get(coordinateIndexTemp)).x;
                        } else if (typeOffsetTemp == 1) {
                           subIndexValue = ((Vec2) coordinateArray.get(coordinateIndexTemp)).y;
                        } else if (typeOffsetTemp != 4) {
                           subIndexValue = 0.0F;
                        } else {
                           subIndexValue = ((Number) okcMesh.alphas.get(coordinateIndexTemp)).floatValue() / 255.0F;
                        }
                        buffer[vIdx] = subIndexValue;
                     }
                     short[] bufferedShortsArray = new short[targetIndex.size()];
                     for (int shortI = 0; shortI < bufferedShortsArray.length; shortI++) {
                        bufferedShortsArray[shortI] = (short) ((Number) targetIndex.get(shortI)).intValue();
                     }
                     meshData2 = new MeshData(buffer, bufferedShortsArray);
                  } else {
                     // A null mesh sends this layer to the Path and RenderNode fallback below.
                     meshData2 = null;
                  }

                  // Layer 0 draws unshifted. Layer 1 moves back by the caller's offset when it
                  // kept it, and otherwise by the rim shift vec2.
                  Vec2 mappedVectorOffset = !isAmbient ? new Vec2(0.0f, 0.0f) : (keepsOffset ? new Vec2(-finalOffsetX, -finalOffsetY) : vec2);

                  layoutContext = new ShadowLayout(meshData2, mappedVectorOffset, false,
                          isAmbient ? finalBlurRadius : finalBlurRadius * 0.5f * storkw,
                          isAmbient ? alphaQualLevel2 : 1.0f,
                          isAmbient ? 0.0f : (finalBlurRadius - finalBlurRadius * 0.5f * storkw) * 0.5f);
               }
               final Vec2 offset = layoutContext.offset;
               // These are the shape's bounds in the mesh's local space. They feed u_rect so the
               // clip lines up after the translate done when drawing.
               RectF bounds = new RectF(-offset.x, -offset.y, width - offset.x, height - offset.y);
               // Flags 3 are ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG. Opaque white is used because
               // MODULATE multiplies it by the mesh colour.
               Paint paint = new Paint(3);
               paint.setColor(-1);
               MeshData meshData = layoutContext.mesh;
               if (meshData == null) {
                  // 计算阴影形状属性
                  RectF shape = new RectF(0.0F, 0.0F, width, height);
                  RectF adjustedSpread = new RectF(shape);
                  float scale = layoutContext.scale;

                  // The ambient shape is moved by -alphaQualLevel toward the depth centre and
                  // grown by scale, mirroring the mesh branch.
                  if (isAmbient) {
                     float distanceFactor = MathUtil.clamp(depthRatio, 0.0F, 0.95F);
                     float negativeDistanceOffset = -distanceFactor;
                     float spreadLeft = negativeDistanceOffset * scaleX * baseWidth * 0.5f;
                     float spreadTop = negativeDistanceOffset * scaleY * minOccluderDepth;

                     adjustedSpread.left = spreadLeft;
                     adjustedSpread.top = spreadTop;
                     adjustedSpread.right = shape.width() * scale + spreadLeft;
                     adjustedSpread.bottom = shape.height() * scale + spreadTop;
                  }

                  Path halfpath = new Path();
                  if (isOval) {
                     halfpath.addOval(adjustedSpread, Path.Direction.CW);
                  } else {
                     float scaledCorner = shadowParams.cornerRadius;
                     float cornerX = scaledCorner * scaleX * scale;
                     float cornerY = scaledCorner * scaleY * scale;
                     // RoundRect is added CW and other shapes CCW, matching the outline directions
                     // built above.
                     Path.Direction pathDirection = (shadowParams.shape == applied) ?
                             Path.Direction.CW : Path.Direction.CCW;
                     halfpath.addRoundRect(adjustedSpread, cornerX, cornerY, pathDirection);
                  }

                  paint.setStyle(Paint.Style.FILL_AND_STROKE);
                  // FILL_AND_STROKE with this width grows the filled path outward by half the
                  // stroke on each side.
                  paint.setStrokeWidth(Math.max(layoutContext.strokeWidth, 0f));

                  float blurFactor = layoutContext.blurRadius;
                  // For example, blur 10 gives 10 * 0.57735 + 0.5 ≈ 6.27. Zero or negative blur
                  // gives no blur effect.
                  float edgeOffset = (blurFactor > 0.0F) ? (blurFactor * 0.57735f + 0.5f) : 0.0F;

                  RectF offsetRect = new RectF(adjustedSpread);
                  // The node bounds grow so the stroke and blur are not cut off. For example,
                  // stroke 4 and edge 6.27 give ceil(4 + 18.82 + 1) = 24.
                  float totalOffset = (float) Math.ceil(paint.getStrokeWidth() + 3f * edgeOffset + 1f);
                  offsetRect.inset(-totalOffset, -totalOffset);

                  RenderNode shadowNode = createShadowNode(offsetRect, shape, isOval, edgeOffset, shadowParams.isInner);
                  // This entry has a node and path but no mesh, so it is always drawn through the
                  // RenderNode.
                  cacheEntry = new ShadowCacheEntry(shadowParams, layoutContext, paint, null, shadowNode, halfpath, null, 72);
               } else {
                  short[] meshDataIndex = meshData.indices;
                  float[] verticesArray = meshData.vertices;
                  // An empty index list stores an entry with no mesh, node or path, so later calls
                  // only update lastColor and draw nothing.
                  if (meshDataIndex.length == 0) {
                     cacheEntry = new ShadowCacheEntry(shadowParams, layoutContext, paint, null, null, null, null, 120);
                  } else {
                     // 遍历顶点，求包围矩形
                     RectF shape = new RectF(verticesArray[0], verticesArray[1], verticesArray[0], verticesArray[1]);

                     // The loop visits i = 0, 5, 10, … up to lastIndex and stops on that value. It
                     // reads the x and y of each vertex to grow the bounding box.
                     int lastIndex = ListOpsKt.lastStep(0, verticesArray.length - 1, 5);
                     if (lastIndex >= 0) {
                        int i = 0;
                        do {
                           shape.left = Math.min(shape.left, verticesArray[i]);
                           shape.top = Math.min(shape.top, verticesArray[i + 1]);
                           shape.right = Math.max(shape.right, verticesArray[i]);
                           shape.bottom = Math.max(shape.bottom, verticesArray[i + 1]);
                           if (i == lastIndex) {
                              break;
                           }
                           i += 5;

                        } while (true);
                     }
                     boolean quantized = layoutContext.quantized;
                     // quantized picks 0 or 2, and the clipped specs are used only for an inner
                     // oval. For example, a quantized inner oval gives 0 and a non-quantized round
                     // rect gives 3.
                     int specIdx = (quantized ? 0 : 2) + (isOval && isInner ? 0 : 1);

                     MeshSpecification meshSpec = meshSpecifications[specIdx];

                     int vertexCount = verticesArray.length / 5;
                     FloatBuffer fb = FloatBuffer.wrap(verticesArray);
                     ShortBuffer sb = ShortBuffer.wrap(meshDataIndex);

                     // Mode 0 is Mesh.TRIANGLES, and the computed box serves as the mesh bounds.
                     Mesh mesh = new Mesh(meshSpec, 0, fb, vertexCount, sb, shape);

                     // 设置 Uniform（遮罩边界）
                     if (isOval && isInner) {
                        // Only the clipped specs declare a use for u_rect, so the rect is set only
                        // for them.
                        mesh.setFloatUniform("u_rect",
                                bounds.left, bounds.top, bounds.right, bounds.bottom);
                     }
                     Shader bitmapShader = shadowShader;

                     boolean inverseClip;
                     // Non-oval inner quantized shadows below SDK 35 take the clip as a
                     // RenderEffect on a node sized to the mesh bounds, with no blur.
                     if (!isOval && (inverseClip = shadowParams.isInner) && quantized && Build.VERSION.SDK_INT < 35) {
                        // Before API 35 the clip goes through a render effect
                        RenderNode node = createShadowNode(
                                shape, bounds, isOval, 0.0F, inverseClip
                        );
                        paint.setShader(bitmapShader);

                        cacheEntry = new ShadowCacheEntry(
                                shadowParams, layoutContext, paint, mesh, node,
                                null, null, 96
                        );
                     } else {
                        RuntimeShader clipShader;
                        if (!isOval && isInner) {
                           clipShader = new RuntimeShader(clipShaderSource);
                           clipShader.setFloatUniform("u_rect", bounds.left, bounds.top, bounds.right, bounds.bottom);
                        } else {
                           clipShader = null;
                        }

                        // Non-quantized specs produce the colour themselves, so the ramp shader is
                        // replaced by the clip shader, or by none.
                        if (!quantized) {
                           bitmapShader = clipShader;
                        }
                        paint.setShader(bitmapShader);

                        // Quantized meshes keep the ramp on the paint, so the clip goes into the
                        // entry for canvas.clipShader instead.
                        RuntimeShader outlineShader = quantized ? clipShader : null;
                        cacheEntry = new ShadowCacheEntry(
                                shadowParams, layoutContext, paint, mesh, null, null,
                                outlineShader, 48
                        );
                     }
                  }
               }
               // The entry is stored before drawing, so the next call with equal parameters reuses
               // it.
               drawCache[cacheSlot][index] = cacheEntry;
            }

// ---------- 开始绘制 ----------
            Paint paint = (Paint) cacheEntry.paint;
            RenderNode renderNode = (RenderNode) cacheEntry.node;
            Mesh mesh = (Mesh) cacheEntry.mesh;

            Integer lastPackedColor = (Integer) cacheEntry.lastColor;
            // Uniforms and node recording are refreshed on the first draw, on a colour change, or
            // when the node has lost its display list.
            if (lastPackedColor == null ||
                    (lastPackedColor.intValue() != packed ||
                            (renderNode != null && !renderNode.hasDisplayList()))) {

               cacheEntry.lastColor = Integer.valueOf(packed);
               if (mesh != null) {
                  // Channels are premultiplied by the alpha. For example, alpha 9 and red 255 give
                  // a ≈ 0.0353 and a red of 9/255 when quantized.
                  float a = Color.alpha(packed) / 255.0F;
                  mesh.setFloatUniform(
                          "u_color",
                          toChannelValue(a, cacheEntry, Color.red(packed)),
                          toChannelValue(a, cacheEntry, Color.green(packed)),
                          toChannelValue(a, cacheEntry, Color.blue(packed)),
                          a
                  );
               }

               if (renderNode != null) {
                  RecordingCanvas canvasC = renderNode.beginRecording();
                  // The node is positioned at its own bounds, so the recording is shifted back to
                  // draw in the same coordinates.
                  canvasC.translate(-(float) renderNode.getLeft(), -(float) renderNode.getTop());
                  if (mesh != null) {
                     canvasC.drawMesh(mesh, BlendMode.MODULATE, paint);
                  } else {
                     Path pathLocal = (Path) cacheEntry.path;
                     if (pathLocal != null) {
                        // The fallback path carries the colour on its paint directly, since no
                        // mesh uniform exists.
                        paint.setColor(packed);
                        canvasC.drawPath(pathLocal, paint);
                     }
                  }

                  renderNode.endRecording();
               }
            }

// ---------- 真正上屏绘制 ----------
            if (renderNode != null) {
               // Node-backed entries are drawn only through the node, because the mesh or path is
               // already recorded in it.
               canvas.drawRenderNode(renderNode);
            } else if (mesh != null) {
               canvas.save();
               Vec2 transformOffset = ((ShadowLayout) cacheEntry.layout).offset;
               // The translate applies the layout offset, which the u_rect bounds computed earlier
               // already account for.
               canvas.translate(transformOffset.x, transformOffset.y);

               // The entry's clip shader is used only from SDK 35. Below that, the quantized inner
               // case went through a node effect instead.
               if (Build.VERSION.SDK_INT >= 35) {
                  RuntimeShader clipShader = (RuntimeShader) cacheEntry.clipShader;
                  if (clipShader != null) {
                     canvas.clipShader(clipShader);
                  }
               }

               canvas.drawMesh(mesh, BlendMode.MODULATE, paint);
               canvas.restore();
            }
         }
      }
   }

   /**
    * Builds a RenderNode covering shape rounded out to whole pixels. It can add a runtime-shader
    * clip whose u_rect is shadowParams relative to the node origin, a blur of the given radius, or
    * both.
    */
   public final RenderNode createShadowNode(RectF shape, RectF shadowParams, boolean isAmbient,
                                       float approximatelyEquals, boolean bl) {
      // Bounds round outward, so left 10.4 becomes 10 and right 20.2 becomes 21.
      int n = (int) Math.floor(shape.left);
      int n2 = (int) Math.floor(shape.top);
      int n3 = (int) Math.ceil(shape.right);
      int n4 = (int) Math.ceil(shape.bottom);

      RenderEffect re = null;
      if (bl) {
         RuntimeShader ish = blurShaders[isAmbient ? 0 : 1];
         // u_rect is made relative to the node origin, because effects work in the node's local
         // space.
         float left = shadowParams.left - (float) n;
         float top = shadowParams.top - (float) n2;
         float right = shadowParams.right - (float) n;
         float bottom = shadowParams.bottom - (float) n2;
         ish.setFloatUniform("u_rect", left, top, right, bottom);
         // The shader's child named "image" receives the node's content.
         re = RenderEffect.createRuntimeShaderEffect(ish, "image");
      }

      RenderEffect re2 = null;
      // A zero or negative radius adds no blur.
      if (approximatelyEquals > 0.0f) {
         re2 = RenderEffect.createBlurEffect(approximatelyEquals, approximatelyEquals, Shader.TileMode.DECAL);
      }

      // In a chain the inner effect runs first, so the content is blurred and then clipped. A
      // single effect is used alone, and none leaves the effect null.
      RenderEffect effect = (re != null && re2 != null) ? RenderEffect.createChainEffect(re, re2) : (re != null ? re : re2);

      RenderNode renderNode = new RenderNode("COUI shadow");
      renderNode.setPosition(n, n2, n3, n4);
      // Clipping is turned off so a stroke or blur past the integer bounds is not cut off.
      renderNode.setClipToBounds(false);
      renderNode.setRenderEffect(effect);
      return renderNode;
   }

   /**
    * Turns a 0–255 channel into a premultiplied 0–1 value. Quantized layouts round to the nearest
    * step of 1/255 so the result lines up with the 8-bit ramp.
    */
   public static final float toChannelValue(float alpha, ShadowCacheEntry cacheEntry, int colorChannel) {
      float scaledChannel = colorChannel * alpha;
      boolean isQuantized = ((ShadowLayout) cacheEntry.layout).quantized;

      if (isQuantized) {
         // For example, channel 200 at alpha 0.5 gives floor(100.5) / 255 = 100/255, while the
         // unrounded path would give 100/255 as well but keep fractions such as 100.4.
         return ((float) Math.floor(scaledChannel + 0.5F)) / 255.0F;
      } else {
         return scaledChannel / 255.0F;
      }
   }
}
