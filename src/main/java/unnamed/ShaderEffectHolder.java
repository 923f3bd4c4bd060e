/*
 * Builds one fixed set of Android AGSL shaders and a render effect for drawing a rounded shape.
 * The set has a main shader (or a pair of them) for the shape's fill, tint, shadow fade and edge
 * line, a list of caustic shaders that add a light patch, and a pass-through effect. All work
 * happens in the constructor, and every field is final, so a holder never changes after creation;
 * callers set uniforms on the shaders they pick. The variant number decides whether the built-in
 * main shader or the two ShaderSources.sourceFor sources are used, and how many caustic shaders
 * are made. Each RuntimeShader compiles its source when constructed, so building a holder costs
 * shader compilation on the calling thread.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only final fields assigned in the single constructor. Its shaders are mutable
 * RuntimeShader objects, so uniforms set on them through one holder stay set for everyone sharing
 * that holder. Nothing here sets any uniform. The caller must fill the packed arrays each shader
 * reads before drawing with it.
 */
public final class ShaderEffectHolder {
    /**
     * Kept as passed in. It is also the caustic list's size and the ShadowRenderer argument, so
     * one number ties all three together.
     */
    public final int variant;
    /**
     * True only when variant equals 1. It chooses between the one inline main shader and the pair
     * built from ShaderSources.sourceFor(1) and sourceFor(2).
     */
    public final boolean singleShader;
    /**
     * Raw List holding one shader when singleShader is true, otherwise two. In the two-shader
     * case, index 0 comes from sourceFor(1) and index 1 from sourceFor(2), so callers must keep
     * that order when they set uniforms.
     */
    public final List mainShaders;
    /**
     * Caustic shaders, one per variant slot, in creation order 0 to variant-1. Each element is its
     * own instance, so each slot can hold different uniform values even though all share one
     * source.
     */
    public final ArrayList shaderList;
    /**
     * Built from the variant only, after all shaders exist. None of the shaders or effects are
     * passed to it.
     */
    public final ShadowRenderer config;
    /**
     * A RenderEffect whose child shader is named "image". That string must match the uniform name
     * in the source for the drawn content to be bound. Because main returns image.eval(p), pixels
     * come out unchanged.
     */
    public final RenderEffect imageEffect;

