/*
 * Draws a textured quad with OpenGL ES 2.0, either one texture through the default shader or two
 * textures mixed by a blend factor through the blend shader. The constructor fills direct
 * native-order buffers with six vertices forming two triangles and their texture coordinates, and
 * setSize rewrites the vertex positions. draw binds the chosen shader, points it at both buffers,
 * binds the textures and issues a single triangle draw.
 */
package com.cmcm.gl.engine.render;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c.drawing.TextureParams;
import com.cmcm.gl.engine.state.GLStateManager;
import com.cmcm.gl.engine.shader.ProgramCache;
import com.cmcm.gl.engine.shader.program.QuadShader;
import com.cmcm.gl.engine.debug.gles.GLErrorChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLSprite {

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    private float width;
    private float height;

    // the two textures blended by alpha
    public int textureId = -1;
    public int altTextureId = -1;

    // blend factor and shade of the drawn quad
    public float alpha = 0.0f;
    public int shade = 0;

    /**
     * Two triangles of three vertices each; this sizes both buffers (6*3*4 = 72 bytes for
     * positions, 6*2*4 = 48 for coordinates) and sets the draw count.
     */
    protected int vertexCount = 6;

    public GLSprite() {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertexCount*3*4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(vertexCount*2*4);
        byteBuf.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf.asFloatBuffer();
        texCoordBuffer.position(0);

        // Each pair matches the vertex of the same index in setSize: the corners at y = 0 take v =
        // 1 and the corners at y = -h take v = 0, so v runs from 1 along the quad's top edge to 0
        // along its bottom edge.
        float textureCoordinates[] = {
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
        };
        texCoordBuffer.put(textureCoordinates);
        texCoordBuffer.position(0);

        // width and height start at 0, so this first call always passes the change test and fills
        // the vertex buffer.
        setSize(1.0f, 1.0f);
    }

    public void setSize(float w, float h) {
        // An unchanged size returns early and leaves the buffer as it is; any change rewrites all
        // six positions.
        if (this.width != w || this.height != h) {
            this.width = w;
            this.height = h;
        } else {
            return;
        }
        // The quad hangs down from the origin, with x from 0 to w and y from 0 to -h; for example,
        // setSize(2, 3) spans (0,0) to (2,-3).
        float vertices[] = {
                0.0f, 0.0f, 0.0f,
                0.0f, -h, 0.0f,
                w, 0.0f, 0.0f,
                w, 0.0f, 0.0f,
                0.0f, -h, 0.0f,
                w, -h, 0.0f
        };
        vertexBuffer.put(vertices);
        // Rewinding to 0 lets the shader's vertex pointer read from the first vertex.
        vertexBuffer.position(0);
    }

    public void draw(RenderProperties params) {
        // Any alpha other than exactly 0 or 1, including values outside that range, takes the
        // blend path; if either texture id is still -1, nothing is drawn.
        if (this.alpha != 1.0f && this.alpha != 0.0f) { // blend the two textures
            if (this.textureId != -1 && this.altTextureId != -1) {
                QuadShader program = ProgramCache.blendProgram;

                program.bind();

                ProgramCache.blendProgram.setBlendFactor(this.alpha);
                GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, params.modelMatrix, 0);

                program.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                program.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

                GLErrorChecker.checkError("");
                // The first channel stays at 255 and the other three drop by shade, so a shade of
                // 55 gives 200.
                program.uniformColor(255, 255 - this.shade, 255 - this.shade, 255 - this.shade);

                GLErrorChecker.checkError("");
                // textureId goes to unit 0 and altTextureId to unit 1, for the blend shader to
                // mix.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.altTextureId);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
                program.glDisableVertexPointer();
                program.glDisableCoordPointer();
                // Only unit 0 is unbound afterwards, and unit 0 is left active.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        } else { // draw a single texture
            QuadShader program = ProgramCache.defaultProgram;
            program.bind();
            GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, params.modelMatrix, 0);
            program.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            program.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            program.uniformColor(255, 255 - this.shade, 255 - this.shade, 255 - this.shade);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // An alpha of 1 draws altTextureId alone, and an alpha of 0 draws textureId.
            int texId = this.altTextureId;
            if (this.alpha != 1.0f) {
                texId = this.textureId;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            // Records the bound texture with default params in the state manager, which the blend
            // path does not do.
            GLStateManager.trackTexture(TextureParams.defaultParams, texId, 0, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
            program.glDisableVertexPointer();
            program.glDisableCoordPointer();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
