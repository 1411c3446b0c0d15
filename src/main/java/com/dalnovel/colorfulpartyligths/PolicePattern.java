/*
 * Police light mode: it alternates blue and red for 200 ms each, with the torch on during blue,
 * and shows a looping frame animation sized to 1.5 times the standard image length.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class PolicePattern extends LightPattern {
    public PolicePattern() {
        super();
        // The mode number that the worker compares against MainActivity.mode.
        this.modeId = 11;
    }
    @Override
    public void setup() {
        colors = new int[] {Color.BLUE, Color.RED};
        delayFactors = new double[] {1, 1};
        resetFlags = new int[]{1, 0};
        delayScale = 200;

        modeName = getString(R.string.police);
        imageView = (ImageView)getView().findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.anim_frame_police_blue);
        imageView.getLayoutParams().width = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.5);
        imageView.getLayoutParams().height = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.5);
        // Get the background, which has been compiled to an AnimationDrawable object.
        animDrawable = (AnimationDrawable) imageView.getBackground();

        // Start the animation and keep it looping.
        animDrawable.start();
        // Looping keeps the frames cycling until the play button or a tab change stops the
        // drawable.
        animDrawable.setOneShot(false);
    }
}
