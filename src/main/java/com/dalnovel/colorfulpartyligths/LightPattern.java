/*
 * Base fragment for one light mode. It cycles a full-screen view through a color sequence, can
 * switch the camera torch in step with it, and wires the play, speed and brightness controls.
 * Subclasses fill colors, delayFactors, resetFlags and delayScale in setup(), which
 * onActivityCreated calls before it starts the worker thread. The worker sleeps between steps on
 * its own thread and hands each color to the UI thread to paint. All instances share targetView,
 * worker and MainActivity's static initialized and mode flags, so the fragment that becomes the
 * visible tab sets the mode and stops any other fragment's loop.
 */
package com.dalnovel.colorfulpartyligths;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalnovel.colorfulpartyligths.utils.RandomUtil;
import com.dalnovel.policelights.R;

public class LightPattern extends Fragment {
    /**
     * Tracks whether setUserVisibleHint last reported this fragment as visible.
     */
    boolean visible = false;
    /**
     * Position in the three-step tap cycle of setupToggle; it goes back to 1 whenever the fragment
     * becomes visible.
     */
    int clickState = 1;
    /**
     * Static, so every pattern fragment shares one color surface; setupToggle points it at the
     * current fragment's my_view, and the worker paints whichever view it holds.
     */
    protected static View targetView = null;
    /**
     * Only the thread held here keeps looping, so assigning a new worker makes any older one exit
     * at its next loop check; volatile lets that check see the newest thread.
     */
    static volatile Thread worker;
    String modeName;

    /**
     * Identifies this pattern, and the worker runs only while MainActivity.mode equals it;
     * subclasses replace the default in their constructors.
     */
    int modeId = 1;
    boolean sliderVisible = false;
    ImageView imageView;
    SeekBar seekBar;
    AnimationDrawable animDrawable = null;
    Animation animation = null;
    /**
     * Previous color painted, used as the start of the fade; -1 means no color yet, so the first
     * change is set at once.
     */
    int lastColor = -1;
    /**
     * Milliseconds per unit of delay factor; the speed slider rewrites it while the worker runs,
     * so a change applies from the next step.
     */
    protected int delayScale;
    /**
     * colors, delayFactors and resetFlags are parallel arrays read with the same index, so they
     * must have the same length; a resetFlags entry of 1 turns the torch on for that step, and any
     * other value turns it off.
     */
    protected int[] colors;
    protected double[] delayFactors;
    protected int[] resetFlags;

    FloatingActionButton playButton;
    FloatingActionButton speedButton;
    FloatingActionButton brightnessButton;

