/*
 * Runs a live wallpaper whose engines draw through an OpenGL renderer. When the service starts,
 * onCreate fills the static fields of Settings from the shared preferences file, using fixed
 * defaults for any key never saved, and stores the screen size in static fields of
 * MyClassRenderer. Each engine then builds its own renderer and passes touch events to it.
 */
package com.alex.colorfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class LwpService extends GLWallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		// Opens the same private preferences file that the Settings activity writes, and keeps the
		// handle in the shared static.
		Settings.mSettings = getSharedPreferences(Settings.APP_PREFERENCES, Context.MODE_PRIVATE);
		
		// These defaults repeat those in Settings.onCreate, so a change to one set needs the same
		// change in the other.
		Settings.Image0 = 22;
		Settings.Speed0 = 5;
		Settings.Segment0 = 7;
		Settings.Texture0 = 1;
		Settings.Color0	= 0;
		
		// contains() is checked so that a missing key takes the default above rather than getInt's
		// fallback of 0; with no saved image, Image becomes 22, not 0.
		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_IMAGE)) {
			Settings.Image = Settings.mSettings.getInt(Settings.APP_PREFERENCES_IMAGE, 0);
		} else Settings.Image = Settings.Image0;
		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SPEED)) {
			Settings.Speed = Settings.mSettings.getInt(Settings.APP_PREFERENCES_SPEED, 0);
		} else Settings.Speed = Settings.Speed0;
		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SEGMENT)) {
			Settings.Segment = Settings.mSettings.getInt(Settings.APP_PREFERENCES_SEGMENT, 0);
		} else Settings.Segment = Settings.Segment0;
		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_TEXTURE)) {
			Settings.Texture = Settings.mSettings.getInt(Settings.APP_PREFERENCES_TEXTURE, 0);
		} else Settings.Texture = Settings.Texture0;
		if (Settings.mSettings.contains(Settings.APP_PREFERENCES_COLOR)) {
			Settings.Color = Settings.mSettings.getInt(Settings.APP_PREFERENCES_COLOR, 0);
		} else Settings.Color = Settings.Color0;
		
		// The size is read once per service start.
		DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
		MyClassRenderer.width0 = displaymetrics.widthPixels;
		MyClassRenderer.height0 = displaymetrics.heightPixels;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyClassEngine();
	}

	class MyClassEngine extends GLEngine {
		private MyClassRenderer renderer;

		public MyClassEngine() {
			super();

			// The client version is set before setRenderer, the order GLSurfaceView requires for
			// its own API.
			setEGLContextClientVersion(2);
			renderer = new MyClassRenderer(getApplicationContext());

			setRenderer(renderer);
			// Continuous mode redraws every frame without requestRender; touch events must be
			// enabled for onTouchEvent below to be called.
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Passes each touch unchanged to this engine's renderer.
			renderer.onTouchEvent(event);
		}
	}
}
