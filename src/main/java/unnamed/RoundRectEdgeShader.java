/*
 * Builds one Android RuntimeShader per holder that draws a rounded rectangle or capsule with an
 * inner glow and a stroke around its perimeter, and re-sends uniforms only when their inputs
 * change. buildEdgeShader first validates radius, weight, opacity and width inputs; on a bad value
 * it calls Preconditions.reject with a message and returns null if control comes back. It then
 * writes the mode flags. For the Menu style it hands the geometry uniforms to
 * ShaderUniforms.setMenuUniforms; for the other styles it derives the common, edge and shadow
 * uniform arrays here. The holder keeps the compiled shader, the last EdgeParams and the last
 * surface colour and effect alpha sent, so repeated calls with equal inputs skip setFloatUniform.
 */
package unnamed;

import android.graphics.RuntimeShader;

/**
 * 封装 AGSL 阴影描边公式及其缓存。
 */
public final class RoundRectEdgeShader {
    /**
     * main flips y with u_commonArray[1]*2 and measures pos from the rect centre. smoothSDF_D
     * gives the signed distance d: a weight of 2 or more uses an Lp-norm corner, below 2 it blends
     * toward the capsule distance, and at 1.005 or less it is pure capsule. With uNativeShadowEdge
     * above 0.5, the lower half uses uBottomRadius, anti-aliased coverage scales the result, and
     * pixels under the threshold return transparent. Otherwise the brightening over the surface
     * becomes a white SrcOver coverage. u_commonArray holds half resolution, offset, half size,
     * corner and weight.
     */
    private static final String SHADER_SOURCE =
        """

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


            uniform float4 uSurfaceColor;
            uniform float uEffectAlpha;
            uniform float uNativeShadowEdge;
            uniform float uBottomRadius;

            half4 main(float2 fragCoord) {
                float2 coords = float2(fragCoord.x, u_commonArray[1]*2.0-fragCoord.y);
                CommonDataRect rectData;
                rectData.halfResolution = float2(u_commonArray[0], u_commonArray[1]);
                rectData.pos = coords - float2(u_commonArray[2], u_commonArray[3]) - rectData.halfResolution;
                rectData.halfSize = float2(u_commonArray[4], u_commonArray[5]);
                rectData.coner = uNativeShadowEdge > 0.5 && rectData.pos.y < 0.0 ? uBottomRadius : u_commonArray[6];
                rectData.weight = u_commonArray[7];
                float d = smoothSDF_D(rectData.pos, rectData.halfSize, rectData.coner, rectData.weight);
                half4 surface = half4(uSurfaceColor.rgb * uSurfaceColor.a, uSurfaceColor.a);
                if (uNativeShadowEdge > 0.5) {
                    float coverage = shadowEdgeCoverage(rectData, d);
                    if (coverage < EFFECT_PARAM_THRESHOLD) return half4(0.0);
                    float innerCorner = rectData.pos.y - u_shadowArray[8] < 0.0 ? uBottomRadius : u_commonArray[6];
                    half4 color = half4(blendMenuInnerGlow(rectData, surface, d, fragCoord, innerCorner));
                    if (dot(rectData.pos, rectData.pos) >= EPS) {
                        color = blendEdge(rectData, color, half4(1.0), d, 1.0);
                    }
                    return mix(surface, color, uEffectAlpha) * coverage;
                }
                half4 color = half4(blendMenuInnerGlow(rectData, surface, d, fragCoord));
                // 小尺寸窗口中心可能进入描边带, 此处没有周长方向, 避免原公式 normalize(0)。
                if (dot(rectData.pos, rectData.pos) >= EPS) {
                    // 直边保留菜单原有描边分布, 仅在最外侧圆角段淡出, 不从中心重复衰减。
                    // 零圆角也保留一个像素的淡出带, 避免 smoothstep 的两端重合。
                    float fadeStart = max(rectData.halfSize.x - max(rectData.coner, 1.0), rectData.halfSize.x * 0.5);
                    float lineFade = smoothstep(rectData.halfSize.x, fadeStart, abs(rectData.pos.x));
                    color = blendEdge(rectData, color, surface, d, lineFade);
                }
                // 将提亮量装入白光 SrcOver 覆盖率, 避免亮后景暗边或白色半透明表面的描边被限幅吃掉。
                float3 light = max(color.rgb - surface.rgb, float3(0.0)) / max(float3(1.0) - surface.rgb, float3(EPS));
                float coverage = clamp(max(max(light.r, light.g), light.b), 0.0, 1.0) * uEffectAlpha;
                // shortcut: 独立白光不保留背景感知色彩, 有真实后景输入时应使用 CouiEdge。
                return surface * (1.0 - coverage) + half4(coverage);
            }
        """;