    /**
     * Called from the worker thread, so the view change is posted to the UI thread; the worker
     * does not wait for it and then sleeps for the same duration, so a fade lasts about one step.
     */
    private void animateColor(final int color, final int duration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ObjectAnimator needs API 11 or later; without it, or without a previous color,
                // the color is set at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastColor != -1) {
                        ObjectAnimator.ofObject(targetView, "backgroundColor", new ArgbEvaluator(), lastColor, color)
                                .setDuration(duration)
                                .start(); // fade

                } else {
                    targetView.setBackgroundColor(color);
                }
                // Updated on the UI thread, after the animator has taken the old value as its
                // start.
                lastColor = color;
            }
        });
    }

    /**
     * The worker loops until initialized is cleared, the shown mode is no longer modeId, colors is
     * empty or a newer worker starts. Colors is empty from the constructor until setup() fills it.
     * Each step sleeps delayFactors[i] * delayScale ms, for example 1 * 200 = 200 ms.
     */
    public void startFlashing() {
        // Set before the thread starts so that its first loop check passes.
        MainActivity.initialized = true;
        worker = new Thread(new Runnable() {
            // The step index lives in the Runnable, so each new worker starts the sequence again
            // at the first color.
            int index = 0;
            @Override
            public void run() {
                while(worker == Thread.currentThread() && MainActivity.initialized && MainActivity.mode == modeId && colors.length > 0) {
                    // Wraps the index, so a two-color sequence runs 0, 1, 0, 1 and so on.
                    if (index >= colors.length) index = 0;
                    if(MainActivity.hasFlash && MainActivity.flashEnabled) {
                        if (resetFlags[index] == 1) {
                            // unusedCount is zeroed at each torch-on step and counted up at every
                            // flash step, so it holds the number of steps since the last torch-on,
                            // counting the current one.
                            MainActivity.unusedCount = 0;
                            MainActivity.torchOn();
                        } else MainActivity.torchOff();
                        MainActivity.unusedCount++;
                    }
                    // flash blocks this thread for the length of the step, which is what paces the
                    // loop; the cast drops fractional milliseconds.
                    flash(colors[index], (int) (delayFactors[index] * delayScale));
                    index++;
                }
                // Leaves the torch off when flashing stops; after a tab switch the new worker has it.
                if (MainActivity.hasFlash && !MainActivity.initialized) {
                    MainActivity.torchOff();
                }
            }
        });
        worker.start();
    }
    public void stopFlashing() {
        // Only clears the shared flag, so a worker sees it at its next loop check after its
        // current sleep; because the flag is shared, this stops whichever fragment's worker is
        // running.
        MainActivity.initialized = false;
    }
    public void setupToggle() {
        // Needs getView() to be non-null; the idle glow is painted before any flashing starts.
        targetView = getView().findViewById(R.id.my_view);
        RandomUtil.setGlow(targetView, MainActivity.scaledSize);
        // Each tap cycles: hide controls, hide image, show everything again.
        View.OnClickListener toggler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap hides the speed slider first.
                seekBar.setVisibility(View.INVISIBLE);
                sliderVisible = false;
                // The hiding steps run only while flashing; when stopped, a tap in state 1 or 2
                // just hides the slider and the state stays put.
                if(clickState == 1 && MainActivity.initialized) {
                    clickState = 2;
                    RandomUtil.hideControls(playButton, speedButton, brightnessButton, seekBar);
                } else if (clickState == 2 && MainActivity.initialized) {
                    clickState = 3;
                    RandomUtil.hideView(imageView);
                } else if (clickState == 3) {
                    clickState = 1;
                    RandomUtil.showControls(playButton, speedButton, brightnessButton, imageView);
                }
            }
        };
        targetView.setOnClickListener(toggler);
    }
    /**
     * Maps the slider curve to a delay scale: 0 gives 1000 ms, 1 gives 500 ms, and 100 gives 1000
     * / 101, cut to 9 ms.
     */
    public int toDelay(double exponential) {
        return (int)(1000 / (1 + exponential));
    }
    public LightPattern() {
        super();
        Log.d("orden", "Constructor");
        colors = new int[]{};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("orden", "onCreateView");

        return inflater.inflate(R.layout.fragment_mode, container, false);
    }

    /**
     * Hook for subclasses to fill the sequence arrays, delayScale, modeName and imageView; it runs
     * after the view exists, so it may call getView().
     */
    public void setup() {}
    /**
     * Changes only this activity's window brightness, as a fraction of full brightness from 0 to
     * 1.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        attr.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(attr);
    }
    /**
     * Runs on the worker thread; an interrupt ends the sleep early, and the loop goes on to the
     * next step.
     */
    public void flash(int color, int time) {
        animateColor(color, time);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("orden", "onCreate");
    }
    public void setDelayScale(int scale) {
        delayScale = scale;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("orden", "onActivityCreated");
        // setup() must come first, because the worker needs the filled arrays and the toggle and
        // play handlers use imageView.
        setup();
        // Only the fragment whose mode is current starts flashing here; others created now wait
        // until setUserVisibleHint makes them current.
        if(MainActivity.mode == this.modeId) {
            setupToggle();
            startFlashing();
        }
        seekBar = (SeekBar) getView().findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            double exponential;
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                int i = progress + 1;
                // Progress p gives i = p + 1 and a value of log10(i) * i² / 200: p 0 gives 0 and a
                // delay scale of 1000 ms, p 9 gives 0.5 and 666 ms, and p 99 gives 100 and 9 ms.
                exponential = Math.log10(i) * (i*i / 200.0);
                setDelayScale(toDelay(exponential));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the last computed value again when the drag ends.
                setDelayScale(toDelay(exponential));
            }
        });
        playButton = (FloatingActionButton)getView().findViewById(R.id.fab1);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared initialized flag decides whether this tap starts or stops the show.
                if(!MainActivity.initialized) {
                    // Outside music that was playing but is now silent is resumed with a
                    // toggle-pause broadcast to the music service; otherwise the app's own sound
                    // is resumed.
                    if (MainActivity.externalMusicPlaying && !MainActivity.audioManager.isMusicActive()) {
                        final String CMDNAME = "command";
                        final String CMDTOGGLEPAUSE = "togglepause";
                        final String SERVICECMD = "com.android.music.musicservicecommand";
                        Intent i = new Intent(SERVICECMD);
                        i.putExtra(CMDNAME, CMDTOGGLEPAUSE);
                        getActivity().sendBroadcast(i);
                    } else if (MainActivity.soundPlaying) {
                        MainActivity.soundPool.autoResume();
                    }
                    startFlashing();
                    if(animation != null) animation.start();
                    if(animDrawable != null) animDrawable.start();
                    MainActivity.policyView.setVisibility(View.INVISIBLE);
                } else {
                    if (MainActivity.externalMusicPlaying) {
                        final String CMDNAME = "command";
                        final String CMDPAUSE = "pause";
                        final String SERVICECMD = "com.android.music.musicservicecommand";
                        Intent i = new Intent(SERVICECMD);
                        i.putExtra(CMDNAME, CMDPAUSE);
                        getActivity().sendBroadcast(i);
                    }
                    if (MainActivity.soundPlaying) {
                        MainActivity.soundPool.autoPause();
                    }
                    // randomInt is inclusive, so a resource value of 30 shows a loaded
                    // interstitial on about 30 of every 100 stops; the string must parse as an
                    // integer, or valueOf throws.
                    if (RandomUtil.randomInt(1,100) <= Integer.valueOf(getResources().getString(R.string.probability_interstitial_stop))) {
                        if (MainActivity.interstitialAd.isLoaded()) {
                            MainActivity.interstitialAd.show();
                        }
                    }
                    if(animation != null) animation.cancel();
                    if(animDrawable != null) animDrawable.stop();
                    stopFlashing();
                    // Puts back the idle background once flashing is told to stop.
                    RandomUtil.setGlow(targetView, MainActivity.scaledSize);
                    MainActivity.policyView.setVisibility(View.VISIBLE);
                }
            }
        });
        speedButton = (FloatingActionButton)getView().findViewById(R.id.fab2);
        speedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sliderVisible mirrors the slider's visibility and is also cleared by any tap on
                // targetView.
                if(!sliderVisible) {
                    seekBar.setVisibility(View.VISIBLE);
                    sliderVisible = true;
                } else {
                    seekBar.setVisibility(View.INVISIBLE);
                    sliderVisible = false;
                }
            }
        });
        brightnessButton = (FloatingActionButton)getView().findViewById(R.id.fab3);
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            final CharSequence[] items = {"100%", "70%", "30%", "0%"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, 0 to 3, in the order of items.
                    switch(which) {
                        case 0:
                            setBrightness(1.0f);
                            break;
                        case 1:
                            setBrightness(0.7f);
                            break;
                        case 2:
                            setBrightness(0.3f);
                            break;
                        case 3:
                            setBrightness(0.1f);
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("orden", "setUserVisibleHint");
        if (isVisibleToUser) {
            // Making this the current mode makes any other pattern's worker exit, since each loop
            // needs MainActivity.mode to equal its own modeId.
            MainActivity.mode = this.modeId;
            // The same inclusive percentage check as the stop button, using the probability for
            // moving between tabs.
            if (RandomUtil.randomInt(1,100) <= Integer.valueOf(MainActivity.currentActivity.getString(R.string.probability_interstitial_move))) {
                if (MainActivity.interstitialAd.isLoaded())
                    MainActivity.interstitialAd.show();
            }
            visible = true;
            clickState = 1;
            // Views are touched only when getView() is non-null.
            if (getView() != null) {
                // If the lights are already on, switching tabs restarts flashing with this
                // fragment's sequence, and the new worker replaces the old one.
                if(MainActivity.initialized) {
                    startFlashing();
                    if (animation != null) animation.start();
                    if (animDrawable != null) animDrawable.start();
                } else {
                    if(animation != null) animation.cancel();
                    if(animDrawable != null) animDrawable.stop();
                }
                Toast.makeText(getActivity().getApplicationContext(), modeName, Toast.LENGTH_SHORT).show();
                RandomUtil.showControls(playButton, speedButton, brightnessButton, imageView);
                // Points the shared targetView at this fragment's view again.
                setupToggle();
            }
        } else {
            visible = false;
            // Leaving the tab repaints the idle glow on the shared view.
            if (targetView != null)
                RandomUtil.setGlow(targetView, MainActivity.scaledSize);
        }
    }
    @Override
    public void onDestroy() {
        // Clears the shared flag, which stops any running worker, not only this fragment's.
        stopFlashing();
        super.onDestroy();
    }
}
