/*
 * Checks the Settings activity as the wallpaper picker reaches it. open finds the activity through
 * the wallpaper's settingsActivity meta-data, and the tests then compare the five seek bars, three
 * labels, Settings' static fields and the "mysettings" preferences. The five values always come in
 * the order image, speed, segment, texture, color, which BARS, store, storedValues and statics
 * share. A test that needs frames starts the wallpaper first and destroys it in finally, so its
 * render thread stops even when an assertion fails.
 */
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
        // -1 marks a key that was never written.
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
        // The class name comes from settingsActivity, and the cast to Settings checks that the
        // name points at this activity.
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
        // The tracking calls around setProgress give Settings the start, change and stop sequence
        // of a drag, whichever of these it acts on; setProgress reports its change with fromUser
        // false.
        settings.onStartTrackingTouch(seekBar);
        seekBar.setProgress(value);
        settings.onStopTrackingTouch(seekBar);
    }

    @Test
    public void opensFromTheWallpaperAtTheDefaults() throws Exception {
        Settings settings = open();
        // The defaults are image 22, speed 5, segment 7, texture 1 and color 0.
        assertArrayEquals(new int[] {22, 5, 7, 1, 0}, bars(settings));
        // Labels show the value plus one, so image 22 reads Image 23 and color 0 reads Color
        // Variant 1.
        assertArrayEquals(new String[] {"Image 23", "Texture 2", "Color Variant 1"}, labels(settings));
    }

    @Test
    public void opensWithStoredValuesAndClampsThemToTheBars() throws Exception {
        store(30, 3, 2, 4, 6);
        Settings settings = open();
        // Image 30 is beyond the image bar, which holds it at 27, so its label reads Image 28; the
        // other four values fit their bars and pass through unchanged.
        assertArrayEquals(new int[] {27, 3, 2, 4, 6}, bars(settings));
        assertArrayEquals(new int[] {27, 3, 2, 4, 6}, statics());
        assertArrayEquals(new String[] {"Image 28", "Texture 5", "Color Variant 7"}, labels(settings));
    }

    @Test
    public void movingABarChangesItsValueLabelAndTheNextFrame() throws Exception {
        WallpaperService.Engine engine = RecordingGL.startWallpaper();
        try {
            Settings settings = open();
            // Speed 0 stops the colour animation, so the frames two later give a still baseline.
            move(settings, R.id.seekBar2, 0);
            assertEquals(0, Settings.Speed);
            RecordingGL.awaitFrames(2);
            float[] still = RecordingGL.lastFrame("a_color");

            move(settings, R.id.seekBar5, 3);
            assertEquals(3, Settings.Color);
            move(settings, R.id.seekBar4, 6);
            assertEquals(6, Settings.Texture);
            assertArrayEquals(new String[] {"Image 23", "Texture 7", "Color Variant 4"}, labels(settings));
            RecordingGL.awaitFrames(2);
            // With the animation stopped, only the new color value can have changed the drawn
            // colours.
            assertFalse(Arrays.equals(still, RecordingGL.lastFrame("a_color")));
            // Texture 6 loads drawable texture7, which is uploaded within those two frames.
            assertEquals(RecordingGL.pixel(R.drawable.texture7), RecordingGL.texturePixel);
        } finally {
            engine.onDestroy();
        }
    }

    @Test
    public void saveStoresTheValuesThatTheWallpaperLoadsNextTime() throws Exception {
        Settings settings = open();
        move(settings, R.id.seekBar1, 5);
        move(settings, R.id.seekBar2, 2);
        move(settings, R.id.seekBar3, 9);
        move(settings, R.id.seekBar4, 7);
        move(settings, R.id.seekBar5, 4);
        // button1 stores all five values and closes the activity.
        settings.findViewById(R.id.button1).performClick();
        assertTrue(settings.isFinishing());
        assertArrayEquals(new int[] {5, 2, 9, 7, 4}, storedValues());

        // Zeroing the statics first shows that creating LwpService is what reads the stored values
        // back.
        Settings.Image = Settings.Speed = Settings.Segment = Settings.Texture = Settings.Color = 0;
        Robolectric.buildService(LwpService.class).create();
        assertArrayEquals(new int[] {5, 2, 9, 7, 4}, statics());
    }

    @Test
    public void defaultStoresTheDefaults() throws Exception {
        // Stored values that differ from the defaults show that button2 overwrites them rather
        // than leaving them.
        store(3, 3, 3, 3, 3);
        Settings settings = open();
        settings.findViewById(R.id.button2).performClick();
        assertTrue(settings.isFinishing());
        assertArrayEquals(new int[] {22, 5, 7, 1, 0}, statics());
        assertArrayEquals(new int[] {22, 5, 7, 1, 0}, storedValues());
    }

    @Test
    public void anyOtherViewStoresNothing() throws Exception {
        Settings settings = open();
        // This view is neither button, so the activity does not finish and nothing is written;
        // Robolectric gives each test empty preferences, so getAll is empty.
        settings.onClick(settings.findViewById(R.id.seekBar1));
        assertFalse(settings.isFinishing());
        assertTrue(stored().getAll().isEmpty());
    }
}