    /**
     * Chooses both the uniform path (Menu uses a separate helper and the non-native shader flags)
     * and the per-style preset constants below.
     */
    public final ShapeStyle style;
    /**
     * Compiled once at construction; each successful buildEdgeShader call mutates and returns this
     * same instance, so every caller holding it sees the latest uniforms.
     */
    public final RuntimeShader shader = new RuntimeShader(SHADER_SOURCE);
    /**
     * Last non-Menu input set written to the geometry uniforms; null until the first such build,
     * and the Menu path neither reads nor updates it.
     */
    public EdgeParams cachedParams;
    /**
     * Packed colour last written to uSurfaceColor; the build compares it against 0L and writes the
     * uniform only on a mismatch.
     */
    public long surfaceColor = ColorPacking.pack(0.0f, 0.0f, 0.0f, 0.0f, ColorDefaults.DEFAULT_SURFACE);
    /**
     * NaN compares unequal to 1.0f, so the first build always writes uEffectAlpha; later builds
     * skip it while the stored value stays 1.
     */
    public float effectAlpha = Float.NaN;

    public RoundRectEdgeShader(ShapeStyle style) {
        this.style = style;
    }

    /**
     * Returns the holder's shared shader with its uniforms updated, or null after a rejected
     * input. size carries the width's float bits in its high 32 bits and the height's in its low
     * 32 bits.
     */
    public static RuntimeShader buildEdgeShader(
        RoundRectEdgeShader holder,
        long size,
        float shadowStrength,
        float cornerRadius,
        float cornerWeight,
        float shadowOpacity,
        float contourGlowStrength,
        float edgeWidth,
        float distanceScale,
        int defaultsMask
    ) {
        // 0x200：底部圆角沿用圆角半径，否则为 0；0x400：内晕距离缩放取默认值 1
        float resolvedBottomCornerRadius = (defaultsMask & 0x200) != 0 ? cornerRadius : 0.0f;
        // Bit 0x400 forces 1, which always satisfies the positive-scale check and the Menu rule
        // below.
        float resolvedDistanceScale = (defaultsMask & 0x400) != 0 ? 1.0f : distanceScale;
        ShapeStyle style = holder.style;
        RuntimeShader shader = holder.shader;
        // Math.abs(x) <= Float.MAX_VALUE is false for NaN and both infinities, so with the sign
        // test only finite non-negative radii pass; for example NaN gives abs NaN, the comparison
        // fails and the call is rejected.
        if (!(Math.abs(cornerRadius) <= Float.MAX_VALUE && cornerRadius >= 0.0f)) {
            Preconditions.reject("圆角半径必须为有限非负值");
            return null;
        } else if (!(Math.abs(resolvedBottomCornerRadius) <= Float.MAX_VALUE && resolvedBottomCornerRadius >= 0.0f)) {
            Preconditions.reject("底部圆角半径必须为有限非负值");
            return null;
        } else if (!(Math.abs(resolvedDistanceScale) <= Float.MAX_VALUE && resolvedDistanceScale > 0.0f)) {
            Preconditions.reject("内晕距离缩放必须为有限正值");
            return null;
        } else if (style == ShapeStyle.Menu && resolvedBottomCornerRadius != cornerRadius) {
            Preconditions.reject("菜单与浮动轮廓必须使用等角半径");
            return null;
        } else if (!(cornerWeight >= 2.0f) && resolvedBottomCornerRadius != cornerRadius) {
            Preconditions.reject("胶囊轮廓必须使用等角半径");
            return null;
        } else if (style == ShapeStyle.Menu && resolvedDistanceScale != 1.0f) {
            Preconditions.reject("菜单组合轮廓使用固定内晕距离");
            return null;
        } else if (!(Math.abs(cornerWeight) <= Float.MAX_VALUE
            && cornerWeight >= (style == ShapeStyle.Menu ? 2.0f : 1.0f))) {
            Preconditions.reject("圆角权重不符合所选轮廓预设");
            return null;
        } else if (!(Math.abs(shadowOpacity) <= Float.MAX_VALUE && 0.0f <= shadowOpacity && shadowOpacity <= 1.0f)) {
            Preconditions.reject("内晕透明度必须为 0 到 1 的有限值");
            return null;
        } else if (!(Math.abs(contourGlowStrength) <= Float.MAX_VALUE
            && 0.0f <= contourGlowStrength && contourGlowStrength <= 1.0f)) {
            Preconditions.reject("描边透明度必须为 0 到 1 的有限值");
            return null;
        } else if (!(Math.abs(1.0f) <= Float.MAX_VALUE)) {
            Preconditions.reject("光效透明度必须为 0 到 1 的有限值");
            return null;
        } else {
            // Resets the surface to transparent black. In the non-native path this makes light
            // equal color.rgb, so the output is plain premultiplied white at the brightest
            // channel's level. In the native path it makes the glow and stroke the only content.
            if (!ColorChannels.matches(holder.surfaceColor, 0L)) {
                shader.setFloatUniform("uSurfaceColor",
                    ColorChannels.red(0L),
                    ColorChannels.green(0L),
                    ColorChannels.blue(0L),
                    ColorChannels.alpha(0L));
                holder.surfaceColor = 0L;
            }
            // Kept at 1 so that, in the native path, mix(surface, color, uEffectAlpha) returns
            // color unchanged.
            if (holder.effectAlpha != 1.0f) {
                shader.setFloatUniform("uEffectAlpha", 1.0f);
                holder.effectAlpha = 1.0f;
            }
            // This check runs after uSurfaceColor and uEffectAlpha are written, so a rejection
            // here still leaves those two uniforms and their holder fields updated.
            if (!(Math.abs(shadowStrength) <= Float.MAX_VALUE && shadowStrength > 0.0f
                && Math.abs(edgeWidth) <= Float.MAX_VALUE && edgeWidth > 0.0f)) {
                Preconditions.reject("Failed requirement.");
                return null;
            }
            // Turns off the edge-colour function's proportional highlight limiting, so its overlay
            // result is not rescaled by its peak channel.
            shader.setFloatUniform("uUseLightEdgeColor", 0.0f);
            // Non-Menu styles draw a premultiplied white stroke, take the lower-half bottom radius
            // and use anti-aliased coverage. Menu keeps the background-aware stroke and the
            // white-coverage conversion at the end of main.
            shader.setFloatUniform("uNativeWhiteEdge", style == ShapeStyle.Menu ? 0.0f : 1.0f);
            shader.setFloatUniform("uNativeShadowEdge", style == ShapeStyle.Menu ? 0.0f : 1.0f);
            // The Menu branch returns before the cache is checked, so cachedParams keeps whatever
            // the last non-Menu build stored.
            if (style == ShapeStyle.Menu) {
                ShaderUniforms.setMenuUniforms(
                    shader, size, shadowStrength, cornerRadius, cornerWeight,
                    shadowOpacity, contourGlowStrength
                );
                return shader;
            }
            // Each dimension is floored at 1 so later divisions by width or height stay finite; a
            // width of 0.5 becomes 1.
            float widthCandidate = Float.intBitsToFloat((int) (size >> 32));
            float resolvedWidth = widthCandidate < 1.0f ? 1.0f : widthCandidate;
            float heightCandidate = Float.intBitsToFloat((int) (size & 0xFFFFFFFFL));
            float resolvedHeight = heightCandidate < 1.0f ? 1.0f : heightCandidate;
            // Any differing field (size through CacheKey.sameSize, the others by float inequality
            // against the resolved values) rebuilds all geometry uniforms. On a hit only the flags
            // and the alpha and colour resets above are written.
            EdgeParams cached = holder.cachedParams;
            if (cached == null
                || !CacheKey.sameSize(cached.size, size) || cached.shadowStrength != shadowStrength
                || cached.cornerRadius != cornerRadius
                || cached.bottomCornerRadius != resolvedBottomCornerRadius || cached.cornerWeight != cornerWeight
                || cached.shadowOpacity != shadowOpacity || cached.contourGlowStrength != contourGlowStrength
                || cached.edgeWidth != edgeWidth
                || cached.distanceScale != resolvedDistanceScale) {
                // The new key is stored before the uniforms are written, so the next identical
                // call is treated as a hit.
                holder.cachedParams = new EdgeParams(
                    size, shadowStrength, cornerRadius, resolvedBottomCornerRadius, cornerWeight,
                    shadowOpacity, contourGlowStrength, edgeWidth, resolvedDistanceScale
                );
                // Caps the corner at half the smaller side. For size 100 x 40 and radius 30,
                // extent is 20, so corner 20 is sent. Half resolution equals half size and the
                // offset is 0, so shader positions are centred on the rect.
                float extent = CacheKey.minDimension(size) / 2.0f;
                shader.setFloatUniform("u_commonArray", new float[]{
                    resolvedWidth / 2.0f, resolvedHeight / 2.0f, 0.0f, 0.0f,
                    resolvedWidth / 2.0f, resolvedHeight / 2.0f,
                    cornerRadius > extent ? extent : cornerRadius, cornerWeight});
                // The same cap applies to the radius that main uses wherever pos.y is below 0.
                // With height 40 (halfH 20), fragY 30 gives a flipped y of 10, so pos.y is -10 and
                // the bottom radius applies.
                float bottomExtent = CacheKey.minDimension(size) / 2.0f;
                shader.setFloatUniform("uBottomRadius",
                    resolvedBottomCornerRadius > bottomExtent ? bottomExtent : resolvedBottomCornerRadius);
                boolean isCircle = style == ShapeStyle.CircleButton;
                // CircleButton counts as a button for the shared presets and is then refined by
                // isCircle where circle values differ.
                boolean isButton = isCircle || style == ShapeStyle.Button;
                // Strength is floored at 1 before scaling. Strength 10 gives 3.4, so a width of
                // 340 becomes 100 units for the fade lookup.
                float innerGlowScale = Math.max(1.0f, shadowStrength) * 0.34f;
                float innerGlowWidth = Math.max(1.0f, resolvedWidth) / innerGlowScale;
                float innerGlowHeight = Math.max(1.0f, resolvedHeight) / innerGlowScale;
                // Preset stroke bands as inner distance and band length. Their larger sum sets
                // totalEdgeLength: max(2+8, 2+2) = 10 for panels and max(2+6, 2+3) = 8 for
                // buttons.
                float[] nearEdgeLengths = new float[]{2.0f, isButton ? 6.0f : 8.0f};
                float[] farEdgeLengths = new float[]{2.0f, isButton ? 3.0f : 2.0f};
                float totalEdgeLength = Math.max(
                    nearEdgeLengths[0] + nearEdgeLengths[1],
                    farEdgeLengths[0] + farEdgeLengths[1]
                );
                if (totalEdgeLength < 1.0E-4f) {
                    totalEdgeLength = 1.0E-4f;
                }
                float edgeLengthScale = Math.abs(edgeWidth) <= Float.MAX_VALUE && edgeWidth > 0.0f
                    ? edgeWidth
                    : totalEdgeLength;
                // Scales the presets so their larger sum matches edgeWidth. For edgeWidth 5 on a
                // non-button, the scale is 0.5 and the near band becomes 1 and 4, then is floored
                // to 2 and 4 below.
                float edgeScale = edgeLengthScale / totalEdgeLength;
                float[] edgeArray = new float[16];
                // Entries 0-2 are the stroke colour (white); 3-4 and 5-6 are the near and far
                // bands; 7-8 their alphas; 9-12 the perimeter fades; 13 the angle; 14-15 the
                // shaping power and mix.
                edgeArray[0] = 1.0f;
                edgeArray[1] = 1.0f;
                edgeArray[2] = 1.0f;
                // Each band distance is floored at 2 pixels so the stroke's smoothstep in
                // blendEdge never gets a zero-width ramp.
                edgeArray[3] = Math.max(nearEdgeLengths[0] * edgeScale, 2.0f);
                edgeArray[4] = Math.max(nearEdgeLengths[1] * edgeScale, 2.0f);
                edgeArray[5] = Math.max(farEdgeLengths[0] * edgeScale, 2.0f);
                edgeArray[6] = Math.max(farEdgeLengths[1] * edgeScale, 2.0f);
                // Near alpha is 0.7 of the contour strength for every style, while far alpha is
                // full strength for buttons and 0.6 otherwise.
                edgeArray[7] = contourGlowStrength * 0.7f;
                edgeArray[8] = (isButton ? 1.0f : 0.6f) * contourGlowStrength;
                // Circles use one range for both axes; other styles pass separate width and height
                // ranges to the fade helper.
                float widthFadeRange = isCircle ? 160.0f : isButton ? 400.0f : 600.0f;
                float heightFadeRange = isCircle ? 160.0f : isButton ? 100.0f : 200.0f;

                // The helper's low and high values are used as fractions of the full perimeter
                // 2*(halfW+halfH). blendEdge keeps the near stroke at full alpha within
                // low*perimeter of the start point and fades it to zero by (low+high)*perimeter.
                CachedMeasure cache = ShaderUniforms.computeInnerGlow(
                    isCircle ? 0.06f : isButton ? 0.2f : 0.18f,
                    isButton ? 0.4f : 0.35f,
                    widthFadeRange,
                    heightFadeRange,
                    innerGlowWidth,
                    innerGlowHeight
                );
                float nearFadeLow = ((Number) cache.low).floatValue();
                float nearFadeHigh = ((Number) cache.high).floatValue();
                // The far fade is measured from the opposite end, perimeter minus distance_near,
                // so it lights the side away from the start point.
                float farFadeStart = isCircle ? 0.01f : isButton ? 0.15f : 0.25f;
                float farFadeEnd = isCircle ? 0.28f : isButton ? 0.35f : 0.25f;

                CachedMeasure farCache = ShaderUniforms.computeInnerGlow(
                    farFadeStart,
                    farFadeEnd,
                    widthFadeRange,
                    heightFadeRange,
                    innerGlowWidth,
                    innerGlowHeight
                );
                float farFadeLow = ((Number) farCache.low).floatValue();
                float farFadeHigh = ((Number) farCache.high).floatValue();
                edgeArray[9] = nearFadeLow;
                edgeArray[10] = nearFadeHigh;
                edgeArray[11] = farFadeLow;
                edgeArray[12] = farFadeHigh;
                // blendEdge reads each band as (start, end) and ramps with smoothstep(-end,
                // -start, d), so the lengths become absolute ends. Near 2 and 4 become 2 and 6:
                // the stroke starts 6 px inside the edge and is full at 2 px.
                edgeArray[4] += edgeArray[3];
                edgeArray[6] += edgeArray[5];
                // The fade ends become cumulative in the same way, overwriting the raw high values
                // written just above.
                edgeArray[10] = nearFadeHigh + nearFadeLow;
                edgeArray[12] = farFadeHigh + farFadeLow;
                // Angle 0 places the start of the perimeter distance at mod(halfW/perimeter*0.5 +
                // 0.5, 1) of the way around.
                edgeArray[13] = 0.0F;
                // Exponent 4 mixed at 0.8 reshapes each band as 0.8*s^4 + 0.2*s; s = 0.5 gives
                // 0.05 + 0.1 = 0.15, which sharpens the stroke toward the outer edge.
                edgeArray[14] = 4.0f;
                edgeArray[15] = 0.8f;
                shader.setFloatUniform("u_edgeArray", edgeArray);

                // Entries 0-2 are the glow colour (white) and 3-5 its alphas; only the first alpha
                // is non-zero, so blendMenuInnerGlow skips its outer-fade block. Entry 6 is the
                // fade-in depth, 7-8 the offset (8 also picks the inner corner in main), 9-10 the
                // scale, 11-12 the fade-in shaping, and 13-15 the fade-out values.
                boolean isPanel = style == ShapeStyle.Panel;
                isCircle = style == ShapeStyle.CircleButton;
                // Uses the same floored-strength factor as the inner-glow sizes above, so glow
                // depth and offset grow with strength.
                float shadowScale = Math.max(1.0F, shadowStrength) * 0.34f;
                // The scale entries enlarge the glow rect by a fixed amount in scaled units. A
                // panel 600 wide at strength 1 has shadowScale 0.34, so the width term is
                // 60.000015 / (600 / 0.34) + 1, about 1.034.
                shader.setFloatUniform("u_shadowArray", new float[]{
                    1.0f, 1.0f, 1.0f,
                    (isPanel ? 0.6f : isCircle ? 0.4f : 1.0f) * shadowOpacity, 0.0f, 0.0f,
                    (isPanel ? 86.0f : isCircle ? 140.0f : 120.0f) * resolvedDistanceScale * shadowScale, 0.0F,
                    (isPanel ? 10.0f : 20.0f) * shadowScale,
                    (isPanel ? 60.000015f : isCircle ? 63.999996f : 119.999985f)
                        / (Math.max(1.0f, resolvedWidth) / shadowScale) + 1.0f,
                    (isPanel ? 42.00003f : isCircle ? 56.000004f : 14.999998f)
                        / (Math.max(1.0f, resolvedHeight) / shadowScale) + 1.0f,
                    4.0f, isPanel ? 0.7f : 0.9f, (isPanel ? 1.0f : 20.0f) * resolvedDistanceScale * shadowScale,
                    isPanel ? 1.0f : 4.0f, isPanel ? 0.0f : 0.7f
                });
            }
            // Cache hits and misses both return the same shared instance; only the set of uniforms
            // written differs.
            return shader;
        }
    }

}
