package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

/**
 * Flashlight tab: steady white with every state at 1, and a slow 1000 ms delay.
 */
public class FlashlightPattern extends LightPattern {

    public FlashlightPattern() {
        super();
        patternId = 3;
    }

    @Override
    public void setUp() {
        colors = new int[] {
                Color.WHITE, Color.WHITE, Color.WHITE
        };

        speeds = new double[] {
                1, 1, 1
        };

        states = new int[] {
                1, 1, 1
        };

        delay = 1000;

        label = a(R.string.flashlight);

        imageView = (ImageView) n().findViewById(R.id.imageView);
        // Sets a static foreground image, unlike the other patterns, which animate a background
        // drawable.
        imageView.setImageResource(R.drawable.flashlight);
    }
}
