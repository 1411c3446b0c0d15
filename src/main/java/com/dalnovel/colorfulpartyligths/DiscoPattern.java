/*
 * Defines the disco light mode. setup fills the inherited pattern fields with six colours, equal
 * delay factors, alternating reset flags and a delay scale of 200, then plays a looping ball
 * animation as the image background. setup calls getView(), so it can only run once the fragment's
 * view has been created, because getView() returns null before that.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dalnovel.policelights.R;

public class DiscoPattern extends LightPattern {

    public DiscoPattern() {
        super();
        modeId = 1;
    }

    @Override
    public void setup() {
        int red = Color.RED;
        int yellow = Color.rgb(127, 255, 0);
        int yellow2 = Color.rgb(255, 255, 0);
        int blue = Color.BLUE;
        int orange = Color.rgb(255, 127, 0);
        int purple = Color.rgb(190, 0, 191);

        // colors, delayFactors and resetFlags are read by index together, so all three arrays must
        // have the same length.
        colors = new int[] {
                red, yellow, yellow2, blue, orange, purple
        };

        delayFactors = new double[] {
                1, 1, 1, 1, 1, 1
        };

        resetFlags = new int[] {
                0, 1, 0, 1, 0, 1
        };

        delayScale = 200;

        modeName = getString(R.string.disco);

        imageView = (ImageView) getView().findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.anim_frame_ball);
        // Width and height read the same dimension, so the ball stays square.
        imageView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.image_length);
        imageView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.image_length);
        // This cast holds only while anim_frame_ball is an animation-list drawable; any other
        // drawable type makes it throw ClassCastException.
        animDrawable = (AnimationDrawable) imageView.getBackground();
        animDrawable.start();
    }
}
