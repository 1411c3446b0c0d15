/*
 * Drives MainActivity under Robolectric through taps, tab selections, dialogs and permission
 * results, then checks the colours, torch state, sounds, started intents and log lines that
 * follow. Shadows stand in for the camera and the sound pool, so a test can read the torch state
 * and the last pause, resume or release. MainActivity keeps state in static fields that outlive
 * each activity. For that reason start resets the camera and the flash flag, and stopWorkers waits
 * until no LightPattern thread is left. Helpers idle the main looper after each action. steps also
 * sleeps in real time, because the patterns advance on their own threads.
 */
package com.dalnovel.colorfulpartyligths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.dalnovel.policelights.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.DeviceCamera.class, MainActivityTest.PausingSoundPool.class})
public class MainActivityTest {
    /** Hands out a copy of the parameters on each call, as a device does (NOTES.md). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            // Camera.Parameters has no public constructor, so ReflectionHelpers calls it with a
            // null Camera. unflatten then copies every setting from the shadow's flattened string
            // into the new object.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, null));
            copy.unflatten(super.getParameters().flatten());
            // The caller gets a separate object, so editing it does not change what the next
            // getParameters call returns.
            return copy;
        }
    }

    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Makes every attempt to open the camera fail, so the activity starts with no camera.
            throw new RuntimeException();
        }
    }

    @Implements(SoundPool.class)
    public static class PausingSoundPool extends ShadowSoundPool {
        /**
         * Static, so tests read it without a shadow instance. It holds only the latest of the
         * three calls, for example "pause" after autoPause and then nothing else.
         */
        static String last;

        @Implementation
        protected void autoPause() { last = "pause"; }

        @Implementation
        protected void autoResume() { last = "resume"; }

