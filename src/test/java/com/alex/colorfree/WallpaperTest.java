package com.alex.colorfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.service.wallpaper.WallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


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
        assertEquals((JMAX + 1) * (IMAX + 1) * 3, RecordingGL.lastFrame("a_vertex").length);

        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        int hidden = RecordingGL.draws;
        Thread.sleep(200);
        assertEquals(hidden, RecordingGL.draws);

        engine.onDestroy();
        engine = null;
        assertFalse(renderThread.isAlive());
    }
}
