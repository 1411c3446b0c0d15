package com.dalnovel.colorfulpartyligths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalnovel.policelights.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class LightTabsTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopWorkers() throws Exception {
        MainActivity.initialized = false;
        while (workers() > 0) Thread.sleep(10);
    }

    /** Worker threads of LightPattern.startFlashing that are still alive. */
    static int workers() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LightPattern.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    static LightPattern select(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (LightPattern) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    static View view(LightPattern pattern, int id) {
        return pattern.getView().findViewById(id);
    }

    /** The next steps that the pattern paints, each as "colour torch gap-in-ms". */
    static List<int[]> steps(LightPattern pattern, int count) throws Exception {
        List<int[]> steps = new ArrayList<>();
        int last = -1; // LightPattern's "nothing shown yet"
        long lastTime = System.nanoTime();
        while (steps.size() < count) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            if (pattern.lastColor != last) {
                long now = System.nanoTime();
                last = pattern.lastColor;
                steps.add(new int[] {last, DeviceCamera.torchOn() ? 1 : 0, (int) ((now - lastTime) / 1000000)});
                lastTime = now;
            }
        }
        return steps;
    }

    @Test
    public void everyTabShowsItsImageBecomesTheModeAndToastsItsName() {
        String[] names = {"Police", "Halloween", "Flashlight", "Firefighter", "Disco", "Strobe"};
        int[] modeIds = {11, 15, 3, 14, 1, 2};
        // One tab at a time, as a swipe goes: the neighbour's page is already built.
        for (int i : new int[] {1, 0, 1, 2, 3, 4, 5}) {
            LightPattern pattern = select(activity, i);
            assertEquals(modeIds[i], MainActivity.mode);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            ImageView image = (ImageView) view(pattern, R.id.imageView);
            assertTrue(names[i], image.getBackground() instanceof AnimationDrawable
                    || image.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void playFlashesTheTabsStepsWithTheTorchAndStopRestoresTheGlow() throws Exception {
        view(select(activity, 0), R.id.fab1).performClick(); // stops the flashing that started at launch
        LightPattern halloween = select(activity, 1);
        view(halloween, R.id.fab1).performClick();
        assertTrue(MainActivity.initialized);
        assertEquals(View.INVISIBLE, MainActivity.policyView.getVisibility());

        // Purple, black, orange, black, green, 200 ms each, torch on with the colours
        // (resetFlags 1) and off with black.
        List<int[]> steps = steps(halloween, 5);
        int[][] expected = {{Color.rgb(201, 0, 255), 1}, {Color.BLACK, 0}, {Color.rgb(255, 154, 0), 1},
                {Color.BLACK, 0}, {Color.rgb(9, 255, 0), 1}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], steps.get(i)[0]);
            assertEquals(expected[i][1], steps.get(i)[1]);
            if (i > 0) assertTrue("gap " + steps.get(i)[2], Math.abs(steps.get(i)[2] - 200) < 80);
        }

        view(halloween, R.id.fab1).performClick();
        stopWorkers();
        assertFalse(DeviceCamera.torchOn());
        assertTrue(view(halloween, R.id.my_view).getBackground() instanceof GradientDrawable);
        assertEquals(View.VISIBLE, MainActivity.policyView.getVisibility());
    }

    @Test
    public void switchingTabsWhileFlashingCarriesOnInTheNewPattern() throws Exception {
        assertTrue(MainActivity.initialized); // the first tab flashes from launch
        LightPattern halloween = select(activity, 1);
        // Colours with the torch, black without; the first tab's worker leaves the torch alone.
        for (int[] step : steps(halloween, 4)) {
            assertEquals(step[1] == 0, step[0] == Color.BLACK);
        }
        assertEquals(1, workers());
    }

    @Test
    public void speedSliderShowsHidesAndSetsTheStepTime() {
        LightPattern police = select(activity, 0);
        SeekBar seekBar = (SeekBar) view(police, R.id.seekBar);
        view(police, R.id.fab2).performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        seekBar.setProgress(99);
        assertEquals(9, police.delayScale);
        seekBar.setProgress(0);
        assertEquals(1000, police.delayScale);
        view(police, R.id.fab2).performClick();
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
    }

    @Test
    public void brightnessChoicesSetTheWindowBrightness() {
        LightPattern police = select(activity, 0);
        float[] expected = {1.0f, 0.7f, 0.3f, 0.1f};
        for (int i = 0; i < expected.length; i++) {
            view(police, R.id.fab3).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(4, dialog.getListView().getCount());
            shadowOf(dialog).clickOnItem(i);
            assertEquals(expected[i], activity.getWindow().getAttributes().screenBrightness, 0.001f);
        }
    }

    @Test
    public void tapsHideControlsThenImageThenShowAllOnlyWhileFlashing() {
        LightPattern police = select(activity, 0);
        View light = view(police, R.id.my_view);
        View image = view(police, R.id.imageView);
        View play = view(police, R.id.fab1);
        light.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, MainActivity.appBarLayout.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        light.performClick();
        assertEquals(View.INVISIBLE, image.getVisibility());
        light.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.musicImage.getVisibility());

        play.performClick(); // stop
        light.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.appBarLayout.getVisibility());
    }
}