    /**
     * Steps run in a fixed order: the inline main shader (variant 1 only), then mainShaders, the
     * caustic list, config and imageEffect. If a shader source fails to compile, the RuntimeShader
     * constructor throws and no holder is produced. The caustic list uses variant as its capacity,
     * so a negative value throws there. Variant 0 yields an empty caustic list.
     */
    public ShaderEffectHolder(int variant) {
        // Stored before any other work so the later steps can read it through the field.
        this.variant = variant;
        // Example: variant 2 gives false here, two main shaders from sourceFor, and two caustic
        // shaders; variant 1 gives true, one inline main shader and one caustic shader.
        this.singleShader = variant == 1;
        // Variant 1 uses one combined shader; other variants use two generated sources.
        RuntimeShader firstShader;
        // The inline source reads packed arrays the caller must fill. u_commonArray holds half
        // resolution at 0–1, rect origin at 2–3, half size at 4–5, corner at 6, weight at 7,
        // inverse scale at 8–9 and the height used to flip y at 10. u_baseShapeCtxArray packs one
        // twelve-float shape context: half size, weight, radius, vertical flag (above 0.5), hs, a,
        // kMaxEff, two band widths, transition pixels. u_shadowShapeCtxArray packs two such
        // contexts at offsets 0 and 12, and any offset other than 0 reads the second.
        // u_shadowArray and u_edgeArray carry fade and line colours, ranges and curve exponents.
        if (variant == 1) {
            // Per pixel, main flips y, maps into rect space, and smoothSdfD picks the shape by
            // weight. At 2 or above it is a rounded rect whose corner uses an Lp norm with n equal
            // to weight, so weight 4 is squarer than 2. Between 1.005 and 2 it blends a
            // circular-corner rect with the capsule: weight 1.5 gives t = smoothstep(2,1,1.5) =
            // 0.5. At or below 1.005 it is the capsule alone. Pixels with coverage under EPS
            // return transparent before the origin shader is sampled. The rest are
            // unpremultiplied, tinted by u_color, shadow-faded, edge-lined, optionally
            // theme-tinted, then scaled by coverage, origin alpha and u_alpha.
            firstShader = new RuntimeShader("#version 300\n\n" +
                    "    float lum(float3 color) {\n" +
                    "        return dot(color, float3(0.3, 0.59, 0.11));\n" +
                    "    }\n\n" +
                    "    float3 luminosity(float3 source, float3 destination) {\n" +
                    "        float destinationLum = lum(destination);\n" +
                    "        float sourceLum = lum(source);\n" +
                    "        float3 color = destination + (sourceLum - destinationLum);\n" +
                    "        float minColor = min(min(color.x, color.y), color.z);\n" +
                    "        float maxColor = max(max(color.x, color.y), color.z);\n" +
                    "        if (minColor < 0.0) {\n" +
                    "            return sourceLum + ((color - sourceLum) * sourceLum) / (sourceLum - minColor);\n" +
                    "        } else if (maxColor > 1.0) {\n" +
                    "            return sourceLum + ((color - sourceLum) * (1.0 - sourceLum)) / (maxColor - sourceLum);\n" +
                    "        }\n" +
                    "        return color;\n" +
                    "    }\n\n" +
                    "    half3 applyCouiThemeTint(half3 rgb, half4 tint) {\n" +
                    "        float3 clamped = clamp(float3(rgb), 0.0, 1.0);\n" +
                    "        return half3(mix(clamped, luminosity(clamped, float3(tint.rgb)), float(tint.a)));\n" +
                    "    }\n\n" +
                    "    float overlay(float source, float destination) {\n" +
                    "        return destination < 0.5\n" +
                    "            ? 2.0 * source * destination\n" +
                    "            : 1.0 - 2.0 * (1.0 - source) * (1.0 - destination);\n" +
                    "    }\n\n" +
                    "    float3 overlay(float3 source, float3 destination) {\n" +
                    "        return float3(\n" +
                    "            overlay(source.x, destination.x),\n" +
                    "            overlay(source.y, destination.y),\n" +
                    "            overlay(source.z, destination.z)\n" +
                    "        );\n" +
                    "    }\n\n" +
                    "    half materialOverlay(half source, half destination) {\n" +
                    "        return destination < 0.5\n" +
                    "            ? 2.0 * source * destination\n" +
                    "            : 1.0 - 2.0 * (1.0 - source) * (1.0 - destination);\n" +
                    "    }\n\n" +
                    "    half3 materialOverlay(half3 source, half3 destination) {\n" +
                    "        return half3(\n" +
                    "            materialOverlay(source.r, destination.r),\n" +
                    "            materialOverlay(source.g, destination.g),\n" +
                    "            materialOverlay(source.b, destination.b)\n" +
                    "        );\n" +
                    "    }\n\n" +
                    "    half4 couiMaterial(half4 inColor, float4 mixColor, float4 blendColor) {\n" +
                    "        half4 tint = half4(mixColor);\n" +
                    "        half4 blend = half4(blendColor);\n" +
                    "        half3 luminosityColor = luminosity(tint.rgb, inColor.rgb);\n" +
                    "        inColor.rgb = mix(inColor.rgb, luminosityColor, tint.a);\n" +
                    "        inColor.rgb = mix(inColor.rgb, materialOverlay(blend.rgb, inColor.rgb), blend.a);\n" +
                    "        return inColor;\n" +
                    "    }\n\n" +
                    "uniform shader u_originShader;\n" +
                    "uniform float2 u_size;\n" +
                    "uniform float u_alpha;\n" +
                    "uniform float uUseMenuLightEdge;\n" +
                    "uniform float u_commonArray[12];\n" +
                    "layout(color) uniform half4 u_color;\n" +
                    "layout(color) uniform half4 u_themeTint;\n" +
                    "uniform float u_baseShapeCtxArray[12];\n\n" +
                    "uniform float u_shadowArray[28];\n" +
                    "uniform float u_shadowShapeCtxArray[24];\n" +
                    "uniform float u_edgeArray[28];\n\n" +
                    "struct CommonDataRect{\n" +
                    "vec2 halfResolution;\n" +
                    "vec2 pos;\n" +
                    "vec2 halfSize;\n" +
                    "vec2 invScale;\n" +
                    "float coner;\n" +
                    "float weight;\n" +
                    "}\n" +
                    ";\n" +
                    "struct ShapeResult {\n" +
                    "float sdf;\n" +
                    " float mixC;\n" +
                    "}\n" +
                    ";\n" +
                    "struct RectCorner {\n" +
                    "float2 center;\n" +
                    "float2 halfSize;\n" +
                    "float coner;\n" +
                    "float weight;\n" +
                    "}\n" +
                    ";\n" +
                    "const float EPS = 1e-6;\n" +
                    "const float PI = 3.1415926;\n" +
                    "const float ANTIALIASING = 2.0;\n" +
                    "const float BLEND_EDGE_FADE_RANGE_X = 0.0;\n" +
                    "const float BLEND_EDGE_FADE_RANGE_Y = 5.0;\n" +
                    "const float BLEND_SHAPE_CHANGE = 5.0;\n" +
                    "const float BLEND_EDGE_FADE = 50.0;\n" +
                    "const float BLEND_STRENGTH_SMOOTH = 26.0;\n" +
                    "const float BLEND_STRENGTH = 25.0;\n" +
                    "const float BLEND_COLOR_SPEED_PIXEL = 20.0;\n" +
                    "const float BLEND_COLOR_RANGE = 50.0;\n" +
                    "const float BLEND_COLOR_FADE = 0.883;\n" +
                    "const float BLEND_PROCESS_CONTROL = 0.3;\n" +
                    "const float BLEND_ARC_END = 0.85;\n" +
                    "const float BLEND_ARC_START = 1.0;\n" +
                    "const float BLEND_ARC_RANGE = 12.5;\n" +
                    "float RBox(float2 p,float2 b,float r){\n" +
                    "float2 q=abs(p)-b+r;\n" +
                    "return min(max(q.x,q.y),0.)+length(max(q,0.))-r;\n" +
                    "}\n" +
                    "struct ShapeCtx{\n" +
                    "float2 halfSize;\n" +
                    "float weight;\n" +
                    "float r;\n" +
                    "bool isVert;\n" +
                    "float2 hs;\n" +
                    "float a;\n" +
                    "float kMaxEff;\n" +
                    "float xBandEff;\n" +
                    "float yBandEff;\n" +
                    "float transitionPixels;\n" +
                    "}\n" +
                    ";\n" +
                    "const float DEFAULT_TRANSITION_PIXELS = 4.0;\n" +
                    "const float kAbs = 1.0;\n" +
                    "const float rRef = 80.0;\n" +
                    "const float kMax = 26.6;\n" +
                    "const float junctionXBand = 70.0;\n" +
                    "const float junctionYBand = 60.0;\n" +
                    "const float junctionPower = 1.0;\n" +
                    "float smoothAbs(float x, float k) {\n" +
                    "return sqrt(x * x + k * k);\n" +
                    "}\n" +
                    "float smoothMaxSqrt(float a, float b, float k) {\n" +
                    "float d = a - b;\n" +
                    "return 0.5 * (a + b + sqrt(d * d + k * k));\n" +
                    "}\n" +
                    "ShapeCtx shapeCtxFromValues(float2 halfSize, float weight, float r, float isVert," +
                    "float2 hs, float a, float kMaxEff," +
                    "float xBandEff, float yBandEff, float transitionPixels) {\n" +
                    "ShapeCtx ctx;\n" +
                    "ctx.halfSize = halfSize;\n" +
                    "ctx.weight = weight;\n" +
                    "ctx.r = r;\n" +
                    "ctx.isVert = isVert > 0.5;\n" +
                    "ctx.hs = hs;\n" +
                    "ctx.a = a;\n" +
                    "ctx.kMaxEff = kMaxEff;\n" +
                    "ctx.xBandEff = xBandEff;\n" +
                    "ctx.yBandEff = yBandEff;\n" +
                    "ctx.transitionPixels = transitionPixels;\n" +
                    "return ctx;\n" +
                    "}\n" +
                    "ShapeCtx shapeCtxFromArray(float data[12]) {\n" +
                    "return shapeCtxFromValues(float2(data[0], data[1]), data[2], data[3], data[4]," +
                    "float2(data[5], data[6]), data[7], data[8]," +
                    "data[9], data[10], data[11]);\n" +
                    "}\n" +
                    "ShapeCtx shadowShapeCtxFromArray(float data[24], int offset) {\n" +
                    "// 调用只使用两组固定槽位; 常量下标同时支持不含 ES3 特性的表面 Shader。\n" +
                    "if (offset == 0) {\n" +
                    "return shapeCtxFromValues(float2(data[0], data[1]), data[2], data[3], data[4], float2(data[5], data[6]), data[7], data[8], data[9], data[10], data[11]);\n" +
                    "}\n" +
                    "return shapeCtxFromValues(float2(data[12], data[13]), data[14], data[15], data[16], float2(data[17], data[18]), data[19], data[20], data[21], data[22], data[23]);\n" +
                    "}\n" +
                    "float sdCapsule(float2 pLocal, ShapeCtx ctx, inout float zoneCap) {\n" +
                    "float2 pl = ctx.isVert ? pLocal.yx : pLocal;\n" +
                    "float2 q = float2(smoothAbs(pl.x, kAbs), smoothAbs(pl.y, kAbs));\n" +
                    "float r = ctx.hs.y;\n" +
                    "zoneCap = abs(pl.x) - ctx.a;\n" +
                    "float s = q.x - ctx.a;\n" +
                    "float xHard = max(s, 0.0);\n" +
                    "float xSoft = (ctx.kMaxEff > 0.0) ? smoothMaxSqrt(s, 0.0, ctx.kMaxEff) : xHard;\n" +
                    "float wx = 1.0 - smoothstep(0.0, max(ctx.xBandEff, 1e-3), abs(s));\n" +
                    "float wy = smoothstep(r - max(ctx.yBandEff, 1e-3), r, q.y);\n" +
                    "float w = clamp(wx * wy, 0.0, 1.0);\n" +
                    "float x = mix(xHard, xSoft, w);\n" +
                    "return length(float2(x, q.y)) - r;\n" +
                    "}\n" +
                    "float powFast(float x, float n) {\n" +
                    "x = max(x, 1e-8);\n" +
                    "return exp2(log2(x) * n);\n" +
                    "}\n" +
                    "float lpNorm(float2 v, float n) {\n" +
                    "v = abs(v);\n" +
                    "if (n < 2.0 + EPS) {\n" +
                    "return length(v);\n" +
                    "}\n" +
                    "float m = max(v.x, v.y);\n" +
                    "if (m < 1e-8) return 0.0;\n" +
                    "float2 u = v / m;\n" +
                    "float s = powFast(u.x, n) + powFast(u.y, n);\n" +
                    "return m * exp2(log2(max(s, EPS)) / n);\n" +
                    "}\n" +
                    "float sdRoundRect(float2 p, float2 halfSize, float r, float n, inout float2 q) {\n" +
                    "q = abs(p) - halfSize + float2(r);\n" +
                    "float dCorner = lpNorm(max(q, 0.0), n);\n" +
                    "if (q.x > 0.0 && q.y > 0.0) return dCorner - r;\n" +
                    "else return max(q.x, q.y) - r;\n" +
                    "}\n" +
                    "float smoothSdfD(float2 p, ShapeCtx ctx, inout float aaFactor){\n" +
                    "float rectSdf = 0.0;\n" +
                    "float cornerZone = 0.0;\n" +
                    "float2 qRect = float2(0.0, 0.0);\n" +
                    "float transitionPixels = DEFAULT_TRANSITION_PIXELS;\n" +
                    "if (ctx.weight  < 2.0) {\n" +
                    "transitionPixels = ctx.transitionPixels;\n" +
                    "float zoneCap = 0.0;\n" +
                    "if(ctx.weight  > 1.005){\n" +
                    "float t = smoothstep(2.0, 1.0, ctx.weight);\n" +
                    "float dG2 = sdRoundRect( p, ctx.halfSize, ctx.r, 2.0, qRect);\n" +
                    "float zoneG2 = min(qRect.x, qRect.y);\n" +
                    "float dCapsule = sdCapsule( p, ctx, zoneCap);\n" +
                    "rectSdf = mix(dG2, dCapsule, t);\n" +
                    "cornerZone = mix(zoneG2, zoneCap, t);\n" +
                    "}\n else {\n" +
                    "rectSdf = sdCapsule( p, ctx, zoneCap);\n" +
                    "cornerZone = zoneCap;\n" +
                    "}\n" +
                    "}\n else {\n" +
                    "rectSdf = sdRoundRect( p, ctx.halfSize, ctx.r, ctx.weight, qRect);\n" +
                    "cornerZone = min(qRect.x, qRect.y);\n" +
                    "}\n" +
                    "aaFactor = smoothstep(-transitionPixels - 2.0, -transitionPixels * 0.2, cornerZone);\n" +
                    "return rectSdf;\n" +
                    "}\n" +
                    "\n        float colorDodge(float s, float d) {\n" +
                    "            return d / (1.0 - s + 0.00000001);\n" +
                    "        }\n\n" +
                    "        float3 colorDodge(float3 s, float3 d) {\n" +
                    "            return float3(colorDodge(s.x, d.x), colorDodge(s.y, d.y), colorDodge(s.z, d.z));\n" +
                    "        }\n\n" +
                    "        // Shade Light 的面板混色在前, 普通有描边卡片混色在后; 参数来自 PJZ110 SystemUI。\n" +
                    "        half4 lightEdgeReferenceColor(half4 color) {\n" +
                    "            color = couiMaterial(color,\n" +
                    "                float4(0.0, 0.0, 0.0, 146.0 / 255.0),\n" +
                    "                float4(float3(153.0 / 255.0), 102.0 / 255.0));\n" +
                    "            color.rgb = mix(color.rgb, luminosity(float3(64.0 / 255.0), color.rgb), 25.0 / 255.0);\n" +
                    "            color.rgb = mix(color.rgb, colorDodge(float3(115.0 / 255.0), color.rgb), 77.0 / 255.0);\n" +
                    "            return color;\n" +
                    "        }\n\n" +
                    "        half4 couiEdgeColor(half4 rawColor, float3 lineColor, bool limitHighlights) {\n" +
                    "            float gray = clamp(dot(float3(0.2126, 0.7152, 0.0722), rawColor.rgb)*1.2,0.0,1.0);\n" +
                    "            float edgeImprove = (1.0 - gray);\n" +
                    "            edgeImprove *= edgeImprove;\n" +
                    "            edgeImprove *= edgeImprove;\n" +
                    "            edgeImprove *= 0.1;\n" +
                    "            half4 color = clamp(rawColor + half4(float3(edgeImprove), 0.0), 0.0, 1.0);\n" +
                    "            color.rgb = mix(2.0 * color.rgb * lineColor, 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - lineColor), step(lineColor, float3(0.5)));\n" +
                    "            // 等比例收回过亮描边，避免逐通道截断后变成白边。\n" +
                    "            if (limitHighlights) {\n" +
                    "                float peak = max(max(color.r, color.g), color.b);\n" +
                    "                color.rgb /= max(1.0, peak);\n" +
                    "            }\n" +
                    "            return color;\n" +
                    "        }\n\n" +
                    "float random(float2 st){\n" +
                    "return fract(sin(dot(st.yx,float2(79.1214,78.233)))*43760.5453);\n" +
                    "}\n" +
                    "float softLight(float A,float B){\n" +
                    "float l=B-(1.-2.*A)*B*(1.-B);\n" +
                    "float h=B+(2.*A-1.)*(sqrt(B)-B);\n" +
                    "return mix(l,h,step(.5,A));\n" +
                    "}\n" +
                    "float getShadowAlpha(float fadeLine, float fadeSdf, float d, float para1, float para2){\n" +
                    "float alpha = smoothstep(fadeLine,0.0,fadeSdf)*smoothstep(fadeLine, 0.0, d);\n" +
                    "if(para2>EPS){\n" +
                    "alpha = pow(alpha, para1)*para2+(1.0-para2)*alpha;\n" +
                    "}\n" +
                    "return alpha;\n" +
                    "}\n" +
                    "half4 blendShadowColor(float2 coords, CommonDataRect rectData, half4 color, float d, bool useMenuLightEdge){\n" +
                    "float3 uFadeAlpha = float3(u_shadowArray[3], u_shadowArray[4], u_shadowArray[5]);\n" +
                    "float fadeAlpha = 0.0;\n" +
                    "vec3 fadeAlphaVec3 = uFadeAlpha;\n" +
                    "float gray = clamp((dot(vec3(0.2126, 0.7152, 0.0722), color.rgb) - 0.6) * 1.6, 0.0, 1.0);\n" +
                    "fadeAlphaVec3 =  fadeAlphaVec3*(1.0 - gray)*(1.0-gray);\n" +
                    "if(all(lessThanEqual(fadeAlphaVec3, vec3(EPS)))){\n" +
                    "return color;\n" +
                    "}\n" +
                    "if(any(greaterThan(fadeAlphaVec3.xy, float2(EPS)))){\n" +
                    "float uFadeIn = u_shadowArray[6];\n" +
                    "float2 uFadeOffset = float2(u_shadowArray[7], u_shadowArray[8]);\n" +
                    "float uFadeInPara1 =  u_shadowArray[11];\n" +
                    "float uFadeInPara2 =  u_shadowArray[12];\n" +
                    "float2 posNew = (rectData.pos-uFadeOffset);\n" +
                    "float fadeLine = uFadeIn*-1.0;\n" +
                    "float fadeSdf = fadeLine;\n" +
                    "float2 halfSizeFade = float2(u_shadowArray[16], u_shadowArray[17]);\n" +
                    "float fadeConerX = u_shadowArray[18];\n" +
                    "if(rectData.weight<2.0 || any(greaterThan(abs(posNew), float2(u_shadowArray[24], u_shadowArray[25])))){\n" +
                    "float aaFactor = 0.0;\n" +
                    "fadeSdf = smoothSdfD(posNew, shadowShapeCtxFromArray(u_shadowShapeCtxArray, 0), aaFactor);\n" +
                    "float alpha = getShadowAlpha(fadeLine, fadeSdf, d, uFadeInPara1, uFadeInPara2);\n" +
                    "alpha = alpha*(fadeAlphaVec3.x-fadeAlphaVec3.y) + fadeAlphaVec3.y ;\n" +
                    "  fadeAlpha = alpha;\n" +
                    "}\n" +
                    "else{\n" +
                    "fadeAlpha = fadeAlphaVec3.y;\n" +
                    "}\n" +
                    "}\n" +
                    "if(fadeAlphaVec3.z>EPS){\n" +
                    "float uFadeOut = u_shadowArray[13];\n" +
                    "float uFadeOutPara1 =  u_shadowArray[14];\n" +
                    "float uFadeOutPara2 = u_shadowArray[15];\n" +
                    "float fadeConerY = u_shadowArray[20];\n" +
                    "float fadeLine =  uFadeOut *-1.0;\n" +
                    "float fadeSdf = fadeLine;\n" +
                    "if(rectData.weight<2.0 || any(greaterThan(abs(rectData.pos), float2(u_shadowArray[26], u_shadowArray[27])))){\n" +
                    "if(u_shadowArray[22] > 0.5){\n" +
                    "fadeSdf = d;\n" +
                    "}\n" +
                    "else{\n" +
                    "float aaFactor = 0.0;\n" +
                    "fadeSdf = smoothSdfD(rectData.pos, shadowShapeCtxFromArray(u_shadowShapeCtxArray, 12), aaFactor);\n" +
                    "}\n" +
                    "float alpha = getShadowAlpha(fadeLine, fadeSdf, d, uFadeOutPara1, uFadeOutPara2);\n" +
                    "alpha *= fadeAlphaVec3.z ;\n" +
                    "fadeAlpha = mix(fadeAlpha, 1.0,alpha);\n" +
                    "}\n" +
                    "}\n" +
                    "if(fadeAlpha > EPS){\n" +
                    "float2 uvPos=coords.xy*0.000925;\n" +
                    "float n=clamp((random(uvPos)-.5)*0.008+.5,0.,1.);\n" +
                    "fadeAlpha=clamp(softLight(n,fadeAlpha),0.0,1.0);\n" +
                    "}\n" +
                    "float3 uFadeColor = float3(u_shadowArray[0], u_shadowArray[1], u_shadowArray[2]);\n" +
                    "half4 fadeColor = half4(uFadeColor, fadeAlpha);\n" +
                    "// 菜单式内晕按覆盖率混色，避免直接叠亮后截断高光。\n" +
                    "if (!useMenuLightEdge) fadeColor.rgb += color.rgb;\n" +
                    "return half4(clamp(mix(color.rgb, fadeColor.rgb, fadeColor.a), 0.0,1.0),1.0);\n" +
                    "}\n" +
                    "float getDis(float2 pos,float2 halfsize){\n" +
                    "float2 rect=abs(pos-halfsize);\n" +
                    "return rect.x+rect.y;\n" +
                    "}\n" +
                    "half4 blendEdge(CommonDataRect rectData, half4 color, half4 rawColor, float d, bool useMenuLightEdge){\n" +
                    "float2 uRectLineAlpha = float2(u_edgeArray[7], u_edgeArray[8]);\n" +
                    "if(all(lessThanEqual(uRectLineAlpha, float2(EPS)))){\n" +
                    "return color;\n" +
                    "}\n" +
                    "float2 uRectLineNear = float2(u_edgeArray[3], u_edgeArray[4]);\n" +
                    "float2 uRectLineFar = float2(u_edgeArray[5], u_edgeArray[6]);\n" +
                    "if(d<-u_edgeArray[27]){\n" +
                    "return color;\n" +
                    "}\n" +
                    "float3 uRectLineColor = float3(u_edgeArray[0], u_edgeArray[1], u_edgeArray[2]);\n" +
                    "float uRectLinePara1 = u_edgeArray[14];\n" +
                    "float uRectLinePara2 = u_edgeArray[15];\n" +
                    "float distanceAll = u_edgeArray[16];\n" +
                    "float2 halfSize = rectData.halfSize;\n" +
                    "float2 dirPos= normalize(rectData.pos);\n" +
                    "float2 dirAbsPos = abs(dirPos);\n" +
                    "float2 posN = min(float2(dirAbsPos.xy*halfSize.yx/max(float2(.001),dirAbsPos.yx)),halfSize)*sign(dirPos);\n" +
                    "float2 halfSizeSymbol = float2(u_edgeArray[24], u_edgeArray[25]);\n" +
                    "float flag = u_edgeArray[19]*dot(halfSizeSymbol,posN);\n" +
                    "float disPoint = u_edgeArray[18];\n" +
                    "float disPos = getDis(posN,halfSize);\n" +
                    "float distanceNear = mix(disPoint+disPos,abs(disPoint-disPos),step(0.,flag));\n" +
                    "distanceNear=min(u_edgeArray[26]-distanceNear,distanceNear);\n" +
                    "float lineNearAlpha = uRectLineAlpha.x*smoothstep(u_edgeArray[20], u_edgeArray[21], distanceNear);\n" +
                    "float lineFarAlpha = uRectLineAlpha.y*smoothstep(u_edgeArray[22], u_edgeArray[23], distanceAll-distanceNear);\n" +
                    "float lineNearSdf=smoothstep(-uRectLineNear.y,-uRectLineNear.x,d);\n" +
                    "float lineFarSdf=smoothstep(-uRectLineFar.y,-uRectLineFar.x,d);\n" +
                    "if(uRectLinePara2 > EPS){\n" +
                    "lineNearSdf = pow(lineNearSdf, uRectLinePara1)*uRectLinePara2+(1.0-uRectLinePara2)*lineNearSdf;\n" +
                    "lineFarSdf = pow(lineFarSdf, uRectLinePara1)*uRectLinePara2+(1.0-uRectLinePara2)*lineFarSdf;\n" +
                    "}\n" +
                    "lineNearAlpha*=lineNearSdf;\n" +
                    "lineFarAlpha*=lineFarSdf;\n" +
                    "float lineAlpha = clamp(lineNearAlpha+lineFarAlpha,0.,1.);\n" +
                    "if (useMenuLightEdge) rawColor = lightEdgeReferenceColor(rawColor);\n" +
                    "return mix(color, couiEdgeColor(rawColor, uRectLineColor, useMenuLightEdge), lineAlpha);\n" +
                    "}\n" +
                    "\n\n" +
                    "CommonDataRect getCommonDataRect(float2 coords) {\n" +
                    "CommonDataRect rectData;\n" +
                    "rectData.halfResolution = vec2(u_commonArray[0], u_commonArray[1]);\n" +
                    "\n\n" +
                    "rectData.invScale = vec2(u_commonArray[8], u_commonArray[9]);\n" +
                    "rectData.pos = (coords.xy - vec2(u_commonArray[2], u_commonArray[3])) * rectData.invScale;\n" +
                    "rectData.halfSize = vec2(u_commonArray[4], u_commonArray[5]);\n" +
                    "rectData.coner = u_commonArray[6];\n" +
                    "rectData.weight = u_commonArray[7];\n" +
                    "return rectData;}\n" +
                    "half4 main(float2 position) {\n" +
                    "float2 coords = float2(position.x, u_commonArray[10]-position.y);\n" +
                    "CommonDataRect rectData = getCommonDataRect(coords);\n" +
                    "float aaFactor = 1.0;\n" +
                    "float sdf = smoothSdfD(rectData.pos, shapeCtxFromArray(u_baseShapeCtxArray), aaFactor);\n" +
                    "float aa = max(EPS, mix(EPS, fwidth(sdf), aaFactor));\n" +
                    "float shape = smoothstep(aa, -aa, sdf);\n\n" +
                    "if(shape < EPS){\n" +
                    "return half4(0.0);\n" +
                    "}\n" +
                    "half4 originCol = u_originShader.eval(min(max(position, float2(2.0)), u_size));\n" +
                    "half4 outputCol = clamp(vec4(originCol.rgb/max(originCol.a, EPS), 1.0), 0.0, 1.0);\n" +
                    "half4 rawCol = outputCol;\n" +
                    "outputCol = mix(outputCol, half4(u_color.rgb, 1.0), u_color.a);\n" +
                    "bool useMenuLightEdge = uUseMenuLightEdge > 0.5;\n" +
                    "outputCol = blendShadowColor(coords, rectData, outputCol, sdf, useMenuLightEdge);\n" +
                    "outputCol = blendEdge(rectData, outputCol, rawCol, sdf, useMenuLightEdge);\n" +
                    "outputCol = clamp(outputCol, 0.0, 1.0);\n" +
                    "// 只染材质与背景光效, 在覆盖率之前处理, 不填充透明区域或影响前景。\n" +
                    "if(u_themeTint.a > 0.0){\n" +
                    "outputCol.rgb = applyCouiThemeTint(outputCol.rgb, u_themeTint);\n" +
                    "}\n" +
                    "outputCol *= shape*originCol.a;\n" +
                    "outputCol.rgb = clamp(outputCol.rgb, vec3(0.0), vec3(outputCol.a));\n" +
                    "return outputCol * u_alpha;\n" +
                    "}\n\n");
        } else {
            // Only reached when singleShader is false, and the next statement then never reads
            // firstShader. The null is never placed in mainShaders.
            firstShader = null;
        }

        // The conditional runs exactly one branch, so the inline shader and the two generated
        // sources are never all built together. For variant 1 the list wraps the single inline
        // shader. Otherwise both sourceFor sources are compiled into new RuntimeShader objects in
        // a fixed two-element order. That order is the only way callers can tell the two apart
        // later.
        mainShaders = singleShader ? ListFactory.listOf(firstShader) : ListFactory.listOfArray(new RuntimeShader[]{new RuntimeShader(ShaderSources.sourceFor(1)),
                new RuntimeShader(ShaderSources.sourceFor(2))});

        // One caustic shader per variant slot.
        ArrayList list = new ArrayList<>(variant);
        // Each pass compiles a separate instance from the same source. The caustic part acts only
        // when u_pyrolysisArray[3], the light colour's alpha, exceeds 0.001 and the mapped point
        // lies inside the optics box built from the rect and the offsets at 4–7. The box is inset
        // by min([8], half the smaller rect side). It uses RBox when the bit pattern of
        // u_commonArray[10] is 0, or Oval when it is 1, and is then faded downward with exponent
        // [11]. "#version 300" is what makes floatBitsToUint available.
        for (int i = 0; i < variant; ++i) {
            // With u_foregroundComposition at 0, the additive result is returned as is. Otherwise
            // it becomes a premultiplied overlay whose alpha is the largest per-channel coverage,
            // so drawing it over the same background reproduces the result and unlit pixels stay
            // transparent. Example: base 0.5 and result 0.75 give coverage 0.25/0.5 = 0.5, output
            // rgb clamp(0.75 - 0.25, 0, 0.5) = 0.5 with alpha 0.5, and 0.5 + 0.5 * 0.5 = 0.75 over
            // the base. Light alpha is also scaled by (1 - gray) squared, where gray is the
            // destination luminance minus [12], times [13], clamped to 0–1.
            list.add(new RuntimeShader("#version 300\nuniform shader u_originShader;\nuniform float u_commonArray[12];\nuniform float u_pyrolysisArray[14];\nuniform float2 u_offset;\nuniform float2 u_invScale;\nuniform int u_foregroundComposition;\nfloat RBox(float2 p, float2 b, float r) {\n    float2 q = abs(p) - b + r;\n    return min(max(q.x, q.y), 0.) + length(max(q, 0.)) - r;\n}\nfloat Oval(float2 p, float2 b, float r) {\n    float k0 = length(p / b);\n    float k1 = length(p / (b * b));\n    return k0 * (k0 - 1.0) / k1;\n}\nfloat4 performBlend(float4 base, float4 blend) {\n    float3 resultRgb = base.rgb + (blend.rgb * blend.a);\n    float resultAlpha = base.a * (1.0 - blend.a) + blend.a;\n    return float4(clamp(resultRgb, 0.0, 1.0), resultAlpha);\n}\nhalf4 caustic(float2 position, half4 destination) {\n    float2 halfRecSize = float2(u_commonArray[4], u_commonArray[5]) * .5;\n    float2 p = (position + u_offset - halfRecSize) * u_invScale + halfRecSize;\n    if (u_pyrolysisArray[3] > 0.001) {\n        float2 recLT = float2(u_commonArray[2], u_commonArray[3]);\n        float2 recCenter = recLT + halfRecSize;\n        float recCorner = u_commonArray[6];\n        float2 opticsOffset = float2((u_pyrolysisArray[4] + u_pyrolysisArray[6]) * 0.5,\n                                    (u_pyrolysisArray[5] + u_pyrolysisArray[7]) * 0.5);\n        float2 pos_optics = p - recCenter - opticsOffset;\n        float2 halfSizeOptics = halfRecSize + float2(u_pyrolysisArray[6] - u_pyrolysisArray[4],\n                                                   u_pyrolysisArray[7] - u_pyrolysisArray[5]) * 0.5;\n        float sdf = min(u_pyrolysisArray[8], min(halfRecSize.x, halfRecSize.y));\n        float opticsSdf = sdf;\n        if (all(lessThanEqual(abs(pos_optics), halfSizeOptics))) {\n            halfSizeOptics -= opticsSdf;\n            halfSizeOptics = max(halfSizeOptics, float2(0.0));\n            float conerOptics = min(recCorner, min(halfSizeOptics.x, halfSizeOptics.y));\n            uint outlineType = floatBitsToUint(u_commonArray[10]);\n            if (outlineType == 0) {\n                opticsSdf = RBox(pos_optics, halfSizeOptics, conerOptics);\n            } else if (outlineType == 1) {\n                opticsSdf = Oval(pos_optics, halfSizeOptics, conerOptics);\n            }\n            float value = smoothstep(sdf, 0.0, opticsSdf);\n            value *= pow(smoothstep(halfSizeOptics.y + sdf, -halfSizeOptics.y - sdf, -pos_optics.y), u_pyrolysisArray[11]);\n            if (u_pyrolysisArray[10] > 0.001) {\n                value = pow(value, u_pyrolysisArray[9]) * u_pyrolysisArray[10] + (1.0 - u_pyrolysisArray[10]) * value;\n            }\n            float4 opticsColor = float4(u_pyrolysisArray[0], u_pyrolysisArray[1], u_pyrolysisArray[2], u_pyrolysisArray[3]);\n            opticsColor.a *= value;\n            float gray = clamp((dot(float3(0.2126, 0.7152, 0.0722), destination.rgb) - u_pyrolysisArray[12]) * u_pyrolysisArray[13], 0.0, 1.0);\n            opticsColor.a *= (1.0 - gray) * (1.0 - gray);\n            return half4(performBlend(destination, opticsColor));\n        }\n    }\n    return destination;\n}\nfloat channelCoverage(float base, float result) {\n    if (result > base) return (result - base) / (1.0 - base);\n    if (result < base) return (base - result) / base;\n    return 0.0;\n}\nhalf4 main(float2 position) {\n    half4 destination = u_originShader.eval(position);\n    half4 result = caustic(position, destination);\n    if (u_foregroundComposition == 0) return result;\n    // 在不透明 SDR 背景上重建原结果, 无光处输出透明, 避免矩形回填擦掉兄弟投影。\n    float3 base = float3(destination.rgb);\n    float3 color = float3(result.rgb);\n    float3 coverage = float3(channelCoverage(base.r, color.r),\n                            channelCoverage(base.g, color.g),\n                            channelCoverage(base.b, color.b));\n    float alpha = max(coverage.r, max(coverage.g, coverage.b));\n    return half4(clamp(color - base * (1.0 - alpha), 0.0, alpha), alpha);\n}\n"));
        }

        // The list built above is stored as is, not copied, and its length equals variant.
        shaderList = list;

        // Created only after both shader sets are assigned, from the variant value alone.
        config = new ShadowRenderer(this.variant);

        // Pass-through effect that samples the "image" child shader unchanged.
        RenderEffect effect = RenderEffect.createRuntimeShaderEffect(
                new RuntimeShader("uniform shader image; half4 main(float2 p) { return image.eval(p); }"),
                "image"
        );
        // Assigned last, like every field, only after its shader compiled. A failure in any
        // earlier step means this line is never reached and no partly built holder escapes.
        imageEffect = effect;
    }
}
