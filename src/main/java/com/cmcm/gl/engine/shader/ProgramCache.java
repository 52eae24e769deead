/*
 * Holds three shared QuadShader programs built on one vertex stage; they differ only in the
 * fragment stage. The constructors only store source text and make no GL calls, so the static
 * fields can be created on any thread. Each program is compiled and linked on its first bind.
 */
package com.cmcm.gl.engine.shader;

import com.cmcm.gl.engine.shader.program.QuadShader;

/**
 * The shared programs.
 */
public class ProgramCache {
    /**
     * The clip position is uMVPMatrix times aPosition, and aTexCoord passes through unchanged as
     * vTexCoord. QuadShader looks up a colour handle only when the fragment source names uColor,
     * so maskShader keeps -1 there.
     */
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * The texture times the colour.
     */
    public static final QuadShader defaultProgram = new QuadShader(VERTEX, "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec4 uColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;\n"
            + "}\n");

    /**
     * The texture as it is, with no colour.
     */
    public static final QuadShader maskShader = new QuadShader(VERTEX, "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n");

    /**
     * Texture units 0 and 1 mixed by the blend factor, times the colour.
     */
    public static final QuadShader blendProgram = new QuadShader(VERTEX, "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D uTexture1;\n"
            + "uniform float uBlendFactor;\n"
            + "uniform vec4 uColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = mix(texture2D(uTexture, vTexCoord), texture2D(uTexture1, vTexCoord), uBlendFactor) * uColor;\n"
            + "}\n");
}
