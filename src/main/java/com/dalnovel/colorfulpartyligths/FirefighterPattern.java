/*
 * Defines the firefighter light mode. setup alternates orange and red, with reset flags 1 then 0,
 * at a delay scale of 200, and plays a looping firefighter animation behind the image. It calls
 * getView(), so the fragment's view must already exist.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class FirefighterPattern extends LightPattern {

    public FirefighterPattern() {
        super();
        modeId = 14;
    }

    @Override
    public void setup() {
        int red = Color.RED;
        int orange = Color.rgb(255, 168, 0);

        colors = new int[] {
                orange, red
        };

        delayFactors = new double[] {
                1, 1
        };

        resetFlags = new int[] {
                1, 0
        };

        delayScale = 200;

        modeName = getString(R.string.firefighter);

        imageView = (ImageView) getView().findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.anim_frame_firefighter);
        // Scales the shared image size by 1.5 and truncates to int, so a 200 px dimension gives
        // 300 px.
        imageView.getLayoutParams().width = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.5);
        imageView.getLayoutParams().height = (int)(getResources().getDimensionPixelSize(R.dimen.image_length) * 1.5);
        animDrawable = (AnimationDrawable) imageView.getBackground();
        animDrawable.start();

    }
}
