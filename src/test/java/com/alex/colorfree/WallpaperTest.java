/*
 * Drives the wallpaper through RecordingGL and checks what reaches GL: which thread draws and when
 * drawing stops, the mesh size, the colour animation, the projection matrix, the touch ripple, and
 * live changes to Settings' static fields. Grid vertices are addressed with vertex, and their
 * heights are read with z from the recorded a_vertex array. The After method destroys the engine
 * after every test, so a failed assertion cannot leave a render thread drawing into the next test.
 */
package com.alex.colorfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGL.ShadowRecordingGLES20.class, RecordingGL.ShadowRecordingGLUtils.class})
public class WallpaperTest {
    /** On the default 320x470 display the grid has imax = 70 and jmax = 70*470/320 = 102. */
    private static final int IMAX = 70;
    private static final int JMAX = 102;

    private WallpaperService.Engine engine;

    @After
    public void destroy() {
        if (engine != null) engine.onDestroy();
    }

    private static int vertex(int j, int i) {
        // Each row holds IMAX + 1 vertices, so vertex(51, 35) is 51*71 + 35 = 3656.
        return j * (IMAX + 1) + i;
    }

    private static float z(float[] vertices, int vertex) {
        return vertices[vertex * 3 + 2];
    }

    @Test
    public void startsFromTheManifestAndDrawsOnItsRenderThreadUntilHiddenOrDestroyed() throws Exception {
        assertEquals(Manifest.permission.BIND_WALLPAPER, RecordingGL.wallpaperService().serviceInfo.permission);
        engine = RecordingGL.startWallpaper();

        assertArrayEquals(new int[] {22, 5, 7, 1, 0},
                new int[] {Settings.Image, Settings.Speed, Settings.Segment, Settings.Texture, Settings.Color});
        assertEquals(320, MyClassRenderer.width0);
        assertEquals(470, MyClassRenderer.height0);
        Thread renderThread = RecordingGL.drawThread;
        assertNotSame(Thread.currentThread(), renderThread);
        // Texture 1 is the second drawable, decoded on the render thread.
        assertEquals(RecordingGL.pixel(R.drawable.texture2), RecordingGL.texturePixel);
        assertSame(renderThread, RecordingGL.textureThread);
        // 103 rows of 71 vertices with three floats each make 21939 floats.
        assertEquals((JMAX + 1) * (IMAX + 1) * 3, RecordingGL.lastFrame("a_vertex").length);

        engine.onVisibilityChanged(false);
        // The first pause lets a frame already under way finish; no draws over the next 200 ms
        // then shows that hiding the wallpaper stops drawing.
        Thread.sleep(100);
        int hidden = RecordingGL.draws;
        Thread.sleep(200);
        assertEquals(hidden, RecordingGL.draws);

        engine.onDestroy();
        engine = null;
        // This requires the render thread to have ended by the time onDestroy returns.
        assertFalse(renderThread.isAlive());
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void startsOnASquareScreenWithA70By70Grid() throws Exception {
        engine = RecordingGL.startWallpaper();
        assertEquals(MyClassRenderer.width0, MyClassRenderer.height0);
        // On a square display imax = jmax = 70, which gives 71 by 71 vertices.
        assertEquals(71 * 71 * 3, RecordingGL.lastFrame("a_vertex").length);
    }

    @Test
    public void animatesTheColoursAndDrawsTheWholeMeshThroughTheProjection() throws Exception {
        engine = RecordingGL.startWallpaper();
        float[] before = RecordingGL.lastFrame("a_color");
        RecordingGL.awaitFrames(30);
        float[] after = RecordingGL.lastFrame("a_color");
        assertFalse(Arrays.equals(before, after));

        // Even rows give 2*(imax+1)+2 indices and odd rows 2*(imax+1).
        assertEquals(JMAX * 2 * (IMAX + 1) + 2 * ((JMAX + 1) / 2), RecordingGL.indexCount);

        float ratio = 320f / 470f;
        float[] projection = new float[16];
        float[] view = new float[16];
        float[] expected = new float[16];
        // The expected matrix is a frustum of half-height 0.05 and half-width 0.05 times 320/470
        // (about 0.034) reaching from 0.1 to 10, times a view from (0,0,1) toward the origin with
        // y up.
        Matrix.frustumM(projection, 0, -0.05f * ratio, 0.05f * ratio, -0.05f, 0.05f, 0.1f, 10.0f);
        Matrix.setLookAtM(view, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(expected, 0, projection, 0, view, 0);
        assertArrayEquals(expected, RecordingGL.matrix("u_modelViewProjectionMatrix"), 1e-6f);
    }

    @Test
    public void touchRaisesABumpThatSpreadsAndDiesDown() throws Exception {
        engine = RecordingGL.startWallpaper();
        Settings.Speed = 0;
        // The start bump at the top-left corner dies down first.
        RecordingGL.awaitFrames(80);
        float[] flat = RecordingGL.lastFrame("a_vertex");
        // These are the centre (51,35), a point 8 columns to its right (51,43), and a point near
        // the far corner (97,65).
        int center = vertex(JMAX / 2, IMAX / 2);
        int ring = vertex(JMAX / 2, IMAX / 2 + 8);
        int far = vertex(JMAX - 5, IMAX - 5);

        // (160, 235) is the middle of the 320x470 surface, and the peak is asserted at the centre
        // vertex.
        RecordingGL.touch(engine, MotionEvent.ACTION_DOWN, 160, 235);
        RecordingGL.awaitFrames(2);
        float[] raised = RecordingGL.lastFrame("a_vertex");
        float peak = z(raised, center) - z(flat, center);
        assertTrue(peak > 0.01f);
        // Two frames after the touch the bump is still local: the ring and far vertices have moved
        // by no more than 1e-3.
        assertEquals(z(flat, far), z(raised, far), 1e-3f);
        assertEquals(z(flat, ring), z(raised, ring), 1e-3f);

        RecordingGL.touch(engine, MotionEvent.ACTION_UP, 160, 235);
        float ringMost = 0;
        for (int frame = 0; frame < 60; frame++) {
            RecordingGL.awaitFrames(1);
            ringMost = Math.max(ringMost, Math.abs(z(RecordingGL.lastFrame("a_vertex"), ring) - z(flat, ring)));
        }
        float[] later = RecordingGL.lastFrame("a_vertex");
        // Over 60 frames the disturbance reaches the ring, while the centre falls below a quarter
        // of its peak.
        assertTrue(ringMost > 1e-3f);
        assertTrue(Math.abs(z(later, center) - z(flat, center)) < peak / 4);
    }

    @Test
    public void newImageAndTextureTakeEffectOnTheNextFrames() throws Exception {
        engine = RecordingGL.startWallpaper();
        Settings.Speed = 0;
        RecordingGL.awaitFrames(2);
        float[] before = RecordingGL.lastFrame("a_color");
        RecordingGL.awaitFrames(2);
        // The tolerance is zero because at speed 0 frames two apart give identical colours.
        assertArrayEquals(before, RecordingGL.lastFrame("a_color"), 0f);

        // The value is written straight to the static field, and the renderer picks it up within
        // two frames.
        Settings.Image = 27;
        RecordingGL.awaitFrames(2);
        float[] rebuilt = RecordingGL.lastFrame("a_color");
        assertFalse(Arrays.equals(before, rebuilt));
        // The rebuild restarts the rotation at phase 0, where it leaves the samples as they are.
        // Pattern 27 gives all three channels nearly the same sample at the centre, so it is grey.
        int center = vertex(JMAX / 2, IMAX / 2) * 4;
        // With four colour floats per vertex, the centre's R, G and B sit at 4*3656 = 14624 and
        // the next two indices.
        assertEquals(rebuilt[center], rebuilt[center + 1], 1e-3f);
        assertEquals(rebuilt[center], rebuilt[center + 2], 1e-3f);

        Settings.Texture = 11;
        RecordingGL.awaitFrames(2);
        // Texture 11 loads drawable texture12, which is uploaded on the render thread like every
        // other texture.
        assertEquals(RecordingGL.pixel(R.drawable.texture12), RecordingGL.texturePixel);
        assertSame(RecordingGL.drawThread, RecordingGL.textureThread);
    }
}
