/*
 * Lets Robolectric tests watch the wallpaper's GL calls: the two shadow classes replace GLES20 and
 * GLUtils methods and write into static state, which the test thread reads through the
 * synchronized helpers. Each glDrawElements copies the bound attribute buffers into frame and
 * bumps draws, which awaitFrames polls. Because the record is static it would otherwise keep the
 * last run's values, so startWallpaper calls reset before each start.
 */
package com.alex.colorfree;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadows that record what the program hands to GL: locations by name, the attribute
 * buffers (copied at each draw), uniform matrices, draws and texture uploads. It also starts the
 * wallpaper as the system does.
 */
public final class RecordingGL {
    /**
     * A name's index in this list is its location, and attributes and uniforms share the list, so
     * their locations never collide.
     */
    private static final List<String> names = new ArrayList<>();
    /**
     * Holds the live buffers as handed to glVertexAttribPointer, not copies, so later writes by
     * the renderer show through them.
     */
    private static final Map<Integer, FloatBuffer> attributes = new HashMap<>();
    private static final Map<Integer, float[]> matrices = new HashMap<>();
    private static final Map<Integer, float[]> frame = new HashMap<>();
    /**
     * The render thread writes this and the test thread polls it without the lock, and volatile
     * makes each new count visible to the poller.
     */
    static volatile int draws;
    static volatile int indexCount;
    static volatile Thread drawThread;
    static volatile int texturePixel;
    static volatile Thread textureThread;

    private RecordingGL() {
    }

    /** The wallpaper service that the manifest offers for the wallpaper intent. */
    static ResolveInfo wallpaperService() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one service must answer; GET_META_DATA keeps the meta-data from which
        // WallpaperInfo reads the settings activity.
        if (found.size() != 1) throw new AssertionError("wallpaper services: " + found);
        return found.get(0);
    }

    /**
     * Creates the manifest's wallpaper service, has it make an engine and shows the engine on a
     * 320x470 surface until two frames are drawn.
     */
    static WallpaperService.Engine startWallpaper() throws Exception {
        // Clears the record so that lastFrame, the texture fields and the draw count can only come
        // from this engine.
        reset();
        Class<? extends Service> type = Class.forName(wallpaperService().serviceInfo.name).asSubclass(Service.class);
        WallpaperService service = (WallpaperService) Robolectric.buildService(type).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Same order in which the system calls them: created, surface created, surface sized, then
        // made visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
        engine.onVisibilityChanged(true);
        awaitFrames(2);
        return engine;
    }

    /** Delivers a touch as the system does: only to an engine that enabled touch events. */
    static void touch(WallpaperService.Engine engine, int action, float x, float y) {
        int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
        // WallpaperService keeps FLAG_NOT_TOUCHABLE set until the engine calls
        // setTouchEventsEnabled(true), so an engine that never enabled touches gets nothing here.
        if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
            engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    static int pixel(int drawable) {
        // Returns the top-left ARGB value of the decoded drawable, which can be compared with the
        // texturePixel recorded at upload.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable)
                .getPixel(0, 0);
    }

    static synchronized void reset() {
        names.clear();
        attributes.clear();
        matrices.clear();
        frame.clear();
        draws = 0;
        texturePixel = 0;
        drawThread = null;
        textureThread = null;
    }

    static synchronized int location(String name) {
        // Names get locations in first-seen order: "a_vertex" first gets 0, "a_color" next gets 1,
        // and "a_vertex" asked again gets 0 until reset.
        if (!names.contains(name)) names.add(name);
        return names.indexOf(name);
    }

    /** The attribute's values as the last draw saw them. */
    static synchronized float[] lastFrame(String attribute) {
        // This throws if no draw has recorded the attribute since reset, because get then gives
        // null; the clone keeps callers from changing the record.
        return frame.get(location(attribute)).clone();
    }

    static synchronized float[] matrix(String uniform) {
        return matrices.get(location(uniform));
    }

    /** Waits until count more frames are drawn. */
    static void awaitFrames(int count) throws InterruptedException {
        // The wait is relative to the count at the call: with draws at 10 and count 2, it returns
        // once draws reaches 12, polling every 5 ms and failing after 20 s.
        int target = draws + count;
        long end = System.currentTimeMillis() + 20000;
        while (draws < target) {
            if (System.currentTimeMillis() > end) throw new AssertionError("frames stopped at " + draws);
            Thread.sleep(5);
        }
    }

    @Implements(GLES20.class)
    public static class ShadowRecordingGLES20 extends ShadowGLES20 {
        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            return location(name);
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            return location(name);
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
                int stride, Buffer buffer) {
            synchronized (RecordingGL.class) {
                attributes.put(index, (FloatBuffer) buffer);
            }
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose,
                float[] value, int offset) {
            synchronized (RecordingGL.class) {
                matrices.put(location, value.clone());
            }
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            synchronized (RecordingGL.class) {
                for (Map.Entry<Integer, FloatBuffer> attribute : attributes.entrySet()) {
                    // duplicate leaves the live buffer's position alone, and remaining then covers
                    // the floats from that position to the limit.
                    FloatBuffer buffer = attribute.getValue().duplicate();
                    float[] values = new float[buffer.remaining()];
                    buffer.get(values);
                    frame.put(attribute.getKey(), values);
                }
                indexCount = count;
                drawThread = Thread.currentThread();
                draws++;
            }
        }
    }

    @Implements(GLUtils.class)
    public static class ShadowRecordingGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Records instead of uploading: the first pixel tells which drawable was used, and the
            // thread shows where the decode and upload ran.
            texturePixel = bitmap.getPixel(0, 0);
            textureThread = Thread.currentThread();
        }
    }
}
