/*
 * Builds the two AGSL runtime shaders of a separable Gaussian blur. One shader samples along x and
 * the other along y, and the second can also blend in a gradient tint. The constructor derives an
 * integer kernel radius from the blur amount and writes it into each shader's source as a constant
 * loop bound. Each shader then scales that radius per pixel through a ratio line built from
 * fallbackValue. Each child animation job is switched to mode 1 and activated at construction,
 * while the mutable public fields start at zero or NaN.
 */
package unnamed;

import android.graphics.RuntimeShader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundBlur {
    @NotNull
    public final List<AnimationJob> children;
    @NotNull
    public final ArrayList shaders;
    public float progress;
    public final float alpha;
    @Nullable
    public final Float fallbackValue;
    @Nullable
    public final BlurSource blurSource;
    public final int blurRadius;
    public final float kernelSize;
    public long lastFrameTime = 0;
    public float lastRadius = Float.NaN;
    public LayoutDir layoutDirection;
    public long startTime = 0;

    public BackgroundBlur(float alpha, float blurAmount, @Nullable Float fallbackValue, @Nullable BlurSource blurSource, @NotNull List<AnimationJob> children, boolean tinted) {
        this.alpha = alpha;
        this.fallbackValue = fallbackValue;
        this.blurSource = blurSource;
        this.children = children;
        // kernel radius from the blur amount (0.57735 is 1 / sqrt(3))
        this.blurRadius = (int) (float) Math.ceil(((blurAmount * 0.57735f) + 0.5f) * 3.0f / 2.0f);
        // Capacity two: index 0 holds the horizontal pass and index 1 the vertical one.
        ArrayList arrayList = new ArrayList(2);
        int i = 0;
        // two separable passes: horizontal, then vertical; only the second may add the tint
        while (i < 2) {
            // tintPass is 1 only for the second shader and only when tinted, so the tint is added
            // by one pass instead of being blurred again by both.
            int tintPass = (tinted && i == 1) ? 1 : 0;
            // Per pixel, the shader samples with coordinates clamped half a pixel inside
            // inputSize. It returns the pixel unchanged when its scaled radius is at most 1, and
            // transparent when its alpha is zero. Taps are weighted with sigma = radius / 3, and
            // the centre gets whatever weight the side taps leave. The colour is then rescaled to
            // the centre's alpha and dithered with small noise. The tint variant also blends
            // tintColor through a mask that depends on the row's position within tintBounds (start
            // in x, length in y).
            RuntimeShader AGSLShader = new RuntimeShader(IndentUtils.trimIndent("\n    const int in_blurRadius = " + this.blurRadius + ";\n    const float PI = 3.1415926;\n    uniform shader child;\n    uniform float2 inputSize;\n    uniform float gradientTop;\n    uniform float gradientHeight;\n    uniform float in_random;\n    uniform half2 in_blurOffset;\n\n    float4 sampleChild(float2 coord) {\n        return child.eval(clamp(coord, float2(0.5), inputSize - 0.5));\n    }\n\n    float getWeight(int i, int radius) {\n        float sigma = float(radius) / 3.0;\n        float value = (1.0 / sqrt(2.0 * PI * sigma * sigma))\n            * exp(float(-i * i) / (2.0 * sigma * sigma + 0.00000001));\n        return clamp(value, 0.0, 1.0);\n    }\n\n    \n    float interleavedGradientNoise(float2 coord) {\n        const float3 magicNumbers = float3(0.06711056, 0.00583715, 52.9829189);\n        return fract(magicNumbers.z * fract(dot(coord, magicNumbers.xy)));\n    }\n\n\n    float4 blur(float2 coord) {\n        float4 c = sampleChild(coord);\n        " + ShaderSnippets.ratioLine(this.fallbackValue) + "\n        int radius = int(float(in_blurRadius) * ratio);\n        if (radius <= 1) return c;\n        // 卷积结果恢复中心 alpha 后恒为零; 保留清晰端直通, 不截断低但非零的覆盖率。\n        if (c.a == 0.0) return float4(0.0);\n        float2 offset = float2(0.0);\n        float sumWeight = 0.0;\n        // 颜色累加与覆盖率归一保持 float，避免 half 舍入随整数半径形成横向色带。\n        float4 finalColor = float4(0.0);\n        for (int i = 1; i <= in_blurRadius; i++) {\n            if (i > radius) break;\n            float weight = getWeight(i, radius);\n            offset.x = min(in_blurOffset.x, float(radius)) * float(i);\n            offset.y = min(in_blurOffset.y, float(radius)) * float(i);\n            finalColor += sampleChild(coord - offset) * weight;\n            finalColor += sampleChild(coord + offset) * weight;\n            sumWeight += 2.0 * weight;\n        }\n        finalColor += c * (1.0 - sumWeight);\n        // 屏幕外没有页面采样; 恢复有效颜色但不扩张中心覆盖度, 避免顶边变暗或补成不透明。\n        if (finalColor.a <= 0.0) return float4(0.0);\n        finalColor = float4(finalColor.rgb * (c.a / finalColor.a), c.a);\n        float noise = interleavedGradientNoise(coord + in_random) - 0.5;\n        finalColor.rgb = clamp(finalColor.rgb + noise * c.a / 200.0, float3(0.0), float3(c.a));\n        return finalColor;\n    }\n    " + (tintPass != 0 ? "\n    layout(color) uniform half4 tintColor;\n    uniform float2 tintBounds;\n    uniform float backgroundOpacity;\n    uniform int darkTint;\n\n    half4 main(float2 coord) {\n        float4 blurred = blur(coord);\n        float4 result = blurred * backgroundOpacity;\n        if (tintColor.a == 0.0) return half4(result);\n\n        float y = clamp((coord.y - tintBounds.x) / tintBounds.y, 0.0, 1.0);\n        float mask = 0.4 * (1.0 - y);\n        if (darkTint == 0) {\n            float linear = min(1.0 - 0.50326794 * y, 1.7450982 * (1.0 - y));\n            float blend = max(0.12 - abs(y - 0.6), 0.0);\n            mask = linear - 2.5871465 * blend * blend;\n        }\n        float alpha = mask * tintColor.a * backgroundOpacity;\n        result = float4(float3(tintColor.rgb) * alpha, alpha) + result * (1.0 - alpha);\n\n        if (alpha > 0.0 && alpha < 1.0 && any(notEqual(float3(tintColor.rgb) * blurred.a, blurred.rgb))) {\n            float noise = (interleavedGradientNoise(coord) - 0.5) / 255.0;\n            float3 limit = float3(result.a);\n            result.rgb += clamp(result.rgb + noise, float3(0.0), limit)\n                - clamp(result.rgb, float3(0.0), limit);\n        }\n        return half4(result);\n    }\n" : "half4 main(float2 coord) { return half4(blur(coord)); }") + "\n"));
            // Sets a step of 2 pixels along one axis: pass 0 gets (2, 0) and pass 1 gets (0, 2).
            // The shader caps the step at the radius, which is at least 2 whenever taps run, and
            // multiplies it by the tap index, so tap i lands 2·i pixels from the centre.
            AGSLShader.setFloatUniform("in_blurOffset", (float) (i == 0 ? 2 : 0), (float) (i == 1 ? 2 : 0));
            arrayList.add(AGSLShader);
            i++;
        }
        this.shaders = arrayList;
        // For blurAmount 10: 10 × 0.57735 + 0.5 = 6.27, and × 3 / 2 = 9.41, which ceil turns into
        // blurRadius 10. kernelSize is then 21: the centre tap plus 10 on each side.
        this.kernelSize = this.blurRadius * 2.0f + 1.0f;
        // Each supplied child job is switched to mode 1 and activated as soon as the blur is
        // built.
        for (AnimationJob animationJob : children) {
            animationJob.setMode(1);
            animationJob.setActive(true);
        }
    }
}
