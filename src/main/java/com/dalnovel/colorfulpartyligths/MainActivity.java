/*
 * Hosts the app's single screen: a tabbed ViewPager of six light-pattern fragments, a camera
 * opened only to drive the flash as a torch, a SoundPool of looping preset sounds, banner and
 * interstitial ads, and a camera-permission flow on API 23 and up. onCreate builds these in a
 * fixed order: permission check, ads, camera and torch parameters, views and tabs, then sound
 * loading. Much of the state sits in public static fields (camera, torch parameter sets, flags,
 * button images), so the static torchOn, torchOff and requestInterstitialAd can run without an
 * instance. The permission flow goes collectMissingPermissions, showPermissionRationale,
 * requestMissingPermissions, onRequestPermissionsResult, and ends by restarting the process or by
 * opening app settings and exiting.
 */
package com.dalnovel.colorfulpartyligths;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.colorfulpartyligths.utils.PlusDialog;
import com.dalnovel.colorfulpartyligths.utils.RateDialog;
import com.dalnovel.colorfulpartyligths.utils.RandomUtil;
import com.dalnovel.policelights.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Set to this near the end of onCreate, after the views and tabs are built.
     */
    public static android.support.v7.app.AppCompatActivity currentActivity;

    public static AppBarLayout appBarLayout;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Seventy percent of the shorter screen side, so a 1080 x 1920 screen gives 756.
     */
    public static int scaledSize;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static ImageView rateImage;
    public static ImageView settingImage;
    public static ImageView flashImage;
    public static ImageView musicImage;

    public static int mode = 1;
    /**
     * Boxed Boolean, true only when onCreate opened a camera whose parameters report a flash mode.
     */
    public static Boolean hasFlash = false;

    /**
     * Starts true; onFlash flips it and switches the torch off when it goes false.
     */
    public static boolean flashEnabled = true;
    /**
     * Set when the user picks the external player and cleared whenever a stop broadcast is sent.
     */
    public static boolean externalMusicPlaying = false;
    public static boolean soundPlaying = false;

    /**
     * torchParams and offParams are two parameter snapshots that differ only in flash mode;
     * torchOn and torchOff swap the camera between them.
     */
    public static Camera.Parameters torchParams;
    public static Camera.Parameters offParams;

    public static TextView policyView;

    SurfaceHolder previewHolder = null;
    /**
     * Opened in onCreate and released in onDestroy; it stays null if Camera.open failed or found
     * no camera.
     */
    static Camera camera = null;
    static boolean initialized = false;
    public static AudioManager audioManager;

    public static SoundPool soundPool;

    /**
     * Index 0 opens an external player, index 1 silences everything, and index n from 2 up plays
     * soundResIds[n - 2], so titles from "Police" onward must stay in the same order and count as
     * soundResIds.
     */
    CharSequence[] musicTitles = { "My Music", "Silent",
            "Police", "Emergency", "City", "Club", "Dubstep", "Kick", "Kick2",
            "Punch", "Samba"};

    int[] soundResIds = {R.raw.police1, R.raw.police2,
            R.raw.city, R.raw.club, R.raw.dubstep, R.raw.kick, R.raw.kick2,
            R.raw.punch, R.raw.samba1};
    /**
     * soundIds holds the ids returned by SoundPool.load, slot by slot with soundResIds;
     * soundLoaded turns true per slot only when loading succeeds.
     */
    int[] soundIds;
    boolean[] soundLoaded;

    String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static AdView bannerAd;

    String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static InterstitialAd interstitialAd;
    public static int unusedCount;

    /**
     * SharedPreferences file and key behind checkFirstRun.
     */
    private static final String PREFERENCE = "PREFERENCE";
    private static final String FIRST_RUN = "isFirstRun";

    /**
     * Icon i is set on tab i, so the order and count here must match the fragments added in
     * setupViewPager.
     */
    private int[] tabIcons = {
            R.drawable.ic_police, R.drawable.ic_halloween, R.drawable.ic_flashlight, R.drawable.ic_police, R.drawable.ic_disco, R.drawable.ic_strobe
    };

    /**
     * Keeps fragments and titles as parallel lists filled by addFragment. getPageTitle returns
     * null, so tabs show only the icons set by setTabIcons.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        private final List<String> titles;

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList();
            titles = new ArrayList();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Must run after tabLayout.setupWithViewPager, which creates the tabs; before that getTabAt
     * returns null.
     */
    private void setTabIcons() {
        for(int i=0;i<tabIcons.length;i++){
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new PolicePattern(), "Police");
        adapter.addFragment(new HalloweenPattern(), "Halloween");
        adapter.addFragment(new FlashlightPattern(), "Flashlight");
        adapter.addFragment(new FirefighterPattern(), "Firefighter");
        adapter.addFragment(new DiscoPattern(), "Disco");
        adapter.addFragment(new StrobePattern(), "Strobe");
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
    }

    /**
     * The message is parsed as HTML, and the dialog cannot be cancelled, so it closes only through
     * the OK button and its listener.
     */
    private void showDialog(String message, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(getString(R.string.ok), clickListener)
                .setCancelable(false)
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean queuePermissionIfDenied(List permissionsQueue, String permission) {
        boolean permissionGranted = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsQueue.add(permission);
            permissionGranted = false;
        }

        return permissionGranted;
    }

    /**
     * Needs initInterstitialAd to have created interstitialAd first; the ad listener also calls
     * this after each close to preload the next ad.
     */
    public static void requestInterstitialAd() {
        Log.i("meeeInfo", "Start Request Interstitial Ads");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Precondition: onCreate found a flash, because camera and torchParams are set only in that
     * case.
     */
    public static void torchOn() {
        camera.setParameters(torchParams);
        camera.startPreview();
    }

    public static void torchOff() {
        camera.setParameters(offParams);
        camera.startPreview();
    }

    /**
     * permissionsToRequest and deniedLabels are rebuilt on every collectMissingPermissions call.
     */
    List<String> permissionsToRequest;
    List deniedLabels;
    String[] permissionLabels;
    /**
     * permissionLabels and permissionRequested are read with the same index as this array; index 0
     * is the camera, matching MANIFEST_FLASHLIGHT_PERMISSION_INDEX.
     */
    String[] requiredPermissions = {
            android.Manifest.permission.CAMERA
    };
    /**
     * Marks which permissions the user has asked for through an action such as onFlash; it resets
     * with each new activity instance.
     */
    boolean[] permissionRequested = {
            false

    };

    public static String permissionMessage;
    public static boolean allPermissionsHandled = false;

    /**
     * Rebuilds the missing lists first, and only if something is still missing flags the given
     * index as requested and shows the rationale dialog.
     */
    public void markRequestedAndPrompt(int targetPermissionIndex) {
        collectMissingPermissions();
        if (deniedLabels.size() > 0 && permissionsToRequest.size() > 0) {
            permissionRequested[targetPermissionIndex] = true;

            showPermissionRationale();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void handleDenial(ArrayList<String> denialsFound) {
        boolean allowAnotherRequest = true;
        for (int i = 0; i < denialsFound.size(); i++) {
            allowAnotherRequest = allowAnotherRequest && shouldShowRequestPermissionRationale(denialsFound.get(i));
        }

        if (!allowAnotherRequest) {
            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            // A new task is needed because this activity finishes and the process exits right
            // after, and a failed launch is ignored so the exit still happens.
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(myAppSettings);
            } catch (Exception ex) {
            }

            exitApp();
        }
        else {
            restartActivity();
        }
    }

    public void initBannerAd() {
        bannerAd = new AdView(this);
        // SMART_BANNER fits the banner height to the screen and spans its width.
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(bannerAdUnitId);
    }

    public void requestBannerAd() {
        Log.i("meeeInfo", "Start Request Banner Ads");
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Shows a dialog listing musicTitles. Any choice except 0 first tells the stock music service
     * to stop, and choice 0 first pauses the preset sounds, so external music and presets never
     * run together.
     */
    public void music(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(musicTitles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "stop");
                    sendBroadcast(i);
                    externalMusicPlaying = false;
                }

                if (which == 0) {
                    soundPlaying = false;
                    // autoPause pauses every active stream in the pool.
                    soundPool.autoPause();
                }

                switch (which) {
                    case 0:
                        Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                        startActivity(intent);
                        externalMusicPlaying = true;
                        break;

                    case 1:
                        if (soundPlaying) {
                            soundPlaying = false;
                            soundPool.autoPause();
                        }

                        if (externalMusicPlaying) {
                            Intent i2 = new Intent("com.android.music.musicservicecommand");
                            i2.putExtra("command", "stop");
                            sendBroadcast(i2);
                            externalMusicPlaying = false;
                        }

                        break;

                    default:
                        if (soundLoaded[which - 2]) {
                            // Loops the preset without end (loop -1) at full volume and normal
                            // rate. For example, which 2 plays soundIds[0] and which 10 plays
                            // soundIds[8]. A sound that has not finished loading is skipped
                            // silently.
                            soundPool.play(soundIds[which - 2], 1, 1, 1, -1, 1);
                            soundPlaying = true;
                        }

                        break;
                }

                // Shows the interstitial when a draw from randomInt(1, 100) is at or below the
                // number in the string resource and an ad is loaded. A value of 30 lets draws 1 to
                // 30 through. Integer.valueOf throws if the resource is not a number.
                if (RandomUtil.randomInt(1, 100) <= Integer.valueOf(
                        MainActivity.this.getResources().getString(R.string.probability_interstitial_music)
                ) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        AlertDialog sound = builder.create();
        sound.setTitle("Sound");
        sound.show();
    }

    public void initInterstitialAd() {
        // The close listener requests a new ad, so one is loading again for the next show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The permission flow uses API 23 calls, so it runs only from that level up, and any
        // exception is dropped so the rest of the setup still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startPermissionFlow();
            }
            catch (Exception err) {
            }
        }

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        //banner ad
        initBannerAd();
        requestBannerAd();

        //inter ad
        initInterstitialAd();
        requestInterstitialAd();

        // The banner goes in a separate full-window layout added over the content, and gravity
        // BOTTOM pins it to the bottom edge.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.addView(bannerAd, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        scaledSize = (int) (Math.min(screenWidth, screenHeight) * 0.7);
        Log.i("Metrics", String.valueOf(screenWidth) + " x " + String.valueOf(screenHeight));


        try {
            previewHolder = ((SurfaceView) findViewById(R.id.PREVIEW)).getHolder();
            previewHolder.addCallback(this);
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is busy; either way camera ends up null and hasFlash false.
            camera = Camera.open();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (camera != null) {
            try {
                // Binds the preview surface holder now; surfaceCreated binds it again once the
                // surface exists.
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        hasFlash = isFlashAvailable();
        if (!hasFlash) {
            Toast.makeText(this, "No Flash Found", Toast.LENGTH_SHORT).show();
        }

        if (hasFlash) {
            // Each getParameters call returns a separate copy, so setting the flash mode on one
            // snapshot leaves the other unchanged.
            torchParams = camera.getParameters();
            torchParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            offParams = camera.getParameters();
            offParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // Draws 1 to 7 show the plus button and all other draws show the rate button; only the
        // chosen one is made visible.
        int randomValue = RandomUtil.randomInt(1, 100);

        if (randomValue <= 7) {
            rateImage = (ImageView) findViewById(R.id.plus);
        }
        else {
            rateImage = (ImageView) findViewById(R.id.rate);
        }

        rateImage.setVisibility(View.VISIBLE);

        settingImage = (ImageView) findViewById(R.id.setting);
        flashImage = (ImageView) findViewById(R.id.flash);
        musicImage = (ImageView) findViewById(R.id.music);

        currentActivity = this;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Comes after setupWithViewPager, which creates the tabs that setTabIcons indexes.
        setTabIcons();

        appBarLayout = (AppBarLayout) findViewById(R.id.barlayout);

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        policyView = (TextView) findViewById(R.id.policy);

        TextView tv = (TextView) findViewById(R.id.chic);
        // createFromAsset throws if the font file is missing from assets.
        Typeface tf2 = Typeface.createFromAsset(this.getAssets(), "Magnolia Script.otf");
        tv.setTypeface(tf2);

        // Keep screen on at all time
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Load preset sounds
        soundLoaded = new boolean[soundResIds.length];
        soundIds = new int[soundResIds.length];
        // A pool with at most one stream, so only one preset plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // The listener is set before the load calls so that no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                if (status == 0) {
                    Log.i("Sound", "Loaded Sound " + sampleId);
                    // This index assumes sample ids come back as 1, 2, 3 and so on, in the order
                    // of the load calls below, which matches the order of soundResIds.
                    soundLoaded[sampleId - 1] = true;
                }
            }
        });

        for (int i = 0; i < soundResIds.length; i++) {
            soundIds[i] = soundPool.load(this, soundResIds[i], 1);
        }

        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
    }

    @Override
    public void onDestroy() {
        // Frees the camera and the sound pool before the activity goes away.
        if (camera != null) {
            camera.release();
        }
        soundPool.release();

        super.onDestroy();
    }

    /**
     * From API 23 up, first flags the camera permission as requested and prompts if it is missing.
     * Turning the flash off switches the torch off at once, while turning it on only changes the
     * flag and the icon.
     */
    public void onFlash(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                markRequestedAndPrompt(MANIFEST_FLASHLIGHT_PERMISSION_INDEX);
            }
            catch (Exception err) {
            }
        }

        if (!hasFlash) {
            Toast.makeText(getApplicationContext(), "No Flash Found", Toast.LENGTH_SHORT).show();
        } else {

            if (flashEnabled) {
                flashImage.setImageResource(R.drawable.button_metal_noflash);
                flashEnabled = false;

                torchOff();

            } else {
                flashImage.setImageResource(R.drawable.button_metal_flash);
                flashEnabled = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MANIFEST_PERMISSION_REQUEST_CODE:
                Map permissionsAndResults = new HashMap();
                for (int i = 0; i < requiredPermissions.length; i++) {
                    permissionsAndResults.put(requiredPermissions[i], PackageManager.PERMISSION_GRANTED);
                }
                for (int i = 0; i < permissions.length; i++) {
                    permissionsAndResults.put(permissions[i], grantResults[i]);
                }

                boolean allGranted = true;
                ArrayList<String> missingPermissions = new ArrayList<String>();
                int i;
                int grant;
                for (i = 0; i < requiredPermissions.length; i++) {
                    if (permissionRequested[i] == true) {
                        grant = (int) permissionsAndResults.get(requiredPermissions[i]);
                        grant = grant == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        allGranted = allGranted && grant == 1;
                        if (grant == 0) {
                            missingPermissions.add(requiredPermissions[i]);
                        }
                    }
                }

                if (allGranted) {
                    restartActivity();
                }
                else {
                    handleDenial(missingPermissions);
                }

                break;
            default:
                // Other request codes go to the superclass, so a fragment's own permission results
                // still arrive.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * getFlashMode returns null when the camera has no flash.
     */
    public boolean isFlashAvailable() {
        return camera != null
                && camera.getParameters().getFlashMode() != null;
    }

    public void plus(View view) {
        PlusDialog plusDialog = new PlusDialog(this);
        plusDialog.show();
        plusDialog.setCanceledOnTouchOutside(true);
        plusDialog.getWindow().setGravity(Gravity.CENTER);
    }

    public void privacy_policy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://apps.example/policy"));
        try {
            startActivity(i);
        }
        catch (Exception ex) {}
    }

    public void rate(View view) {
        RateDialog rateDialog = new RateDialog(this);
        rateDialog.show();
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Must match the case in onRequestPermissionsResult so that the result of
     * requestMissingPermissions is handled.
     */
    static final int MANIFEST_PERMISSION_REQUEST_CODE = 11;

    /**
     * Must run before collectMissingPermissions, which reads these labels by index.
     */
    public void loadPermissionLabels() {
        this.permissionLabels = new String[] {
                getString(R.string.perm_camera)
        };
    }

    public void share(View view) {
        try {
            String sharePkgName = getPackageName(); // package name of the app
            Intent sendIntent = new Intent(Intent.ACTION_SEND); // action
            sendIntent.setType("text/plain"); // Mime type
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share)); // Subject of the content to be share
            // The shared text ends with a Play Store link built from this app's package name; if
            // no app can receive it, the failure is ignored.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share) + "https://play.google.com/store/apps/details?id=" + sharePkgName + "\n\n"); // The content that you wants to share.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.chose_share)));
        }
        catch (Exception ex) {}
    }

    public static final int MANIFEST_FLASHLIGHT_PERMISSION_INDEX = 0;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rebinds the camera preview to the new surface, but only when a flash was found, because
        // camera may be null otherwise.
        if (hasFlash) {
            previewHolder = holder;

            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (hasFlash) {
            // Stops the preview so the camera is not drawing to a surface that is gone.
            camera.stopPreview();
            previewHolder = null;
        }
    }

    /**
     * Labels are loaded before collecting because collectMissingPermissions reads them. On first
     * launch no permission is flagged yet, so allGranted is true, but isFirstRun forces the dialog
     * when the camera is missing. On later launches the dialog waits until an action such as
     * onFlash flags the permission.
     */
    public void startPermissionFlow() {
        loadPermissionLabels();
        boolean isFirstRun = checkFirstRun();
        boolean allGranted = collectMissingPermissions();

        if (deniedLabels.size() > 0 && permissionsToRequest.size() > 0 && (!allGranted || isFirstRun)) {
            showPermissionRationale();
        }
    }

    /**
     * allGranted turns false only for a permission that is both missing and flagged as requested.
     * With the single camera entry, the message becomes the would_like_to text, then the camera
     * label, then a period.
     */
    public boolean collectMissingPermissions() {
        List missing = new ArrayList();
        deniedLabels = new ArrayList();
        permissionsToRequest = new ArrayList();
        boolean allGranted = true;
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (!queuePermissionIfDenied(permissionsToRequest, requiredPermissions[i])) {
                deniedLabels.add(permissionLabels[i]);
                if (permissionRequested[i] == true) {
                    allGranted = false;
                }

                missing.add(permissionLabels[i]);
                permissionMessage += permissionLabels[i];
            }
        }

        // This assignment starts the message over, so the only text kept is what the loop below
        // builds.
        permissionMessage = getString(R.string.would_like_to);
        for (int i = 0; i < missing.size(); i++) {
            if (i > 0 && i == missing.size() - 1) {
                permissionMessage += getString(R.string.and);
            }

            permissionMessage += missing.get(i);
            if (i > 0 && i < missing.size() - 2) {
                permissionMessage += ", ";
            }
        }
        permissionMessage += ".";

        if (allGranted) {
            // Only ever set to true; nothing shown here sets it back.
            allPermissionsHandled = true;
        }

        return allGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void showPermissionRationale() {
        showDialog(permissionMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestMissingPermissions();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestMissingPermissions() {
        // Checks the lists again, so a dialog confirmed after the permission was granted requests
        // nothing.
        if (permissionsToRequest.size() > 0 && deniedLabels.size() > 0) {
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), MANIFEST_PERMISSION_REQUEST_CODE);
        }
    }

    public boolean checkFirstRun() {
        // Defaults to true when the key is missing and then saves false, so it returns true only
        // on the first call after install; apply writes the change in the background.
        boolean isFirstRun = getSharedPreferences(PREFERENCE, MODE_PRIVATE).getBoolean(FIRST_RUN, true);
        if (isFirstRun) {
            getSharedPreferences(PREFERENCE, MODE_PRIVATE)
                    .edit()
                    .putBoolean(FIRST_RUN, false)
                    .apply();
        }

        return isFirstRun;
    }

    /**
     * Starts a fresh instance in a new task, finishes this one, then ends the process, so the
     * static fields start from their initial values in the next instance.
     */
    public void restartActivity() {
        Intent mStartActivity = new Intent(this, MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(mStartActivity);
        }
        catch (Exception ex) {
        }

        if (this instanceof Activity) {
            finish();
        }

        try {
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes the activity and then ends the process; any exception from exit is ignored.
     */
    public void exitApp() {
        if (this instanceof Activity) {
            finish();
        }

        try {
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
        }
    }
}