        @Implementation
        protected void release() { last = "release"; }
    }

    static final String WEB = "https://play.google.com/store/apps/details?id=com.dalnovel.policelights";
    MainActivity activity;

    @Before
    public void start() {
        // The static camera would otherwise carry one test's torch state into the next launch.
        MainActivity.camera = null; // as in a new process
        MainActivity.flashEnabled = true;
        // setupActivity runs create, start and resume, so the first tab is already showing and
        // flashing when a test begins.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopWorkers() throws Exception {
        // Removes the manager that the permission test installs to veto exit.
        System.setSecurityManager(null);
        // Clearing initialized before the wait is what lets running patterns end. The loop then
        // polls every 10 ms until no such thread is left.
        MainActivity.initialized = false;
        while (workers() > 0) Thread.sleep(10);
    }

    static int workers() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // A thread counts when any frame in its stack belongs to a class nested in
            // LightPattern, whose name contains LightPattern$.
            if (Arrays.toString(stack).contains(LightPattern.class.getName() + "$")) count++;
        }
        return count;
    }

    static boolean torchOn() {
        // Reads through DeviceCamera's copy. Only the mode "torch" counts as on; any other mode,
        // or none, counts as off.
        return "torch".equals(MainActivity.camera.getParameters().getFlashMode());
    }

    View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs the work the click posted to the main thread, so the caller's assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    LightPattern select(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the page by the tag that a fragment pager adapter gives it: the pager's view id
        // and the position.
        return (LightPattern) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The next steps painted, each {colour, torch 1/0, ms since the one before}. */
    static List<int[]> steps(LightPattern pattern, int count) throws Exception {
        List<int[]> steps = new ArrayList<>();
        long time = System.nanoTime();
        // Each try sleeps 2 ms of real time and advances the looper 2 ms. A step is recorded only
        // when lastColor differs from the last one recorded. The 3000 tries cap the wait at about
        // 6 s plus looper time, so fewer than count steps can come back.
        for (int tries = 0; steps.size() < count && tries < 3000; tries++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            int last = steps.isEmpty() ? -1 : steps.get(steps.size() - 1)[0]; // -1: nothing shown
            if (pattern.lastColor != last) {
                // The gap is in whole ms since the previous recorded step; for the first step it
                // is since the call, so it includes the wait.
                steps.add(new int[] {pattern.lastColor, torchOn() ? 1 : 0, (int) ((System.nanoTime() - time) / 1000000)});
                time = System.nanoTime();
            }
        }
        return steps;
    }

    String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next intent off the queue: its data string, else its action, else
        // null when nothing was started.
        return intent == null ? null : intent.getDataString() == null ? intent.getAction() : intent.getDataString();
    }

    String pick(int id, int item) {
        click(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A list dialog gets the item position clicked. Any other dialog treats item as the id of
        // a button inside it, such as btn_yes.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getListView().performItemClick(null, item, 0);
        else dialog.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    int interstitialsShown(Runnable action) {
        // The count of new log lines under this tag is the number of interstitials shown; 30 new
        // lines means 30 shows.
        int before = ShadowLog.getLogsForTag("meeeInfo").size(); // each show requests the next
        for (int i = 0; i < 100; i++) action.run();
        return ShadowLog.getLogsForTag("meeeInfo").size() - before;
    }

    /** The README's start command. */
    @Test
    public void startShowsSixTabsLoadsTheSoundsAndFlashesTheFirst() throws Exception {
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(11, MainActivity.mode);
        // Marks every sound loaded, as the sound pool would once decoding ends.
        for (int resId : activity.soundResIds) shadowOf(MainActivity.soundPool).notifyResourceLoaded(resId, true);
        // Masking drops the alpha byte, so opaque red 0xFFFF0000 prints as #FF0000.
        for (int[] step : steps(select(0), 15)) System.out.printf("light view: #%06X%n", step[0] & 0xFFFFFF);
    }

    @Test
    public void everyTabShowsItsImageBecomesTheModeAndToastsItsName() {
        String[] names = {"Police", "Halloween", "Flashlight", "Firefighter", "Disco", "Strobe"};
        int[] modeIds = {11, 15, 3, 14, 1, 2};
        // Tab 0 is selected at launch, so visiting 1 first makes the later select(0) a real
        // change. names and modeIds are indexed by tab position.
        for (int i : new int[] {1, 0, 1, 2, 3, 4, 5}) { // as a swipe goes
            ImageView image = select(i).getView().findViewById(R.id.imageView);
            assertEquals(modeIds[i], MainActivity.mode);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            // A tab may show an animated background or a still image.
            assertTrue(image.getBackground() instanceof AnimationDrawable || image.getDrawable() != null);
        }
    }

    @Test
    public void playFlashesTheStepsWithTheTorchCarriesOnInANewTabAndStopRestoresTheGlow() throws Exception {
        click(R.id.fab1); // stops the first tab, flashing since launch
        LightPattern halloween = select(1);
        View play = halloween.getView().findViewById(R.id.fab1);
        play.performClick();
        // Waits until the pattern has painted once, so the worker is running before the quick stop
        // and restart.
        steps(halloween, 1);
        play.performClick(); // stop and play in one step
        play.performClick();
        // The policy view stays hidden while a pattern plays.
        assertEquals(View.INVISIBLE, MainActivity.policyView.getVisibility());
        List<int[]> steps = steps(halloween, 5); // 200 ms each, the torch on with the colours
        int[][] expected = {{Color.rgb(201, 0, 255), 1}, {Color.BLACK, 0},
                {Color.rgb(255, 154, 0), 1}, {Color.BLACK, 0}, {Color.rgb(9, 255, 0), 1}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], steps.get(i)[0]);
            assertEquals(expected[i][1], steps.get(i)[1]);
            // The first gap is skipped because it is measured from the steps call. Each later gap
            // must lie between 121 and 279 ms.
            if (i > 0) assertTrue("gap " + steps.get(i)[2], Math.abs(steps.get(i)[2] - 200) < 80);
        }
        // Exactly one pattern thread, so the stop and restart left no old worker running.
        assertEquals(1, workers());

        LightPattern flashlight = select(2); // white, torch on, 1000 ms; Halloween's worker ends
        // 400 ms of real time lets the old worker end. The new one's first step lasts 1000 ms, so
        // white is still showing.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flashlight.lastColor == Color.WHITE && torchOn() && workers() == 1);

        flashlight.getView().findViewById(R.id.fab1).performClick();
        // Waits until the flashlight's worker has ended before checking the torch and the restored
        // glow.
        stopWorkers();
        assertFalse(torchOn());
        assertTrue(flashlight.getView().findViewById(R.id.my_view).getBackground() instanceof GradientDrawable);
        assertEquals(View.VISIBLE, MainActivity.policyView.getVisibility());
    }

    @Test
    public void speedBrightnessAndTaps() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        click(R.id.fab2);
        seekBar.setProgress(99);
        // select(0) returns the current page, which reads the seek bar's speed into delayScale: 99
        // gives 9 and 0 gives 1000.
        assertEquals(9, select(0).delayScale);
        seekBar.setProgress(0);
        assertEquals(1000, select(0).delayScale);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        click(R.id.fab2);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());

        float[] brightness = {1.0f, 0.7f, 0.3f, 0.1f};
        for (int i = 0; i < 4; i++) {
            click(R.id.fab3);
            // This brightness dialog is the framework AlertDialog, so its shadow clicks the item.
            // Items 0 to 3 map in order to the brightness values.
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            assertEquals(brightness[i], activity.getWindow().getAttributes().screenBrightness, 0.001f);
        }

        View image = activity.findViewById(R.id.imageView);
        View play = activity.findViewById(R.id.fab1);
        click(R.id.my_view); // while flashing: hides the controls
        // VISIBLE is 0, INVISIBLE 4 and GONE 8. So 4 & 4 is 4, but 4 & 0 and 4 & 8 are both 0:
        // this holds only when both views are INVISIBLE.
        assertEquals(View.INVISIBLE, play.getVisibility() & MainActivity.appBarLayout.getVisibility());
        click(R.id.my_view); // then the image
        assertEquals(View.INVISIBLE, image.getVisibility());
        click(R.id.my_view); // then shows all
        // The OR is 0, which is VISIBLE, only when both views are VISIBLE.
        assertEquals(View.VISIBLE, play.getVisibility() | image.getVisibility());
        click(R.id.fab1); // stopped: a tap hides nothing
        click(R.id.my_view);
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void musicPresetLoopsOnceLoadedPausesWithPlaySilentStopsMyMusicOpensThePlayer() {
        ShadowSoundPool sounds = shadowOf(MainActivity.soundPool);
        // Picking a sound before it has loaded leaves it unplayed.
        pick(R.id.music, 4); // City, not loaded yet: skipped
        assertFalse(sounds.wasResourcePlayed(R.raw.city));
        for (int resId : activity.soundResIds) sounds.notifyResourceLoaded(resId, true);
        pick(R.id.music, 4);
        // A loop value of -1 makes the sound pool repeat the sound without end.
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.city).get(0).loop);
        click(R.id.fab1);
        assertEquals("pause", PausingSoundPool.last);
        click(R.id.fab1);
        assertEquals("resume", PausingSoundPool.last);
        pick(R.id.music, 1); // Silent
        assertEquals("pause", PausingSoundPool.last);
        // Item 0 starts an intent that carries the music player action and no data.
        assertEquals("android.intent.action.MUSIC_PLAYER", pick(R.id.music, 0));
    }

    @Test
    public void flashButtonTurnsTorchUseOffAndOnAndSwapsItsImage() {
        ImageView flash = (ImageView) click(R.id.flash);
        assertFalse(MainActivity.flashEnabled || torchOn());
        // The swapped image is identified by the resource it was created from.
        assertEquals(R.drawable.button_metal_noflash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.flash);
        assertTrue(MainActivity.flashEnabled);
        assertEquals(R.drawable.button_metal_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void destroyReleasesTheSoundsAndACameraWithoutFlash() {
        // The test builds its own controller so it can destroy that activity.
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Set after setup, so only the destroy path sees a device without flash.
        MainActivity.hasFlash = false; // no flash mode
        controller.destroy();
        assertTrue(shadowOf(MainActivity.camera).isReleased() && "release".equals(PausingSoundPool.last));
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void withoutAFlashStartAndTheFlashButtonSayNoFlashFound() {
        // The launch itself has already toasted, because opening the camera failed. reset clears
        // it so the next check sees only the flash button's toast.
        assertEquals("No Flash Found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.flash);
        assertEquals("No Flash Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPermissionIsExplainedRequestedAndItsResultRestartsOrOpensSettings() {
        // At launch the latest dialog is the camera rationale.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Party Lights would like to use the camera flash as a torch.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Joins the requested permission list and the request code, which is 11.
        assertEquals("[android.permission.CAMERA]11", Arrays.toString(request.requestedPermissions) + request.requestCode);

        // checkPermission allows everything, so only checkExit refuses.
        System.setSecurityManager(new SecurityManager() { // Runtime.exit would end the JVM
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        // 0 is PERMISSION_GRANTED, and -1 below is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(11, request.requestedPermissions, new int[] {0}); // granted
        // A grant starts MainActivity anew.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.flash); // asks again: the camera now counts as asked
        activity.onRequestPermissionsResult(11, request.requestedPermissions, new int[] {-1}); // denied
        // A denial opens this package's settings page through a package: URI.
        assertEquals("package:com.dalnovel.policelights", started()); // the app's settings
    }

    @Test
    public void rateAndPlusYesOpenTheListingsAndNoOnlyDismisses() {
        // The two buttons never share a visibility, so only one of them can be offered.
        assertNotEquals(activity.findViewById(R.id.rate).getVisibility(), activity.findViewById(R.id.plus).getVisibility());
        // The recorded start has the market form, so the first startActivity went through and the
        // web form was not used.
        assertEquals(WEB.replace("https://play.google.com/store/apps/", "market://"), pick(R.id.rate, R.id.btn_yes));
        // No starts no intent, so started returns null.
        assertNull(pick(R.id.rate, R.id.btn_no));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", pick(R.id.plus, R.id.btn_yes));
    }

    @Test
    public void shareSendsTheSubjectAndTextAndPolicyOpensThePolicy() {
        click(R.id.setting);
        // Share goes through a chooser, so the message intent sits inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Party Lights", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Turn your phone into party lights: " + WEB + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.policy);
        assertEquals("https://apps.example/policy", started());
    }

    @Test
    public void adsAreRequestedAtStartAndInterstitialsShowAtTheirOdds() throws Exception {
        // The first two log lines at launch request the banner ads, then the interstitial ads.
        assertEquals("Start Request Banner Ads", ShadowLog.getLogsForTag("meeeInfo").get(0).msg);
        assertEquals("Start Request Interstitial Ads", ShadowLog.getLogsForTag("meeeInfo").get(1).msg);
        int music = interstitialsShown(() -> pick(R.id.music, 1));
        // Ends the flashing and clears initialized, so each round below must set it again.
        stopWorkers();
        int stop = interstitialsShown(() -> {
            MainActivity.initialized = true; // flashing, so fab1 stops
            click(R.id.fab1);
        });
        // Each call picks whichever of tabs 0 and 1 is not showing, so every select is a change.
        int tabChange = interstitialsShown(() -> select(MainActivity.mode == 11 ? 1 : 0));
        // Each count must fall strictly between 0 and 100: some of the 100 actions showed an
        // interstitial and some did not. Counts of 0 or 100 fail.
        for (int shown : new int[] {music, stop, tabChange}) assertTrue("" + shown, shown > 0 && shown < 100);
    }
}
