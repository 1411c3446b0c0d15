/*
 * Defines the flashlight mode: three white steps, each with reset flag 1 and a delay scale of
 * 1000, and a still flashlight picture set as the image source, so no animation is started and
 * animDrawable is not assigned here.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class FlashlightPattern extends LightPattern {

    public FlashlightPattern() {
        super();
        modeId = 3;
    }

    @Override
    public void setup() {
        colors = new int[] {
                Color.WHITE, Color.WHITE, Color.WHITE
        };

        delayFactors = new double[] {
                1, 1, 1
        };

        resetFlags = new int[] {
                1, 1, 1
        };

        delayScale = 1000;

        modeName = getString(R.string.flashlight);

        imageView = (ImageView) getView().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.flashlight);
    }
}
