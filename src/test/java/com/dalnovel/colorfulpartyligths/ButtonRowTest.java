package com.dalnovel.colorfulpartyligths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovel.policelights.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, ButtonRowTest.PausingSoundPool.class})
public class ButtonRowTest {
    /** Records the sound pool's last pause or resume, which Robolectric's own shadow drops. */
    @Implements(SoundPool.class)
    public static class PausingSoundPool extends ShadowSoundPool {
        static String last;

        @Implementation
        protected void autoPause() {
            last = "pause";
        }

        @Implementation
        protected void autoResume() {
            last = "resume";
        }
    }

    /** A device with no camera: Camera.open() fails. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    static final String WEB_LISTING =
            "https://play.google.com/store/apps/details?id=com.dalnovel.policelights";

    MainActivity activity;
    int exits;

    @Before
    public void resetProcessState() {
        // A fresh process on a device: the app's static fields start over.
        MainActivity.camera = null;
        MainActivity.flashEnabled = true;
        MainActivity.soundPlaying = false;
        MainActivity.externalMusicPlaying = false;
    }

    void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopWorkers() throws Exception {
        System.setSecurityManager(null);
        MainActivity.initialized = false;
        while (LightTabsTest.workers() > 0) Thread.sleep(10);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void pickMusic(int which) {
        click(R.id.music);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
        idle();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runtime.exit ends the JVM; this counts the app's exits and refuses them. */
    void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Installs an app of that package that opens the given links. */
    void installed(String packageName, String... links) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = "Main";
        app.activityInfo.packageName = packageName;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        for (String link : links) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);
        }
    }

    static int interstitialRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("meeeInfo")) {
            if (item.msg.equals("Start Request Interstitial Ads")) count++;
        }
        return count;
    }

    /** How many of 100 runs of the action show an interstitial (each show requests the next). */
    static int interstitialsShown(Runnable action) {
        int before = interstitialRequests();
        for (int i = 0; i < 100; i++) action.run();
        return interstitialRequests() - before;
    }

    @Test
    public void musicPresetPlaysLoopingOnceLoadedSilentStopsItMyMusicOpensThePlayer() {
        start();
        click(R.id.music);
        assertEquals(11, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ShadowSoundPool sounds = shadowOf(MainActivity.soundPool);

        pickMusic(4); // City, not loaded yet: skipped
        assertFalse(sounds.wasResourcePlayed(R.raw.city));
        for (int resId : activity.soundResIds) sounds.notifyResourceLoaded(resId, true);
        pickMusic(4);
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.city).get(0).loop);
        assertTrue(MainActivity.soundPlaying);

        pickMusic(1); // Silent
        assertEquals("pause", PausingSoundPool.last);
        assertFalse(MainActivity.soundPlaying);

        pickMusic(0); // My Music
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, nextStarted().getAction());
        assertTrue(MainActivity.externalMusicPlaying);
    }

    @Test
    public void playButtonPausesAndResumesThePreset() {
        start();
        for (int resId : activity.soundResIds) shadowOf(MainActivity.soundPool).notifyResourceLoaded(resId, true);
        pickMusic(2);
        LightPattern police = LightTabsTest.select(activity, 0);
        LightTabsTest.view(police, R.id.fab1).performClick(); // stop
        assertEquals("pause", PausingSoundPool.last);
        LightTabsTest.view(police, R.id.fab1).performClick(); // start
        assertEquals("resume", PausingSoundPool.last);
    }

    @Test
    public void flashButtonTurnsTorchUseOffAndOnAndSwapsItsImage() {
        start();
        ImageView flash = activity.findViewById(R.id.flash);
        click(R.id.flash);
        assertFalse(MainActivity.flashEnabled);
        assertFalse(DeviceCamera.torchOn());
        assertEquals(R.drawable.button_metal_noflash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.id.flash);
        assertTrue(MainActivity.flashEnabled);
        assertEquals(R.drawable.button_metal_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void withoutAFlashStartAndTheFlashButtonSayNoFlashFound() {
        start();
        assertFalse(MainActivity.hasFlash);
        assertEquals("No Flash Found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.flash);
        assertEquals("No Flash Found", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.flashEnabled);
    }

    @Test
    public void firstLaunchExplainsThenRequestsTheCamera() {
        start();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("Party Lights would like to use the camera flash as a torch.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) rationale).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void permissionResultRestartsOrOpensTheAppSettings() {
        start();
        String[] camera = {Manifest.permission.CAMERA};
        trapExit();
        activity.onRequestPermissionsResult(11, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, exits);

        click(R.id.flash); // asks again: the camera now counts as requested
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        activity.onRequestPermissionsResult(11, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        activity.onRequestPermissionsResult(11, camera, new int[] {PackageManager.PERMISSION_DENIED});
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalnovel.policelights", settings.getDataString());
        assertEquals(3, exits);
    }

    @Test
    public void rateShowsOnMostLaunchesAndYesOpensThisAppsListing() {
        start();
        assertNotEquals(activity.findViewById(R.id.rate).getVisibility(),
                activity.findViewById(R.id.plus).getVisibility());
        shadowOf(activity.getApplication()).checkActivities(true);
        installed("com.android.browser", WEB_LISTING); // and no store app
        click(R.id.rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(WEB_LISTING, nextStarted().getDataString());

        installed("com.android.vending", "market://details?id=com.dalnovel.policelights");
        click(R.id.rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_yes).performClick();
        assertEquals("market://details?id=com.dalnovel.policelights", nextStarted().getDataString());
        assertFalse(rate.isShowing());

        click(R.id.rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertNull(nextStarted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void plusYesOpensTheMakersPage() {
        start();
        click(R.id.plus);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                nextStarted().getDataString());

        installed("com.android.vending", "market://search?q=pub:\"+Sample+Studio");
        click(R.id.plus);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("com.android.vending", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void shareSendsTheSubjectAndTextWithThisAppsListing() {
        start();
        click(R.id.setting);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Party Lights", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Turn your phone into party lights: " + WEB_LISTING + "\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void policyLinkOpensThePolicy() {
        start();
        click(R.id.policy);
        assertEquals("https://apps.example/policy", nextStarted().getDataString());
    }

    @Test
    public void adsAreRequestedAtStartAndInterstitialsShowAtTheirOdds() throws Exception {
        start();
        assertEquals(1, ShadowLog.getLogsForTag("meeeInfo").stream()
                .filter(item -> item.msg.equals("Start Request Banner Ads")).count());
        assertTrue(interstitialRequests() >= 1);

        int shown = interstitialsShown(() -> pickMusic(1));
        assertTrue("music " + shown, shown > 0 && shown < 100);

        stopWorkers();
        LightPattern police = LightTabsTest.select(activity, 0);
        shown = interstitialsShown(() -> {
            MainActivity.initialized = true; // flashing, so fab1 stops
            LightTabsTest.view(police, R.id.fab1).performClick();
        });
        assertTrue("stop " + shown, shown > 0 && shown < 100);

        shown = interstitialsShown(() -> {
            LightTabsTest.select(activity, 1);
            LightTabsTest.select(activity, 0);
        });
        assertTrue("tab change " + shown, shown > 0 && shown < 200);
    }
}
