/*
 * Turns a vertex and a fragment source into a GL program inside the first bind, then draws by
 * binding it, pointing its two attributes at client-side float buffers and setting uniforms. All
 * handles are looked up once in build and cached in fields. The pointer and uniform methods need
 * bind to have run first, since the handles exist only after build and glUniform acts on the
 * program in use.
 */
package com.cmcm.gl.engine.shader.program;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws textured quads, built from its sources on the first bind. It takes
 * aPosition and aTexCoord, uMVPMatrix, and where it has them uColor, uBlendFactor and a second
 * texture uTexture1 on unit 1.
 */
public class QuadShader {
    /**
     * Stays -1 until build looks it up.
     */
    public int muMVPMatrixHandle = -1;
    /**
     * -1 when the shader has no colour uniform.
     */
    public int muColorHandle = -1;

    private final String vertexSource;
    private final String fragmentSource;
    /**
     * Set at the end of build, so each instance links its program once.
     */
    private boolean built = false;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int blendFactorHandle;

    public QuadShader(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * Creates a shader object of the given type, compiles the source into it and returns its GL
     * name.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void build() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        // The colour location is looked up only when the fragment text contains uColor. Otherwise
        // it stays -1, and uniformColor then writes to location -1, which GL ignores.
        muColorHandle = fragmentSource.contains("uColor") ? GLES20.glGetUniformLocation(program, "uColor") : -1;
        // glGetUniformLocation returns -1 for a name the program lacks, so setBlendFactor does
        // nothing on programs without uBlendFactor.
        blendFactorHandle = GLES20.glGetUniformLocation(program, "uBlendFactor");
        // glUniform1i needs the program in use, so it is bound here before uTexture1 is pointed at
        // texture unit 1. A sampler setting stays with the program, so this is done only once.
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture1"), 1);
        built = true;
    }

    public void bind() {
        if (!built) {
            build();
        }
        GLES20.glUseProgram(program);
    }

    public void glVertexPointer(int size, int type, boolean normalized, int stride, FloatBuffer buffer) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, size, type, normalized, stride, buffer);
    }

    public void glTexCoordPointer(int size, int type, boolean normalized, int stride, FloatBuffer buffer) {
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, size, type, normalized, stride, buffer);
    }

    public void glDisableVertexPointer() {
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    public void glDisableCoordPointer() {
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Sets the colour from 0-255 components.
     */
    public void uniformColor(int a, int r, int g, int b) {
        // GL takes r, g, b, a, while the arguments come as a, r, g, b. For example, (255, 128, 0,
        // 0) sets r about 0.502 and alpha 1.0.
        GLES20.glUniform4f(muColorHandle, r / 255f, g / 255f, b / 255f, a / 255f);
    }

    public void setBlendFactor(float factor) {
        GLES20.glUniform1f(blendFactorHandle, factor);
    }
}
