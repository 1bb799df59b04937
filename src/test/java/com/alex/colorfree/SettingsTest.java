package com.alex.colorfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGL.ShadowRecordingGLES20.class, RecordingGL.ShadowRecordingGLUtils.class})
public class SettingsTest {
    private static final int[] BARS = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5};

    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    private static void store(int image, int speed, int segment, int texture, int color) {
        stored().edit().putInt("image", image).putInt("speed", speed).putInt("segment", segment)
                .putInt("texture", texture).putInt("color", color).commit();
    }

    private static int[] storedValues() {
        SharedPreferences stored = stored();
        return new int[] {stored.getInt("image", -1), stored.getInt("speed", -1), stored.getInt("segment", -1),
                stored.getInt("texture", -1), stored.getInt("color", -1)};
    }

    private static int[] statics() {
        return new int[] {Settings.Image, Settings.Speed, Settings.Segment, Settings.Texture, Settings.Color};
    }

    /** Opens the activity that the wallpaper's settingsActivity names, as the picker does. */
    private static Settings open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperInfo wallpaper = new WallpaperInfo(context, RecordingGL.wallpaperService());
        Intent intent = new Intent().setComponent(
                new ComponentName(wallpaper.getPackageName(), wallpaper.getSettingsActivity()));
        Class<? extends Activity> type = Class.forName(wallpaper.getSettingsActivity()).asSubclass(Activity.class);
        return (Settings) Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int[] bars(Activity settings) {
        int[] values = new int[BARS.length];
        for (int k = 0; k < BARS.length; k++) values[k] = ((SeekBar) settings.findViewById(BARS[k])).getProgress();
        return values;
    }

    private static String[] labels(Activity settings) {
        return new String[] {
                ((TextView) settings.findViewById(R.id.textView1)).getText().toString(),
                ((TextView) settings.findViewById(R.id.textView4)).getText().toString(),
                ((TextView) settings.findViewById(R.id.textView5)).getText().toString()};
    }

    /** Drags a bar to a value as the user does. */
    private static void move(Settings settings, int bar, int value) {
        SeekBar seekBar = settings.findViewById(bar);
        settings.onStartTrackingTouch(seekBar);
        seekBar.setProgress(value);
        settings.onStopTrackingTouch(seekBar);
    }

    @Test
    public void opensFromTheWallpaperAtTheDefaults() throws Exception {
        Settings settings = open();
        assertArrayEquals(new int[] {22, 5, 7, 1, 0}, bars(settings));
        assertArrayEquals(new String[] {"Image 23", "Texture 2", "Color Variant 1"}, labels(settings));
    }
}
