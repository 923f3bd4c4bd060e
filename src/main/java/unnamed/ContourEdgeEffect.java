/*
 * Builds an AGSL runtime shader that restyles whatever it samples as its content input. It blends
 * each pixel toward a mix colour, overlays a blend colour, and can optionally draw an inner glow
 * and an edge line around a rounded-rectangle distance field. It can finally recolour the result
 * toward a theme colour. The constructor runs in a fixed order: it stores the scalar settings,
 * compiles the shader source once with a theme-tint switch baked in as a constant, range-checks
 * the scalars, and then writes the colour and mode uniforms. The rectangle geometry and the glow
 * and edge tuning come from uniform arrays that this constructor does not write.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

/**
 * Every field is public. The four validated floats and the shader reference are final.
 * renderEffect, blurRadius, contourGlowEnabled and packedColor can be reassigned by any holder,
 * and of these the constructor gives an explicit value only to packedColor.
 */
public final class ContourEdgeEffect {
    /**
     * Must be finite and non-negative. The constructor does not pass it to the shader, whose
     * distance field takes its corner size from u_commonArray[6] instead.
     */
    public final float cornerRadius;
    /**
     * Must be finite and at least 2. In the shader's sdRoundRect, a weight acts as the exponent n
     * of the norm taken over the corner offset. For an offset of (3,4), n = 2 gives the circular
     * distance 5. n = 4 takes the exact lpNorm4 path, giving (81 + 256)^(1/4) ≈ 4.28, so larger
     * weights give squarer corners.
     */
    public final float cornerWeight;
    /**
     * Checked to lie in [0, 1]. In the shader the glow is drawn by blendMenuInnerGlow from
     * u_shadowArray. A fade-in band around an offset, scaled rectangle runs only when uFadeAlpha.x
     * or .y exceeds 0.001. A fade-out band near the outline runs only when uFadeAlpha.z exceeds
     * 0.001. The combined alpha is nudged by near-0.5 noise through softLight and then composited
     * premultiplied over the material colour.
     */
    public final float innerGlowAlpha;
    /**
     * Checked to lie in [0, 1]. The shader's blendEdge reads its line settings from u_edgeArray
     * instead. It returns the colour untouched when d is deeper inside than the wider of the near
     * and far bands. Otherwise the near and far line alphas fade with the perimeter distance from
     * a start point set by uAngle. The sum is clamped to 1 and used as the blend weight toward
     * couiEdgeColor.
     */
    public final float edgeAlpha;
    /**
     * Compiled once per instance. main samples content and applies couiMaterial. When
     * uSlightDither > 0.5 it adds an alpha-scaled ±0.005 dither. When uContourGlowEnabled >= 0.5
     * it adds the inner glow and the edge line. When THEME_TINT is true it tints the result. The
     * edge reference colour is taken from the undithered displayColor, so the dither never reaches
     * the edge line.
     */
    public final RuntimeShader shader;
    /**
     * Java leaves this null until something assigns it. The constructor never sets it, so readers
     * must handle null.
     */
    public RenderEffect renderEffect;
    /**
     * Starts at 0f. Neither the constructor nor the shader source reads it.
     */
    public float blurRadius;
    public boolean contourGlowEnabled;
    public long packedColor;

