/*
 * Strobe mode: it alternates white and black every 50 ms, with the torch on only for white, and
 * shows a still strobe image.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class StrobePattern extends LightPattern {
    public StrobePattern() {
        super();
        // The mode number that the worker compares against MainActivity.mode.
        this.modeId = 2;
    }
    @Override
    public void setup() {
        colors = new int[] {Color.WHITE, Color.BLACK};
        delayFactors = new double[] {1, 1};
        resetFlags = new int[]{1, 0};
        delayScale = 50;

        modeName = getString(R.string.strobe);
        imageView = (ImageView)getView().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.strobe);
    }
}
