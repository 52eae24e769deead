/*
 * Checks how sprites, quads, tile layers and the layer renderer drive GL, by logging intercepted
 * GLES20 calls as short tokens and comparing the joined log. Program tokens are captured before
 * each test by binding each shader, gl() drains the log so an assertion sees only calls since the
 * last drain, and onGl runs the work on the engine thread and rethrows any failure on the test
 * thread.
 */
package com.cmcm.gl.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.context.GLContext;
import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.shader.ProgramCache;
import com.cmcm.gl.engine.shader.program.QuadShader;
import com.cmcm.gl.engine.texture.TextureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayerTest.Gl.class)
public class LayerTest {

    /**
     * Each logged call becomes one token: p program, t texture, f float uniform, c color, m matrix
     * translation, s quad size, v viewport, d draw. The list is static, so calls carry over
     * between tests until gl() drains them.
     */
    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void glUseProgram(int program) {
            calls.add("p" + program);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            // Binds of texture 0 are skipped, so unbinding leaves no token.
            if (texture != 0) {
                calls.add("t" + texture);
            }
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            calls.add("f" + x);
        }

        @Implementation
        protected static void glUniform4f(int location, float r, float g, float b, float a) {
            calls.add("c" + r + "," + g + "," + b + "," + a);
        }

