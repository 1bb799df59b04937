/*
 * Lets the user set five integer wallpaper values with seek bars, then either save them or reset
 * them to defaults, and shows an interstitial ad after a button press. onCreate loads each value
 * from preferences, or its default, into a public static field and sets the bars and labels from
 * it. Moving a bar writes the new value into its static at once, so while the activity is open the
 * statics hold the unsaved choice. Only onClick writes to storage: button1 saves the current
 * statics, button2 restores and saves the defaults, and both close the activity. LwpService fills
 * the same statics and preferences handle.
 */
package com.alex.colorfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Settings extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * LwpService reads the same file name and keys, so renaming any of them cuts the link between
	 * saved settings and the wallpaper.
	 */
	public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_IMAGE = "image";
    public static final String APP_PREFERENCES_SPEED = "speed";
    public static final String APP_PREFERENCES_SEGMENT = "segment";
    public static final String APP_PREFERENCES_TEXTURE = "texture";
    public static final String APP_PREFERENCES_COLOR = "color";
	/**
	 * This handle is set in onCreate here and in LwpService.onCreate; onClick needs it to be set
	 * before a click.
	 */
	static SharedPreferences mSettings;
    /**
     * These hold the current values, equal to the bars' progress; Image, Texture and Color are
     * shown one higher, so an Image of 22 is labelled "Image 23".
     */
    public static int Image;
    public static int Speed;
    public static int Segment;
    public static int Texture;
    public static int Color;
    /**
     * These defaults are used when a key is missing and by the reset button.
     */
    public static int Image0;
    public static int Speed0;
    public static int Segment0;
    public static int Texture0;
    public static int Color0;
    SeekBar BarImage;
    SeekBar BarSpeed;
    SeekBar BarSegment;
    SeekBar BarTexture;
    SeekBar BarColor;
    InterstitialAd mInterstitialAd;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		
		mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // A new ad is loaded each time one is closed, so a later click can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            	requestNewInterstitial();
            }
        });
        requestNewInterstitial();
		
		// These match the defaults in LwpService.onCreate; keep both in step.
		Image0 = 22;
		Speed0 = 5;
		Segment0 = 7;
		Texture0 = 1;
		Color0	= 0;
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// contains() tells an unsaved key from a saved 0, since getInt's fallback here is also 0.
		if (mSettings.contains(APP_PREFERENCES_IMAGE)) {
			Image = mSettings.getInt(APP_PREFERENCES_IMAGE, 0);
		} else Image = Image0;
		if (mSettings.contains(APP_PREFERENCES_SPEED)) {
			Speed = mSettings.getInt(APP_PREFERENCES_SPEED, 0);
		} else Speed = Speed0;
		if (mSettings.contains(APP_PREFERENCES_SEGMENT)) {
			Segment = mSettings.getInt(APP_PREFERENCES_SEGMENT, 0);
		} else Segment = Segment0;
		if (mSettings.contains(APP_PREFERENCES_TEXTURE)) {
			Texture = mSettings.getInt(APP_PREFERENCES_TEXTURE, 0);
		} else Texture = Texture0;
		if (mSettings.contains(APP_PREFERENCES_COLOR)) {
			Color = mSettings.getInt(APP_PREFERENCES_COLOR, 0);
		} else Color = Color0;
		
		// The listeners are attached before the bars are set, so each setProgress below can fire
		// onProgressChanged, which copies the bar's progress, clamped to its range, back into the
		// static.
		BarImage = findViewById(R.id.seekBar1);
        BarImage.setOnSeekBarChangeListener(this);
        BarSpeed = findViewById(R.id.seekBar2);
        BarSpeed.setOnSeekBarChangeListener(this);
        BarSegment = findViewById(R.id.seekBar3);
        BarSegment.setOnSeekBarChangeListener(this);
        BarTexture = findViewById(R.id.seekBar4);
        BarTexture.setOnSeekBarChangeListener(this);
        BarColor = findViewById(R.id.seekBar5);
        BarColor.setOnSeekBarChangeListener(this);
        BarImage.setProgress(Image);
        BarSpeed.setProgress(Speed);
        BarSegment.setProgress(Segment);
        BarTexture.setProgress(Texture);
        BarColor.setProgress(Color);
		TextView text = findViewById(R.id.textView1);
		text.setText("Image " + String.valueOf(Image + 1));
		TextView text2 = findViewById(R.id.textView4);
		text2.setText("Texture " + String.valueOf(Texture + 1));
		TextView text3 = findViewById(R.id.textView5);
		text3.setText("Color Variant " + String.valueOf(Color + 1));
	}
	
	 /**
	  * Builds a default request and starts loading; onClick shows the ad only once isLoaded() is
	  * true.
	  */
	 private void requestNewInterstitial() {
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mInterstitialAd.loadAd(adRequest);
	    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The bar is found by view id; fromUser is ignored, so setProgress calls from code update
		// the statics too.
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			Image = BarImage.getProgress();
			TextView text = findViewById(R.id.textView1);
			text.setText("Image " + String.valueOf(Image + 1));
        	break;
        // Speed and Segment have no label to refresh.
        case R.id.seekBar2:
        	Speed = BarSpeed.getProgress();
        	break;
        case R.id.seekBar3:
        	Segment = BarSegment.getProgress();
        	break;
        case R.id.seekBar4:
			Texture = BarTexture.getProgress();
			TextView text2 = findViewById(R.id.textView4);
			text2.setText("Texture " + String.valueOf(Texture + 1));
        	break;
        case R.id.seekBar5:
			Color = BarColor.getProgress();
			TextView text3 = findViewById(R.id.textView5);
			text3.setText("Color Variant " + String.valueOf(Color + 1));
        	break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// When any bar is touched, all five statics are copied back onto their bars and labels
		// before the drag moves the touched one.
		BarImage.setProgress(Image);
		TextView text = findViewById(R.id.textView1);
		text.setText("Image " + String.valueOf(Image + 1));
        BarSpeed.setProgress(Speed);
        BarSegment.setProgress(Segment);
        BarTexture.setProgress(Texture);
		TextView text2 = findViewById(R.id.textView4);
		text2.setText("Texture " + String.valueOf(Texture + 1));
        BarColor.setProgress(Color);
		TextView text3 = findViewById(R.id.textView5);
		text3.setText("Color Variant " + String.valueOf(Color + 1));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Repeats the onProgressChanged update with the bar's final position when the drag ends.
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			Image = BarImage.getProgress();
			TextView text = findViewById(R.id.textView1);
			text.setText("Image " + String.valueOf(Image + 1));
        	break;
        case R.id.seekBar2:
        	Speed = BarSpeed.getProgress();
        	break;
        case R.id.seekBar3:
        	Segment = BarSegment.getProgress();
        	break;
        case R.id.seekBar4:
			Texture = BarTexture.getProgress();
			TextView text2 = findViewById(R.id.textView4);
			text2.setText("Texture " + String.valueOf(Texture + 1));
        	break;
        case R.id.seekBar5:
			Color = BarColor.getProgress();
			TextView text3 = findViewById(R.id.textView5);
			text3.setText("Color Variant " + String.valueOf(Color + 1));
        	break;
		}
	}
	
	public void onClick(View v) {
		SharedPreferences.Editor editor = mSettings.edit();
		switch (v.getId()) {
		case R.id.button1:
			editor.putInt(APP_PREFERENCES_IMAGE, Image);
			editor.putInt(APP_PREFERENCES_SPEED, Speed);
			editor.putInt(APP_PREFERENCES_SEGMENT, Segment);
			editor.putInt(APP_PREFERENCES_TEXTURE, Texture);
			editor.putInt(APP_PREFERENCES_COLOR, Color);
			// apply() writes in the background, so finish() does not wait for the disk; the
			// statics already hold the saved values.
			editor.apply();
			finish();
			break;
		case R.id.button2:
			// Resets the statics as well as the stored values, so any code that reads the statics
			// sees the defaults at once.
			Image = Image0;
			Speed = Speed0;
			Segment = Segment0;
			Texture = Texture0;
			Color = Color0;
			editor.putInt(APP_PREFERENCES_IMAGE, Image);
			editor.putInt(APP_PREFERENCES_SPEED, Speed);
			editor.putInt(APP_PREFERENCES_SEGMENT, Segment);
			editor.putInt(APP_PREFERENCES_TEXTURE, Texture);
			editor.putInt(APP_PREFERENCES_COLOR, Color);
			editor.apply();
			finish();
			break;
		}
		// This runs after either branch and after finish() has been called; the ad is shown only
		// if it has finished loading.
		if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
	}
}