    /**
     * @param themeMode 主题模式；Light 时描边使用浅色面板的参考色。
     * @param cornerRadius 背景的圆角半径, 必须为有限非负值。
     * @param cornerWeight 圆角权重, 必须为有限值且不小于 2。
     * @param mixColor 背景混色。
     * @param blendColor 背景叠加色。
     * @param innerGlowAlpha 内晕透明度, 0 到 1 之间。
     * @param contourGlowEnabled 是否启用轮廓内晕与描边。
     * @param edgeAlpha 描边透明度, 0 到 1 之间。
     * @param layer2Color 主题着色颜色, 透明度大于 0 时启用主题着色。
     */
    public ContourEdgeEffect(
        ThemeMode themeMode,
        float cornerRadius,
        float cornerWeight,
        long mixColor,
        long blendColor,
        float innerGlowAlpha,
        boolean contourGlowEnabled,
        float edgeAlpha,
        long layer2Color
    ) {
        // These assignments run before the range checks below. A failing check never lets the
        // constructor return normally, so no caller ever receives an instance holding a rejected
        // value.
        this.cornerRadius = cornerRadius;
        this.cornerWeight = cornerWeight;
        this.innerGlowAlpha = innerGlowAlpha;
        this.edgeAlpha = edgeAlpha;
        // The converted value, not the raw parameter, feeds both the THEME_TINT test and the
        // uThemeTint uniform, so the compiled switch and the uniform always agree on whether
        // tinting is active.
        long couiLayer2Color = ColorSpaceConverter.convertToSrgb(layer2Color);
        // Java turns the boolean into the literal true or false, which is valid shader syntax.
        // With a zero-alpha layer2Color the source starts with "const bool THEME_TINT = false;",
        // so main's tint branch never runs and uThemeTint can stay unset. The distance function
        // smoothSDF_D uses sdRoundRect only when the weight is 2 or more. Example: p = (110,0),
        // halfSize = (100,50), r = 10 gives q = (20,-40); because q is not positive on both axes,
        // d = max(20,-40) - 10 = 10 pixels outside.
        shader = new RuntimeShader(
            "const bool THEME_TINT = " + (ColorChannels.alpha(couiLayer2Color) > 0) + ";\n\n"
            + """
                    float lum(float3 color) {
                        return dot(color, float3(0.3, 0.59, 0.11));
                    }
                
                    float3 luminosity(float3 source, float3 destination) {
                        float destinationLum = lum(destination);
                        float sourceLum = lum(source);
                        float3 color = destination + (sourceLum - destinationLum);
                        float minColor = min(min(color.x, color.y), color.z);
                        float maxColor = max(max(color.x, color.y), color.z);
                        if (minColor < 0.0) {
                            return sourceLum + ((color - sourceLum) * sourceLum) / (sourceLum - minColor);
                        } else if (maxColor > 1.0) {
                            return sourceLum + ((color - sourceLum) * (1.0 - sourceLum)) / (maxColor - sourceLum);
                        }
                        return color;
                    }
                
                    half3 applyCouiThemeTint(half3 rgb, half4 tint) {
                        float3 clamped = clamp(float3(rgb), 0.0, 1.0);
                        return half3(mix(clamped, luminosity(clamped, float3(tint.rgb)), float(tint.a)));
                    }
                
                    float overlay(float source, float destination) {
                        return destination < 0.5
                            ? 2.0 * source * destination
                            : 1.0 - 2.0 * (1.0 - source) * (1.0 - destination);
                    }
                
                    float3 overlay(float3 source, float3 destination) {
                        return float3(
                            overlay(source.x, destination.x),
                            overlay(source.y, destination.y),
                            overlay(source.z, destination.z)
                        );
                    }
                
                    half materialOverlay(half source, half destination) {
                        return destination < 0.5
                            ? 2.0 * source * destination
                            : 1.0 - 2.0 * (1.0 - source) * (1.0 - destination);
                    }
                
                    half3 materialOverlay(half3 source, half3 destination) {
                        return half3(
                            materialOverlay(source.r, destination.r),
                            materialOverlay(source.g, destination.g),
                            materialOverlay(source.b, destination.b)
                        );
                    }
                
                    half4 couiMaterial(half4 inColor, float4 mixColor, float4 blendColor) {
                        half4 tint = half4(mixColor);
                        half4 blend = half4(blendColor);
                        half3 luminosityColor = luminosity(tint.rgb, inColor.rgb);
                        inColor.rgb = mix(inColor.rgb, luminosityColor, tint.a);
                        inColor.rgb = mix(inColor.rgb, materialOverlay(blend.rgb, inColor.rgb), blend.a);
                        return inColor;
                    }
                
                        float colorDodge(float s, float d) {
                            return d / (1.0 - s + 0.00000001);
                        }
                
                        float3 colorDodge(float3 s, float3 d) {
                            return float3(colorDodge(s.x, d.x), colorDodge(s.y, d.y), colorDodge(s.z, d.z));
                        }
                
                        // Shade Light 的面板混色在前, 普通有描边卡片混色在后; 参数来自 PJZ110 SystemUI。
                        half4 lightEdgeReferenceColor(half4 color) {
                            color = couiMaterial(color,
                                float4(0.0, 0.0, 0.0, 146.0 / 255.0),
                                float4(float3(153.0 / 255.0), 102.0 / 255.0));
                            color.rgb = mix(color.rgb, luminosity(float3(64.0 / 255.0), color.rgb), 25.0 / 255.0);
                            color.rgb = mix(color.rgb, colorDodge(float3(115.0 / 255.0), color.rgb), 77.0 / 255.0);
                            return color;
                        }
                
                        half4 couiEdgeColor(half4 rawColor, float3 lineColor, bool limitHighlights) {
                            float gray = clamp(dot(float3(0.2126, 0.7152, 0.0722), rawColor.rgb)*1.2,0.0,1.0);
                            float edgeImprove = (1.0 - gray);
                            edgeImprove *= edgeImprove;
                            edgeImprove *= edgeImprove;
                            edgeImprove *= 0.1;
                            half4 color = clamp(rawColor + half4(float3(edgeImprove), 0.0), 0.0, 1.0);
                            color.rgb = mix(2.0 * color.rgb * lineColor, 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - lineColor), step(lineColor, float3(0.5)));
                            // 等比例收回过亮描边，避免逐通道截断后变成白边。
                            if (limitHighlights) {
                                float peak = max(max(color.r, color.g), color.b);
                                color.rgb /= max(1.0, peak);
                            }
                            return color;
                        }
                
                        uniform float uUseLightEdgeColor;
                        uniform float uNativeWhiteEdge;
                        uniform float uContourGlowEnabled;
                        uniform float u_commonArray[8];
                        uniform float u_shadowArray[16];
                        uniform float u_edgeArray[16];
                
                       const float EPS = 1e-6;
                       const float EFFECT_PARAM_THRESHOLD = 0.001;
                
                       struct CommonDataRect{
                            vec2 halfResolution;
                            vec2 pos;
                            vec2 halfSize;
                            float coner;
                            float weight;
                        };
                
                        float random(vec2 p){
                            return fract(sin(dot(p.yx,vec2(79.1214,78.233)))*43760.5453);
                        }
                
                        float softLight(float A,float B){
                            float l=B-(1.-2.*A)*B*(1.-B);
                            float h=B+(2.*A-1.)*(sqrt(B)-B);
                            return mix(l,h,step(.5,A));
                        }
                
                        const float kAbs = 1.0;
                        const float kMax = 26.6;
                        const float junctionXBand = 70.0;
                        const float junctionYBand = 60.0;
                
                        float smoothAbs(float x, float k) {
                            return sqrt(x * x + k * k);
                        }
                
                        float smoothMaxSqrt(float a, float b, float k) {
                            float d = a - b;
                            return 0.5 * (a + b + sqrt(d * d + k * k));
                        }
                
                        float sdCapsule(vec2 pLocal, vec2 halfSize) {
                            bool isVertical = halfSize.x < halfSize.y;
                            vec2 hs = isVertical ? halfSize.yx : halfSize;
                            vec2 pl = isVertical ? pLocal.yx : pLocal;
                
                            vec2 q = vec2(smoothAbs(pl.x, kAbs), smoothAbs(pl.y, kAbs));
                            float r = hs.y;
                            float a = max(hs.x - r, 0.0);
                
                            float scale = r * 0.0125;
                            float kMaxEff = kMax * scale;
                            float xBandEff = junctionXBand * scale;
                            float yBandEff = junctionYBand * scale;
                
                            float s = q.x - a;
                            float xHard = max(s, 0.0);
                            float xSoft = (kMaxEff > 0.0) ? smoothMaxSqrt(s, 0.0, kMaxEff) : xHard;
                            float wx = 1.0 - smoothstep(0.0, max(xBandEff, 1e-3), abs(s));
                            float wy = smoothstep(r - max(yBandEff, 1e-3), r, q.y);
                            float w = clamp(wx * wy, 0.0, 1.0);
                            float x = mix(xHard, xSoft, w);
                            return length(vec2(x, q.y)) - r;
                        }
                
                        float powFast(float x, float n) {
                            // 保护极小值，防止 log2(0)
                            x = max(x, 1e-8);
                            return exp2(log2(x) * n);
                        }
                
                        float lpNorm(vec2 v, float n) {
                            v = abs(v);
                            float m = max(v.x, v.y);
                            if (m < 1e-8) return 0.0;
                            vec2 u = v / m;
                            float s = powFast(u.x, n) + powFast(u.y, n);
                            return m * exp2(log2(max(s, EPS)) / n);
                        }
                
                        float lpNorm4(vec2 v) {
                            v = abs(v);
                            vec2 v2 = v * v;
                            vec2 v4 = v2 * v2;
                            return sqrt(sqrt(max(v4.x + v4.y, 0.0)));
                        }
                
                        float sdRoundRect(vec2 p, vec2 halfSize, float r, float n) {
                            vec2 q = abs(p) - halfSize + vec2(r);
                            float nClamped = max(n, 2.0);
                            float dCorner = (abs(nClamped - 4.0) < 1e-3) ? lpNorm4(max(q, 0.0)) : lpNorm(max(q, 0.0), nClamped);
                            if (q.x > 0.0 && q.y > 0.0) return dCorner - r;
                            else return max(q.x, q.y) - r;
                        }
                
                
                        float smoothSDF_D(vec2 p, vec2 b, float corner, float weight){
                            float rectSdf = 0.0;
                
                            if (weight  < 2.0) {
                                if(weight  > 1.005){
                                    float t = smoothstep(2.0, 1.0, weight);
                                    float d_G2 = sdRoundRect( p, b, corner, 2.0);
                
                                    float d_Capsule = sdCapsule( p, b);
                                    rectSdf = mix(d_G2, d_Capsule, t);
                                }
                                else
                                {
                                    rectSdf = sdCapsule( p, b);
                                }
                            } else {
                                rectSdf = sdRoundRect( p, b, corner, weight);
                            }
                            return rectSdf;
                        }
                
                        // ShadowEdge NEW_G2：直边到圆角区的 AA 宽度，不改既有菜单/FAB 的裁剪契约。
                        float shadowEdgeCoverage(CommonDataRect rectData, float d) {
                            vec2 q = abs(rectData.pos) - rectData.halfSize + vec2(rectData.coner);
                            float zone = min(q.x, q.y);
                            float transitionPixels = 4.0;
                            if (rectData.weight < 2.0) {
                                bool vertical = rectData.halfSize.x < rectData.halfSize.y;
                                vec2 hs = vertical ? rectData.halfSize.yx : rectData.halfSize;
                                vec2 p = vertical ? rectData.pos.yx : rectData.pos;
                                float zoneCap = abs(p.x) - max(hs.x - hs.y, 0.0);
                                transitionPixels = max(4.0, hs.y * 0.0125 * 70.0);
                                zone = rectData.weight > 1.005
                                    ? mix(zone, zoneCap, smoothstep(2.0, 1.0, rectData.weight)) : zoneCap;
                            }
                            float factor = smoothstep(-transitionPixels - 2.0, -transitionPixels * 0.2, zone);
                            float aa = mix(EPS, 1.0, factor);
                            return 1.0 - smoothstep(-aa, aa, d);
                        }
                
                        float4 blendMenuInnerGlow(CommonDataRect rectData, float4 color, float d, float2 fragCoord, float innerCorner) {
                            float3 uFadeColor = float3(u_shadowArray[0], u_shadowArray[1], u_shadowArray[2]);
                            float3 uFadeAlpha = float3(u_shadowArray[3], u_shadowArray[4], u_shadowArray[5]);
                            float uFadeIn = u_shadowArray[6];
                            float2 uFadeOffset = float2(u_shadowArray[7], u_shadowArray[8]);
                            float2 uFadeScale = float2(u_shadowArray[9], u_shadowArray[10]);
                            float uFadeInPara1 =  u_shadowArray[11];
                            float uFadeInPara2 =  u_shadowArray[12];
                            float uFadeOut = u_shadowArray[13];
                            float uFadeOutPara1 =  u_shadowArray[14];
                            float uFadeOutPara2 = u_shadowArray[15];
                            float preCalcMinC = min(rectData.halfSize.x,rectData.halfSize.y);
                            float2 fadeConer;
                            fadeConer.y = min(preCalcMinC, max(uFadeOut*1.2, rectData.coner));
                
                            float fadeAlpha = 0.0;
                            if(any(greaterThan(uFadeAlpha.xy, float2(EFFECT_PARAM_THRESHOLD)))) {
                                float2 pos_new = (rectData.pos-uFadeOffset);
                                float fadeLine = uFadeIn*-1.0;
                                float fadeSdf = fadeLine;
                                float2 halfSizeFade = rectData.halfSize*uFadeScale;
                                fadeConer.x = min(min(halfSizeFade.x, halfSizeFade.y),max(uFadeIn*1.2,innerCorner));
                                if(rectData.weight<2.0 || any(greaterThan(abs(pos_new), halfSizeFade - float2(fadeConer.x)))) {
                                    fadeSdf = smoothSDF_D(pos_new, halfSizeFade, fadeConer.x, rectData.weight);
                                    float alpha = smoothstep(fadeLine,0.0,fadeSdf);
                                    if(uFadeInPara2>EFFECT_PARAM_THRESHOLD) {
                                        alpha = pow(alpha, uFadeInPara1)*uFadeInPara2+(1.0-uFadeInPara2)*alpha;
                                    }
                                    alpha = alpha*(uFadeAlpha.x-uFadeAlpha.y) + uFadeAlpha.y;
                                    fadeAlpha = alpha;
                                } else {
                                    fadeAlpha = uFadeAlpha.y;
                                }
                            }
                
                            if(uFadeAlpha.z>EFFECT_PARAM_THRESHOLD) {
                                float fadeLine =  uFadeOut *-1.0;
                                float fadeSdf = fadeLine;
                                if(rectData.weight<2.0 || any(greaterThan(abs(rectData.pos), rectData.halfSize - float2(fadeConer.y)))) {
                                    if(abs(fadeConer.y - rectData.coner) < EFFECT_PARAM_THRESHOLD) {
                                        fadeSdf = d;
                                    } else {
                                        fadeSdf = smoothSDF_D(rectData.pos, rectData.halfSize, fadeConer.y, rectData.weight);
                                    }
                                    float alpha = smoothstep(fadeLine,0.0,fadeSdf);
                                    if(uFadeOutPara2>EFFECT_PARAM_THRESHOLD) {
                                        alpha = pow(alpha, uFadeOutPara1)*uFadeOutPara2+(1.0-uFadeOutPara2)*alpha;
                                    }
                                    alpha *= uFadeAlpha.z;
                                    fadeAlpha = mix(fadeAlpha, 1.0,alpha);
                                }
                            }
                
                            float2 uv_pos=fragCoord.xy*0.013;
                            float n=clamp((random(uv_pos)-.5)*0.01+.5,0.,1.);
                            fadeAlpha=clamp(softLight(n,fadeAlpha),0.0,1.0);
                            float4 fadeColor = float4(uFadeColor, fadeAlpha);
                            fadeColor.rgb *= fadeColor.a;
                            float4 reColor = float4(0.0);
                            reColor.rgb = color.rgb*(1.0-fadeColor.a)+fadeColor.rgb;
                            reColor.a = color.a*(1.0-fadeColor.a)+fadeColor.a;
                            return reColor;
                        }
                
                        float4 blendMenuInnerGlow(CommonDataRect rectData, float4 color, float d, float2 fragCoord) {
                            return blendMenuInnerGlow(rectData, color, d, fragCoord, rectData.coner);
                        }
                
                        float getDis(float2 pos,float2 halfsize) {
                            float2 rect=abs(pos-halfsize);
                            return rect.x+rect.y;
                        }
                
                        half4 blendEdge(CommonDataRect rectData, half4 color, half4 rawColor, float d, float mix_c) {
                            float3 uRectLineColor = float3(u_edgeArray[0], u_edgeArray[1], u_edgeArray[2]);
                            float2 uRectLineNear = float2(u_edgeArray[3], u_edgeArray[4]);
                            float2 uRectLineFar = float2(u_edgeArray[5], u_edgeArray[6]);
                            float2 uRectLineAlpha = float2(u_edgeArray[7], u_edgeArray[8]);
                            half4 uRectLineFade = half4(u_edgeArray[9], u_edgeArray[10], u_edgeArray[11], u_edgeArray[12]);
                            float uAngle = u_edgeArray[13];
                            float uRectLinePara1 = u_edgeArray[14];
                            float uRectLinePara2 = u_edgeArray[15];
                            float2 rectLineNear=uRectLineNear;
                            float2 rectLineFar=uRectLineFar;
                            half4 rectLineFade=uRectLineFade;
                            if(d<-max(rectLineNear.y,rectLineFar.y)) {
                                return color;
                            }
                            float distanceAll = (rectData.halfSize.x+rectData.halfSize.y)*2.0;
                            float2 halfSize = rectData.halfSize;
                            float ratio = mod(uAngle+rectData.halfSize.x/distanceAll*0.5+0.5,1.0);
                            float2 dir_pos= normalize(rectData.pos);
                            float2 dirAbs_pos = abs(dir_pos);
                            float2 pos_n = min(float2(dirAbs_pos.xy*halfSize.yx/max(float2(.001),dirAbs_pos.yx)),halfSize)*sign(dir_pos);
                            float2 halfSize_symobol = float2(-halfSize.y,halfSize.x);
                            float flag = mix(-1.0,1.0, step(ratio,0.5))*dot(halfSize_symobol,pos_n);
                            float dis_point = distanceAll*min(ratio,1.0-ratio)*2.0;
                            float dis_pos = getDis(pos_n,halfSize);
                            float distance_near = mix(dis_point+dis_pos,abs(dis_point-dis_pos),step(0.,flag));
                            distance_near=min(2.*distanceAll-distance_near,distance_near);
                            float lineNearAlpha = uRectLineAlpha.x*smoothstep(rectLineFade.y*distanceAll, rectLineFade.x*distanceAll, distance_near);
                            float lineFarAlpha = uRectLineAlpha.y*smoothstep(rectLineFade.w*distanceAll, rectLineFade.z*distanceAll, distanceAll-distance_near);
                
                            float lineNearSdf=smoothstep(-rectLineNear.y,-rectLineNear.x,d);
                            float lineFarSdf=smoothstep(-rectLineFar.y,-rectLineFar.x,d);
                
                            if(uRectLinePara2 > EPS) {
                                lineNearSdf = pow(lineNearSdf, uRectLinePara1)*uRectLinePara2+(1.0-uRectLinePara2)*lineNearSdf;
                                lineFarSdf = pow(lineFarSdf, uRectLinePara1)*uRectLinePara2+(1.0-uRectLinePara2)*lineFarSdf;
                            }
                
                            lineNearAlpha*=lineNearSdf;
                            lineFarAlpha*=lineFarSdf;
                
                            float lineAlpha = clamp(lineNearAlpha+lineFarAlpha,0.,1.);
                
                            if (uNativeWhiteEdge > 0.5) {
                                // ShadowEdge Drawable 输出预乘白光；这里没有后景感知提亮。
                                half4 edge = half4(uRectLineColor * lineAlpha, lineAlpha);
                                return color * (1.0 - lineAlpha) + edge;
                            }
                
                            return mix(color, couiEdgeColor(rawColor, uRectLineColor, uUseLightEdgeColor > 0.5), lineAlpha*mix_c);
                        }
                
                
                    float slightDither(float2 coordinate) {
                        float noise = fract(sin(dot(coordinate, float2(12.9898, 78.233))) * 43758.5453);
                        return mix(-0.005, 0.005, noise);
                    }
                
                        uniform shader content;
                        uniform float4 uMixColor;
                        uniform float4 uBlendColor;
                        uniform float uSlightDither;
                        layout(color) uniform half4 uThemeTint;
                
                        half4 main(float2 fragCoord) {
                            half4 sourceColor = content.eval(fragCoord);
                            half4 displayColor = couiMaterial(sourceColor, uMixColor, uBlendColor);
                            half4 materialColor = displayColor;
                            if (uSlightDither > 0.5) materialColor.rgb += slightDither(fragCoord) * materialColor.a;
                            half4 color = materialColor;
                            if (uContourGlowEnabled >= 0.5) {
                                half4 edgeReferenceColor = displayColor;
                                if (uUseLightEdgeColor > 0.5) {
                                    edgeReferenceColor = lightEdgeReferenceColor(sourceColor);
                                }
                                float2 coords = float2(fragCoord.x, u_commonArray[1]*2.0-fragCoord.y);
                                CommonDataRect rectData;
                                rectData.halfResolution = float2(u_commonArray[0], u_commonArray[1]);
                                rectData.pos = coords - float2(u_commonArray[2], u_commonArray[3]) - rectData.halfResolution;
                                rectData.halfSize = float2(u_commonArray[4], u_commonArray[5]);
                                rectData.coner = u_commonArray[6];
                                rectData.weight = u_commonArray[7];
                                float d = smoothSDF_D(rectData.pos, rectData.halfSize, rectData.coner, rectData.weight);
                                color = blendMenuInnerGlow(rectData, materialColor, d, fragCoord);
                                color = blendEdge(rectData, color, edgeReferenceColor, d, 1.0);
                            }
                            if (THEME_TINT) {
                                if (color.a > 0.0) {
                                    color.rgb = applyCouiThemeTint(color.rgb / color.a, uThemeTint) * color.a;
                                }
                            }
                            // shortcut: 整材质由调用方的公开 Shape Path 裁剪, 未移植厂商 GPU 抗锯齿覆盖率。
                            return color;
                        }
                """);
        // Set explicitly to zero. Nothing else in the constructor reads or writes it.
        packedColor = 0L;
        // The Math.abs comparison is false for NaN and both infinities, so each of them fails
        // here. The second test also rejects NaN, because every comparison with NaN is false. Zero
        // and -0.0f both pass, since -0.0f >= 0.0f holds. If Preconditions.fail ever returns,
        // throw null raises a NullPointerException, so construction still stops.
        if (!(Math.abs(cornerRadius) <= Float.MAX_VALUE) || !(cornerRadius >= 0.0f)) {
            Preconditions.fail("圆角半径必须为有限非负值");
            throw null;
        }
        // A weight of 1.5 or a NaN weight fails here. The same finite-check pattern as the radius
        // is used, with the lower bound raised to 2.
        if (!(Math.abs(cornerWeight) <= Float.MAX_VALUE) || !(cornerWeight >= 2.0f)) {
            Preconditions.fail("圆角权重必须为有限值且不小于 2, 与裁剪 Shape 保持一致");
            throw null;
        }
        // Both ends are inclusive: 0 and 1 pass, while 1.0001 or NaN fail.
        if (!(Math.abs(innerGlowAlpha) <= Float.MAX_VALUE) || !(0.0f <= innerGlowAlpha && innerGlowAlpha <= 1.0f)) {
            Preconditions.fail("内晕透明度必须为 0 到 1 的有限值");
            throw null;
        }
        // Same inclusive [0, 1] rule as innerGlowAlpha, checked independently.
        if (!(Math.abs(edgeAlpha) <= Float.MAX_VALUE) || !(0.0f <= edgeAlpha && edgeAlpha <= 1.0f)) {
            Preconditions.fail("描边透明度必须为 0 到 1 的有限值");
            throw null;
        }
        // In couiMaterial, the mix colour's alpha weights a blend toward luminosity(tint.rgb,
        // inColor.rgb). That is the pixel's colour shifted so its 0.3/0.59/0.11 luminance equals
        // the tint's, then pulled back into range. Example: a black tint against a 0.5 grey pixel
        // shifts it by -0.5 to 0, so an alpha of a leaves (1 - a) × 0.5.
        shader.setFloatUniform("uMixColor", ColorChannels.red(mixColor), ColorChannels.green(mixColor), ColorChannels.blue(mixColor), ColorChannels.alpha(mixColor));
        // The blend colour's alpha weights an overlay of blend.rgb onto the pixel. For pixel
        // channels below 0.5 the result is 2·s·d, otherwise 1 - 2(1 - s)(1 - d). A 0.5 grey blend
        // therefore returns the pixel unchanged in both cases: for d = 0.3 it gives 2 × 0.5 × 0.3
        // = 0.3.
        shader.setFloatUniform("uBlendColor", ColorChannels.red(blendColor), ColorChannels.green(blendColor), ColorChannels.blue(blendColor), ColorChannels.alpha(blendColor));
        // When this flag is 1, main builds the edge reference from the raw sampled colour through
        // lightEdgeReferenceColor instead of using the material colour. The flag also makes
        // couiEdgeColor scale an over-bright result by its peak, so (1.2, 0.9, 0.6) becomes (1,
        // 0.75, 0.5) rather than clipping to white. Before that step, couiEdgeColor lifts dark
        // pixels by 0.1 × (1 - gray)^4: black gains 0.1. For each line-colour channel, a value of
        // at most 0.5 selects the screen-style formula and a larger value selects the
        // multiply-style one.
        shader.setFloatUniform("uUseLightEdgeColor", themeMode == ThemeMode.Light ? 1f : 0f);
        // main compares this against 0.5, so 1 enables the glow and edge block and 0 skips it
        // entirely. Inside the block, y is flipped as 2 × halfResolution.y - fragCoord.y before
        // the offset and half-resolution are subtracted. Example: halfResolution (200,100) and
        // offset (0,0) map fragCoord (200,100) to pos (0,0), and fragCoord (200,0) to pos.y = 100.
        shader.setFloatUniform("uContourGlowEnabled", contourGlowEnabled ? 1.0f : 0.0f);
        // Tinting runs only on pixels with alpha above zero, which avoids dividing by zero. main
        // unpremultiplies, clamps, and moves the colour toward luminosity(clamped, tint.rgb),
        // which keeps the pixel's luminance and takes the tint's hue, weighted by the tint alpha.
        // It then multiplies by alpha again. Example: (0.25, 0.25, 0.25, 0.5) is tinted as 0.5
        // grey and then halved.
        if (ColorChannels.alpha(couiLayer2Color) > 0) {
            // uThemeTint is declared layout(color) in the shader, so it is written as a colour
            // rather than as four floats. It is written only when the compiled THEME_TINT is true.
            shader.setColorUniform("uThemeTint", ColorConverter.toColor(couiLayer2Color));
        }
    }
}
