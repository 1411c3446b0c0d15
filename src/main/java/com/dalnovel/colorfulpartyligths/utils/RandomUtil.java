/*
 * Static helpers for the pattern fragments: an inclusive random integer, showing or hiding the
 * on-screen controls together with MainActivity's static icons and app bar, and painting the idle
 * glow background.
 */
package com.dalnovel.colorfulpartyligths.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalnovel.colorfulpartyligths.MainActivity;

import java.util.Random;

public class RandomUtil {
    /**
     * Both ends are inclusive, so (1, 100) returns 1 to 100; max must be at least min, and each
     * call builds a new Random.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
    /**
     * The fragment controls may be null and are then skipped, but MainActivity's static views must
     * already exist.
     */
    public static void showControls(FloatingActionButton playButton,
                                    FloatingActionButton speedButton,
                                    FloatingActionButton brightnessButton,
                                    ImageView image) {
        if(playButton != null) playButton.setVisibility(View.VISIBLE);
        if(speedButton != null) speedButton.setVisibility(View.VISIBLE);
        if(brightnessButton != null) brightnessButton.setVisibility(View.VISIBLE);
        MainActivity.rateImage.setVisibility(View.VISIBLE);
        MainActivity.settingImage.setVisibility(View.VISIBLE);
        MainActivity.musicImage.setVisibility(View.VISIBLE);
        MainActivity.flashImage.setVisibility(View.VISIBLE);
        if(image != null) image.setVisibility(View.VISIBLE);
        MainActivity.appBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showControls, every argument and MainActivity view must be non-null; showControls
     * does not show the seek bar again, so the slider stays hidden until the speed button is
     * pressed.
     */
    public static void hideControls(FloatingActionButton playButton,
                                    FloatingActionButton speedButton,
                                    FloatingActionButton brightnessButton,
                                    SeekBar seekBar) {
        playButton.setVisibility(View.INVISIBLE);
        speedButton.setVisibility(View.INVISIBLE);
        brightnessButton.setVisibility(View.INVISIBLE);
        MainActivity.rateImage.setVisibility(View.INVISIBLE);
        MainActivity.settingImage.setVisibility(View.INVISIBLE);
        MainActivity.flashImage.setVisibility(View.INVISIBLE);
        MainActivity.musicImage.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        MainActivity.appBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes of 10 or less paint a flat fixed color; larger sizes paint a radial gradient from that
     * color at the centre of the view to black at a radius of size pixels.
     */
    public static void setGlow(View targetView, int size) {
        if(size <= 10f) {
            targetView.setBackgroundColor(Color.parseColor("#412365"));
        } else {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor("#412365"), Color.BLACK});
            // With a radial type, the orientation given above has no effect; only the centre and
            // radius shape the gradient.
            gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gd.setGradientRadius(size);
            gd.setGradientCenter(0.5f, 0.5f);
            targetView.setBackgroundDrawable(gd);
        }
    }

    /**
     * img must be non-null.
     */
    public static void hideView(ImageView img) {
        img.setVisibility(View.INVISIBLE);
    }

}
