package net.prisario.gl.filter.factory;

import android.content.Context;

import net.prisario.gl.filter.core.effect.FeatureItem;

/**
 * Builds the feature item of a type: 1 to 25 are the filters that FilterResources names, 26 and 28
 * the high and low lens blur, 27 the vignette. Every look is computed in its shader.
 */
public class FeatureFactory {
    /**
     * Every shader declares the same uniforms, so FeatureItem finds them by one set of names.
     * params[4] matches the sixteen floats.
     */
    private static final String HEADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform vec4 params[4];\n";

    /**
     * params[0..2] are the rows of a colour matrix with the offset in w; params[3].x darkens the
     * edges.
     */
    static final String COLOR = HEADER
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = vec3(dot(color.rgb, params[0].xyz), dot(color.rgb, params[1].xyz),\n"
            + "            dot(color.rgb, params[2].xyz)) + vec3(params[0].w, params[1].w, params[2].w);\n"
            + "    rgb *= 1.0 - params[3].x * smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    /**
     * Averages the neighbours of a like colour, which smooths skin and keeps edges: params[0].x is
     * how much, .y how much it brightens, .z the step in pixels.
     */
    static final String SMOOTH = HEADER
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = color.rgb;\n"
            + "    float total = 1.0;\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            vec3 near = texture2D(inputImageTexture,\n"
            + "                    textureCoordinate + vec2(float(i), float(j)) * texelSize * params[0].z).rgb;\n"
            + "            float weight = 1.0 - clamp(distance(near, color.rgb) * 4.0, 0.0, 1.0);\n"
            + "            sum += near * weight;\n"
            + "            total += weight;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 rgb = mix(color.rgb, sum / total, params[0].x);\n"
            + "    rgb = mix(rgb, 1.0 - (1.0 - rgb) * (1.0 - rgb), params[0].y);\n"
            + "    gl_FragColor = vec4(rgb, color.a);\n"
            + "}\n";

    /**
     * Keeps the centre sharp and blurs more towards the edges, up to params[0].x pixels a step.
     */
    static final String BLUR = HEADER
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float amount = smoothstep(0.15, 0.45, distance(textureCoordinate, vec2(0.5))) * params[0].x;\n"
            + "    vec3 sum = vec3(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            sum += texture2D(inputImageTexture,\n"
            + "                    textureCoordinate + vec2(float(i), float(j)) * texelSize * amount).rgb;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = vec4(sum / 25.0, color.a);\n"
            + "}\n";

    /**
     * Finds edges with a Sobel operator: params[0].x 0 draws them as pencil lines on white, 1 as
     * black outlines around flattened colours.
     */
    static final String EDGE = HEADER
            + "float luma(vec2 offset) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb,\n"
            + "            vec3(0.299, 0.587, 0.114));\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float h = luma(vec2(1.0, -1.0)) + 2.0 * luma(vec2(1.0, 0.0)) + luma(vec2(1.0, 1.0))\n"
            + "            - luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(-1.0, 0.0)) - luma(vec2(-1.0, 1.0));\n"
            + "    float v = luma(vec2(-1.0, 1.0)) + 2.0 * luma(vec2(0.0, 1.0)) + luma(vec2(1.0, 1.0))\n"
            + "            - luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(0.0, -1.0)) - luma(vec2(1.0, -1.0));\n"
            + "    float edge = length(vec2(h, v));\n"
            + "    vec3 sketch = vec3(1.0 - clamp(edge * 1.5, 0.0, 1.0));\n"
            + "    vec3 toon = floor(color.rgb * 6.0 + 0.5) / 6.0 * (1.0 - step(0.4, edge));\n"
            + "    gl_FragColor = vec4(mix(sketch, toon, params[0].x), color.a);\n"
            + "}\n";

    /**
     * Types outside 1 to 28 give the identity colour matrix with no vignette, which leaves the
     * image unchanged.
     */
    public static FeatureItem create(int type, Context context) {
        switch (type) {
            case 1: // beauty
                // A step of 2 makes the 5 by 5 samples reach 4 pixels each way.
                return new FeatureItem(SMOOTH, params(0.8f, 0.1f, 2f));
            case 2: // skin whitening
                // Less smoothing and more brightening than beauty. The samples reach 3 pixels each
                // way.
                return new FeatureItem(SMOOTH, params(0.5f, 0.4f, 1.5f));
            case 3: // romance
                return color(1.1f, 1f, 1.1f, 0.95f, 1f, 0.04f, 0f);
            case 4: // fairytale
                return color(0.9f, 0.9f, 1.02f, 1f, 1.08f, 0.08f, 0f);
            case 5: // walden
                return color(0.9f, 0.95f, 1.05f, 1.05f, 0.9f, 0.08f, 0f);
            case 6: // brannan
                return color(0.7f, 1.25f, 1.05f, 1f, 0.85f, 0f, 0.3f);
            case 7: // amaro
                return color(1.1f, 1.05f, 0.98f, 1.02f, 1.08f, 0.08f, 0.2f);
            case 8: // nashville
                return color(1f, 0.9f, 1.1f, 0.98f, 0.9f, 0.08f, 0f);
            case 9: // pixar
                return color(1.5f, 1.1f, 1f, 1f, 1f, 0.02f, 0f);
            case 10: // sketch
                // In EDGE, 0 selects the sketch and 1 selects the toon look.
                return new FeatureItem(EDGE, params(0f, 0f, 0f));
            case 11: // toon
                return new FeatureItem(EDGE, params(1f, 0f, 0f));
            case 12: // sunrise
                return color(1.1f, 1.05f, 1.12f, 1.02f, 0.85f, 0.03f, 0.2f);
            case 13: // sunset
                return color(1.2f, 1.1f, 1.18f, 0.95f, 0.8f, 0f, 0.5f);
            case 14: // black cat
                // A negative lift darkens the blacks. With contrast 1.4, each offset is (0.5 *
                // -0.4 - 0.05) * gain, which is -0.25 for red and green.
                return color(0.3f, 1.4f, 1f, 1f, 1.05f, -0.05f, 0.4f);
            case 15: // warm
                return color(1.05f, 1f, 1.1f, 1.02f, 0.9f, 0f, 0f);
            case 16: // earlybird
                return color(0.7f, 0.95f, 1.1f, 1f, 0.85f, 0.06f, 0.5f);
            case 17: // kevin
                return color(1.1f, 1.1f, 1.15f, 1.05f, 0.85f, 0f, 0.2f);
            case 18: // hudson
                return color(1f, 1.15f, 0.95f, 1f, 1.15f, 0.02f, 0.5f);
            case 19: // cool
                return color(1f, 1f, 0.9f, 1f, 1.12f, 0f, 0f);
            case 20: // antique
                return color(0.2f, 0.95f, 1.12f, 1f, 0.82f, 0.05f, 0.3f);
            case 21: // nostalgia
                return color(0.6f, 0.85f, 1.06f, 1f, 0.88f, 0.1f, 0.2f);
            case 22: // latte
                return color(0.8f, 0.95f, 1.08f, 1f, 0.88f, 0.06f, 0f);
            case 23: // evergreen
                return color(0.9f, 1.05f, 0.92f, 1.1f, 0.95f, 0.02f, 0f);
            case 24: // 1977
                return color(0.9f, 0.9f, 1.1f, 0.98f, 1.02f, 0.1f, 0f);
            case 25: // inkwell
                // Saturation 0 makes every row the luma weights times 1.1. With equal gains, the
                // three channels come out the same grey.
                return color(0f, 1.1f, 1f, 1f, 1f, 0f, 0f);
            case 26: // lens blur, high
                // Up to 4 pixels a step, so the samples at the edges reach 8 pixels each way.
                return new FeatureItem(BLUR, params(4f, 0f, 0f));
            case 27: // vignette
                // Only the vignette. At a corner, about 0.707 from the centre, smoothstep gives
                // about 0.97, so brightness falls to roughly 0.22.
                return color(1f, 1f, 1f, 1f, 1f, 0f, 0.8f);
            case 28: // lens blur, low
                // Half the reach of the high blur, 4 pixels each way at the edges.
                return new FeatureItem(BLUR, params(2f, 0f, 0f));
            default: // no change
                return color(1f, 1f, 1f, 1f, 1f, 0f, 0f);
        }
    }

    /**
     * Only params[0].xyz are filled. The rest stay 0, so params[3].x, which only COLOR reads, is 0
     * here.
     */
    private static float[] params(float x, float y, float z) {
        float[] params = new float[16];
        params[0] = x;
        params[1] = y;
        params[2] = z;
        return params;
    }

    /**
     * Saturation around the luma, contrast around mid grey, then a gain per channel; lift raises
     * the blacks and vignette darkens the edges.
     */
    private static FeatureItem color(float saturation, float contrast, float red, float green, float blue,
                                     float lift, float vignette) {
        // The same luma weights as the EDGE shader.
        float[] luma = {0.299f, 0.587f, 0.114f};
        float[] gain = {red, green, blue};
        float[] params = new float[16];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Saturation 1 gives the identity, 0 gives the luma row, and above 1 pushes
                // colours away from grey. At 0.3, the red diagonal is 0.7 * 0.299 + 0.3 = 0.509.
                float mixed = (1 - saturation) * luma[j] + (i == j ? saturation : 0);
                // Each row sums to 1 before contrast and gain, so a grey input stays grey.
                params[i * 4 + j] = mixed * contrast * gain[i];
            }
            // Contrast about mid grey is c * x + 0.5 * (1 - c). With contrast 1.25 and gain 1, the
            // offset is -0.125, and 0.5 maps to 1.25 * 0.5 - 0.125 = 0.5.
            params[i * 4 + 3] = (0.5f * (1 - contrast) + lift) * gain[i];
        }
        // params[12] is params[3].x, the vignette strength. Floats 13 to 15 are not read.
        params[12] = vignette;
        return new FeatureItem(COLOR, params);
    }
}
