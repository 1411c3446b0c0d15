package com.dalnovel.colorfulpartyligths;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.dalnovel.policelights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, and keeps its main looper running for a few
 * seconds. The host reports each preset sound as loaded, as a device does, and prints the colour
 * of the light view on each change. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int resId : activity.soundResIds) {
            shadowOf(MainActivity.soundPool).notifyResourceLoaded(resId, true);
        }
        View light = activity.findViewById(R.id.my_view);
        String last = "";
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (light.getBackground() instanceof ColorDrawable) {
                String color = String.format("#%06X",
                        0xFFFFFF & ((ColorDrawable) light.getBackground()).getColor());
                if (!color.equals(last)) System.out.println("light view: " + color);
                last = color;
            }
        }
        activity.finish();
    }
}
