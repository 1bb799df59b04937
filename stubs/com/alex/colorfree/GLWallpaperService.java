/*
 * Stand-in for the GLWallpaperService library that the wallpaper was built on, which no package
 * registry serves. Written from its callers in LwpService: a wallpaper engine that runs a
 * GLSurfaceView.Renderer on a render thread of its own, with an EGL14 context on the engine's surface.
 */
package com.alex.colorfree;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {
        private int eglContextClientVersion = 1;
        private GLSurfaceView.Renderer renderer;
        private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        private Thread renderThread;
        private int width;
        private int height;
        private boolean sizeChanged;
        private boolean visible;
        private boolean done;

        public void setEGLContextClientVersion(int version) {
            eglContextClientVersion = version;
        }

        public void setRenderer(GLSurfaceView.Renderer renderer) {
            this.renderer = renderer;
        }

        public synchronized void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            notifyAll();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            synchronized (this) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
                notifyAll();
                if (renderThread == null) {
                    done = false;
                    renderThread = new Thread(() -> render(holder), "GLThread");
                    renderThread.start();
                }
            }
        }

        @Override
        public synchronized void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            notifyAll();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            stopRendering();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            stopRendering();
            super.onDestroy();
        }

        private void stopRendering() {
            Thread thread;
            synchronized (this) {
                thread = renderThread;
                renderThread = null;
                done = true;
                notifyAll();
            }
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void render(SurfaceHolder holder) {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] configAttributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            // EGL results go unchecked in this stub, whereas GLSurfaceView throws when no config
            // matches or when a context or surface cannot be made.
            EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], holder,
                    new int[] {EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            // The GL10 and EGLConfig arguments here and below are null, unlike GLSurfaceView,
            // which passes real ones.
            renderer.onSurfaceCreated(null, null);
            while (true) {
                int frameWidth;
                int frameHeight;
                boolean resized;
                boolean draw;
                synchronized (this) {
                    // With RENDERMODE_WHEN_DIRTY this stub never draws, as it has no
                    // requestRender; GLSurfaceView draws after each requestRender and after a
                    // resize.
                    while (!done && !sizeChanged && !drawing()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            done = true;
                        }
                    }
                    if (done) break;
                    frameWidth = width;
                    frameHeight = height;
                    resized = sizeChanged;
                    sizeChanged = false;
                    draw = drawing();
                }
                if (resized) renderer.onSurfaceChanged(null, frameWidth, frameHeight);
                if (draw) {
                    renderer.onDrawFrame(null);
                    EGL14.eglSwapBuffers(display, surface);
                }
            }
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }

        private boolean drawing() {
            return visible && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        }
    }
}