        @Implementation
        protected static void glUniform4fv(int location, int count, float[] v, int offset) {
            // Routed through glUniform4f so a color set either way gives the same c token.
            glUniform4f(location, v[0], v[1], v[2], v[3]);
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
            // Only the translation entries are logged, so the token shows where a quad is placed.
            calls.add("m" + m[12] + "," + m[13]);
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer b) {
            // Only three-component position data is logged; going by the expectations below, these
            // two vertex values give the quad's width and height.
            if (size == 3) {
                calls.add("s" + ((FloatBuffer) b).get(6) + "x" + -((FloatBuffer) b).get(4));
            }
        }

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            calls.add("v" + y + "," + width + "x" + height);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            calls.add("d");
        }
    }

    private String single;
    private String blend;
    private String mask;

    /**
     * Runs before each test; the last logged call after bind is taken as that program's token, so
     * expectations match whatever ids the cache holds.
     */
    @Before
    public void buildPrograms() {
        single = program(ProgramCache.defaultProgram);
        blend = program(ProgramCache.blendProgram);
        mask = program(ProgramCache.maskShader);
    }

    private static String gl() {
        String s = String.join(" ", Gl.calls);
        Gl.calls.clear();
        return s;
    }

    /**
     * The viewport that maps the screen one to one onto a target of this height, from its top.
     */
    private static String screen(int height) {
        return "v" + (height - ViewMatrix.screenHeight) + "," + ViewMatrix.screenWidth + "x" + ViewMatrix.screenHeight;
    }

    private static String program(QuadShader shader) {
        shader.bind();
        return Gl.calls.get(Gl.calls.size() - 1);
    }

    /**
     * The array carries a failure out of the lambda; this relies on flush having run the posted
     * job before it returns.
     */
    private static void onGl(Runnable job) throws Throwable {
        Throwable[] failure = new Throwable[1];
        Engine3D.getInstance().post(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        Engine3D.getInstance().flush();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @Test
    public void spriteDrawsOneTextureOrBlendsBoth() throws Throwable {
        onGl(() -> {
            GLSprite sprite = new GLSprite();
            sprite.textureId = 7;
            sprite.altTextureId = 9;
            sprite.shade = 64;
            RenderProperties node = new RenderProperties();
            // The expected color 191/255 matches (255 - 64)/255, full white less the shade.
            float c = 191 / 255f;
            String quad = " m0.0,0.0 s1.0x1.0 c" + c + "," + c + "," + c + ",1.0 ";
            gl();
            sprite.draw(node);
            // At the starting alpha only the main texture 7 is drawn, with the single-texture
            // program.
            assertEquals(single + quad + "t7 d", gl());
            sprite.alpha = 1;
            sprite.draw(node);
            // At alpha 1 only the alternate texture 9 is drawn.
            assertEquals(single + quad + "t9 d", gl());
            sprite.alpha = 0.25f;
            sprite.draw(node);
            // Between the two, the blend program gets the alpha as its float uniform and both
            // textures are bound.
            assertEquals(blend + " f0.25" + quad + "t7 t9 d", gl());
            sprite.altTextureId = -1;
            sprite.draw(node);
            sprite.altTextureId = 9;
            sprite.textureId = -1;
            sprite.draw(node);
            // A texture id of -1 on either side makes draw issue no GL calls.
            assertEquals("", gl());
        });
    }

    @Test
    public void quadDrawsTranslatedMaskThenTexture() throws Throwable {
        onGl(() -> {
            QuadRenderer quad = new QuadRenderer();
            quad.maskHandle = 5;
            quad.textureHandle = 6;
            RenderProperties node = new RenderProperties();
            Matrix.setIdentityM(node.modelMatrix, 0);
            node.translateX = 2;
            node.translateY = 3;
            node.color = 0x80ff0000;
            gl();
            quad.draw(node);
            // The mask goes first with the mask program at translation (2, 3) and no color; the
            // texture follows at the origin with the single program, and 0x80ff0000 becomes red 1
            // with alpha 128/255.
            assertEquals(mask + " m2.0,3.0 s1.0x1.0 t5 d " + single + " m0.0,0.0 s1.0x1.0 c1.0,0.0,0.0,"
                    + 128 / 255f + " t6 d", gl());
        });
    }

    @Test
    public void tileLayerBuildsMaskOnFirstChangeAndRebuildsOnSizeChange() throws Throwable {
        onGl(() -> {
            float density = ScreenMetrics.density;
            // Density is static state, so it is restored in finally for the tests that follow.
            ScreenMetrics.density = 2;
            try {
                SizedTexture source = new SizedTexture();
                source.create(220, 110);
                int count = TextureManager.getTextureCount();
                TileLayer layer = TileLayer.obtain();
                layer.setSource(source);
                gl();
                layer.setAlpha(0.5f);
                // The first setAlpha on a new source builds the layer's textures at once; build
                // keeps those calls.
                String build = gl();
                layer.draw(new RenderProperties());
                String src = " t" + source.getTextureId() + " d";
                // The regex ties the two new texture ids to the later draw: a 10x5 pass and a
                // 220x110 pass each draw the source, then draw binds the first texture and lays a
                // 220x110 quad of the second.
                assertTrue((build + " " + gl()).matches("t(\\d+) t(\\d+) v0,10x5 .*" + src
                        + " v0,220x110 .* t\\1 d p\\d+ m0.0,0.0 s220.0x110.0 t\\2 d .*" + src));
                layer.setAlpha(0.7f);
                layer.invalidate();
                layer.setAlpha(0.8f);
                // Once built, alpha changes and invalidate issue no GL calls on their own.
                assertEquals("", gl());
                layer.refresh();
                // refresh repeats the build from its first viewport on, without the texture binds,
                // so the textures are reused.
                assertEquals(build.substring(build.indexOf('v')), gl());
                TextureManager.releaseTexture(source.getTexture());
                source.create(110, 220);
                layer.invalidate();
                layer.setAlpha(0.9f);
                // With the source resized to 110x220, invalidate plus setAlpha rebuilds with fresh
                // textures and the viewport sizes swap.
                assertTrue(gl().matches("(t\\d+ )+v0,5x10 .* v0,110x220 .*"));
                layer.release();
                assertSame(layer, TileLayer.obtain());
                // release returns the layer to the pool, which obtain hands back, and frees its
                // textures; the source was released and recreated, so the count nets to its start.
                assertEquals(count, TextureManager.getTextureCount());
            } finally {
                ScreenMetrics.density = density;
            }
        });
    }

    @Test
    public void layerRendererDrawsDirectOrThroughAlphaOrTileLayer() throws Throwable {
        onGl(() -> {
            RenderNode node = RenderNode.create("n", null);
            LayerRenderer renderer = node.getAnimator();
            RenderProperties props = node.getRenderProperties();
            GLContext.makeCurrent();
            int count = TextureManager.getTextureCount();
            gl();
            // Preparing twice binds the new texture once but sets the screen viewport each time.
            renderer.prepare(40, 20, props);
            renderer.prepare(40, 20, props);
            int first = renderer.getTextureId();
            assertEquals("t" + first + " " + screen(20) + " " + screen(20), gl());
            renderer.draw(props, false);
            String white = " c1.0,1.0,1.0,1.0 t";
            // A plain draw lays a white 40x20 quad of the layer texture with the single program.
            assertEquals(single + " m0.0,0.0 s40.0x20.0" + white + first + " d", gl());
            props.rotation = 30;
            props.shearX = 0.5f;
            renderer.draw(props, false);
            // Rotation with shear renders through a 40x20 offscreen pass, then returns to the
            // screen viewport and the mask program.
            assertTrue(gl().matches(".* v0,40x20 .* d " + screen(20) + " " + mask + " .*"));
            props.shearX = 0;
            renderer.draw(props, false);
            String alpha = blend + " f30.0 m0.0,0.0 s40.0x20.0" + white;
            // Rotation alone uses the blend program with 30, the rotation, as its float uniform,
            // binding the layer texture twice.
            assertEquals(alpha + first + " t" + first + " d", gl());
            renderer.prepare(44, 22, props);
            int id = renderer.getTextureId();
            assertEquals("t" + id + " " + screen(22), gl());
            // A new size brings a new texture, yet the count is only one above the start, so the
            // 40x20 one was freed.
            assertEquals(count + 1, TextureManager.getTextureCount());
            renderer.draw(props, true);
            assertTrue(gl().contains("s44.0x22.0" + white + id));
            props.shearX = 0.5f;
            renderer.draw(props, false);
            assertTrue(gl().contains(mask));
        });
    }

    @Test
    public void layerRendererFlagsAndLifecycle() throws Throwable {
        onGl(() -> {
            RenderNode node = RenderNode.create("n", null);
            LayerRenderer renderer = node.getAnimator();
            RenderProperties props = node.getRenderProperties();
            // A fresh renderer is dirty and has no texture, and default properties need no layer.
            assertTrue(renderer.isDirty());
            assertEquals(0, renderer.getTextureId());
            assertFalse(LayerRenderer.requiresLayer(props));
            GLContext.makeCurrent();
            int count = TextureManager.getTextureCount();
            renderer.prepare(8, 8, props);
            assertFalse(renderer.isDirty());
            props.rotation = 30;
            // prepare clears dirty; a rotation change afterwards sets it again.
            assertTrue(renderer.isDirty());
            renderer.draw(props, false);
            props.rotation = 0;
            renderer.draw(props, false);
            props.shearX = 0.5f;
            assertTrue(LayerRenderer.requiresLayer(props));
            renderer.releaseRendererIfUnneeded(props);
            props.shearX = 0;
            props.rotation = 30;
            // After releaseRendererIfUnneeded while sheared, a rotation change no longer marks it
            // dirty; after the same call with zOrder 2, it does.
            assertFalse(renderer.isDirty());
            props.rotation = 0;
            props.zOrder = 2;
            assertTrue(LayerRenderer.requiresLayer(props));
            renderer.releaseRendererIfUnneeded(props);
            props.rotation = 30;
            assertTrue(renderer.isDirty());
            props.rotation = 0;
            assertFalse(renderer.isReady());
            node.endRecording(node.beginRecording(8, 8));
            // The renderer becomes ready once the node finishes a recording, which also marks it
            // dirty.
            assertTrue(renderer.isReady());
            assertTrue(renderer.isDirty());
            renderer.setTarget(GLContext.getCurrent());
            renderer.onDetach();
            // onDetach on its target context clears dirty and frees its texture.
            assertFalse(renderer.isDirty());
            assertEquals(count, TextureManager.getTextureCount());
            renderer.prepare(9, 9, props);
            renderer.recycle();
            renderer.release();
            assertNull(GLContext.getCurrent());
            // recycle and release free the new texture and leave no current GL context; destroy
            // then leaves it not ready and dirty.
            assertEquals(count, TextureManager.getTextureCount());
            renderer.destroy();
            assertFalse(renderer.isReady());
            assertTrue(renderer.isDirty());
        });
    }
}
