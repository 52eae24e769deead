/*
 * Draws one textured rectangle with OpenGL ES 2.0 as two triangles, in two passes per draw call.
 * The first pass draws the mask texture with the mask shader. The second draws the main texture
 * with the default program. Position and texture-coordinate data sit in direct float buffers that
 * the constructor fills once. setSize rewrites only the positions, and only when the size changes.
 * The caller sets the public texture handles before drawing.
 */
package com.cmcm.gl.engine.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.shader.ProgramCache;
import com.cmcm.gl.engine.shader.program.QuadShader;
import com.cmcm.gl.engine.c.drawing.TextureParams;
import com.cmcm.gl.engine.trace.RenderTracer;
import com.cmcm.gl.engine.types.ColorBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class QuadRenderer {

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;

    public int textureHandle = -1;
    public int maskHandle = -1;

    public int colorMode = 0;

    /**
     * Six vertices make two triangles, which gives 6 × 3 × 4 = 72 bytes for positions and 6 × 2 ×
     * 4 = 48 bytes for coordinates.
     */
    protected int vertexCount = 6;

    private float[] mvpMatrix = new float[16];
    private float[] translationMatrix = new float[16];

    private ColorBuffer colorCache;

    public QuadRenderer() {
        colorCache = new ColorBuffer();
        
        ByteBuffer vertexByteBuffer =
                ByteBuffer.allocateDirect(vertexCount * 3 * 4);

        // GL reads the buffer in native byte order, so the floats must be stored that way.
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexByteBuffer.asFloatBuffer();
        vertexBuffer.position(0);

        ByteBuffer textureCoordinateByteBuffer =
                ByteBuffer.allocateDirect(vertexCount * 2 * 4);
        textureCoordinateByteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = textureCoordinateByteBuffer.asFloatBuffer();
        texCoordBuffer.position(0);

        // Each pair matches the vertex at the same index in setSize. The top corners (y = 0) get v
        // = 1 and the bottom corners (y = -h) get v = 0.
        final float uv[] = new float[] {
                /* S1 */

                0, 1,
                0, 0,
                1, 1,

                /* S2 */

                1, 1,
                0, 0,
                1, 0
        };

        texCoordBuffer.put(uv);
        texCoordBuffer.position(0);

        // quadWidth and quadHeight start at 0, so this call passes the change check and fills
        // vertexBuffer before the first draw.
        setSize(1, 1);
    }

    private float quadWidth;
    private float quadHeight;
    
    public void setSize(float w, float h) {
        if (quadWidth != w || quadHeight != h) {
        	this.quadWidth = w;
        	this.quadHeight = h;

            // The quad starts at the origin and extends toward negative y. For example, w = 100
            // and h = 50 span x from 0 to 100 and y from 0 to -50.
            final float[] vertexData = new float[] {
                    /* S1 */

                    0, 0, 0,
                    0, -h, 0,
                    w, 0, 0,

                    /* S2 */

                    w, 0, 0,
                    0, -h, 0,
                    w, -h, 0
            };

            // put advances the position to 18, so it is rewound for GL to read from the first
            // vertex.
            vertexBuffer.put(vertexData);
            vertexBuffer.position(0);
        }
    }

    /**
     * The mask pass uses modelMatrix × translate(translateX, translateY), so translateX = 10
     * shifts only the mask by 10 model units along x. The content pass uses the plain model
     * matrix.
     */
    public void draw(RenderProperties node) {
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, node.translateX, node.translateY, 0);
        Matrix.multiplyMM(mvpMatrix, 0, node.modelMatrix, 0, translationMatrix, 0);
        drawWithShader(node, maskHandle, ProgramCache.maskShader, mvpMatrix);
        drawWithShader(node, textureHandle, ProgramCache.defaultProgram, node.modelMatrix);
    }

    /**
     * The steps run in order: bind the shader, upload the matrix, attach the arrays, set the
     * optional color, bind the texture on unit 0 and draw. Afterwards it disables the arrays and
     * unbinds the texture so the next draw starts from a known state.
     */
    public void drawWithShader(RenderProperties node, int texHandle, QuadShader shader, float[] mvpMatrix) {
        shader.bind();

        // apply mvp matrix:
        GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Prepare the triangle coordinate data
        shader.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        shader.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // A location of -1 means the shader has no color uniform, so the upload is skipped.
        if (shader.muColorHandle != -1) {
            // colorCache turns the packed color into rgba floats only when the color differs from
            // the cached one.
            if (colorCache.color != node.color) {
                colorCache.setColor(node.color);
            }
            GLES20.glUniform4fv(shader.muColorHandle, 1, colorCache.rgba, 0);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandle);
        RenderTracer.traceTexture(TextureParams.defaultParams,
                texHandle,
                0,
                0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        shader.glDisableVertexPointer();
        shader.glDisableCoordPointer();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

}
