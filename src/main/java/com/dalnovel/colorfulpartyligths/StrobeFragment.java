package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class StrobeFragment extends LightPattern {
    public StrobeFragment() {
        super();
        this.modeId = 2;
    }
    @Override
    public void setup() {
        colors = new int[] {Color.WHITE, Color.BLACK};
        delayFactors = new double[] {1, 1};
        resetFlags = new int[]{1, 0};
        // White with the torch on, black with it off, 50 ms each, so one cycle is 100 ms.
        delayScale = 50;

        modeName = a(R.string.strobe);
        imageView = (ImageView)n().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.strobe);
    }
}
