/*
 * Defines the Halloween light mode. Purple, orange, green and white each alternate with black,
 * with reset flag 1 on the coloured steps and 0 on the black ones, at a delay scale of 200. setup
 * then plays a looping Halloween animation as the image background, a little larger than the
 * shared image dimension. It calls getView(), so it must run after the fragment's view exists.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class HalloweenPattern extends LightPattern {

    public HalloweenPattern() {
        super();
        modeId = 15;
    }

    @Override
    public void setup() {
        int orange = Color.rgb(255, 154, 0);
        int green = Color.rgb(9, 255, 0);
        int purple = Color.rgb(201, 0, 255);
        int white = Color.rgb(251, 250, 244);
        int black = Color.BLACK;

        // Eight entries; delayFactors and resetFlags must stay the same length for index-matched
        // reading.
        colors = new int[] {
                purple, black, orange, black, green, black, white, black
        };

        delayFactors = new double[] {
                1, 1, 1, 1, 1, 1, 1, 1
        };

        resetFlags = new int[] {
                1, 0, 1, 0, 1, 0, 1, 0
        };

        delayScale = 200;

        modeName = getString(R.string.halloween);

        imageView = (ImageView) getView().findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.anim_frame_halloween);
        // Uses 1.1 times the dimension, truncated to int, so 200 px becomes 220 px.
        imageView.getLayoutParams().width = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.1);
        imageView.getLayoutParams().height = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.1);
        animDrawable = (AnimationDrawable) imageView.getBackground();
        animDrawable.start();

    }
}
