/*
 * Plays one video file named by the launching intent in a full-screen VideoView, and lets the user
 * step through every video the media store query returns. onCreate looks up the views, opens a
 * media store cursor to find the file's list position, and clicks the center play button for the
 * user. Play, forward and rewind start the updateSeekBarTime loop, which shows the position and
 * stores it as the file's resume point. Touches pass through a GestureDetector: horizontal drags
 * seek, vertical drags change window brightness on the left half and music volume on the right,
 * and taps toggle the controls and full screen. A lock disables gestures, and a popup button hands
 * the path and position to FloatingViewService and finishes.
 */
package com.zalvavo.xxvideoplayer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.util.ActivityHolder;
import com.zalvavo.xxvideoplayer.util.FileUtils;
import com.zalvavo.xxvideoplayer.util.ResumePositionStore;
import com.zalvavo.xxvideoplayer.media.MediaFile;
import com.zalvavo.xxvideoplayer.services.FloatingViewService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class VideoViewActivity extends Activity {

    /**
     * Static, so its value survives across instances of the activity; the first play, forward or
     * rewind click that sets the seek bar maximum turns it from 0 to 1, and nothing in this class
     * sets it back to 0.
     */
    public static int oneTimeOnly = 0;
    /**
     * Mirrors the window's full-screen state: 1 after FLAG_FULLSCREEN is added, 0 after a tap
     * clears it. It is static like oneTimeOnly.
     */
    static int fullScreenFlag = 0;
    public GoogleApiClient client;
    public int durationColumnIndex;
    public ContentResolver cResolver;
    public Window window;
    public SeekBar seekbar_vplay;
    public VideoView videoview;
    /**
     * current is the list position of the playing file among the videocursor rows, and count is
     * the number of rows; forward, rewind and completion move current within 0..count-1.
     */
    public int current;
    public int count;
    public TextView leftTimeText, current_position;
    public int video_column_index;
    public String durations, filename, videoDisplayName;
    public Cursor videocursor;
    /**
     * Read only by onHorizontalScroll, which seeks only while this is true.
     */
    public boolean gestureSeekEnabled = true;
    public Handler durationHandler = new Handler();
    public SeekBar brightbar, volumebar;
    /**
     * rel_bar and music_controls are both looked up from R.id.music_controls, so they are the same
     * view and showing one shows the other.
     */
    public View music_controls, rel_bar, video_header_controls;

    private AudioManager audioManager;
    private int maxVolume;
    public int brightness;

    /**
     * Stays -1 until the first onPause; onResume seeks only when it is above 0.
     */
    int pausedPosition = -1;

    public TextView scroll_position;

    GestureDetector gestureDetector;

    Handler handler;
    MediaPlayer mediaPlayer;

    /**
     * Both are in milliseconds; finalTime becomes the seek bar maximum after a cast to int.
     */
    public double finalTime = 0;
    public double timeElapsed = 0;
    public ImageView pause_btn, play_btn, forward_btn;
    ImageView rewindButton;
    public ImageButton playbutton;
    ImageButton landscapeButton, portraitButton;
    SeekBar leftPressBar, rightPressBar;
    ImageView lockButton, lockedButton;
    LinearLayout lockLayout;
    ImageView cropButton, backSizeButton, hundredScreenButton;
    TextView screenSizeText;
    public TextView video_title;
    TextView volumeText, brightnessText;
    public ImageView open_pop_up_video;
    /**
     * Hides both control bars and puts the window in full screen. It is posted with a delay after
     * taps, play clicks and setup. Removing its own callbacks at the end also drops any other
     * pending post of it, so one run ends every scheduled hide.
     */
    public Runnable hideScreenControllsRunnable = new Runnable() {
        @Override
        public void run() {
            if(music_controls.getVisibility() == View.VISIBLE) {
                music_controls.setVisibility(View.GONE);
            }

            if(video_header_controls.getVisibility() == View.VISIBLE) {
                video_header_controls.setVisibility(View.GONE);
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreenFlag = 1;
            music_controls.removeCallbacks(hideScreenControllsRunnable);
        }
    };

    /**
     * Polls once a second until a full second has passed since the last horizontal seek, then
     * unmutes music, hides the scroll time and, if the video is playing, the controls. Example: a
     * seek at t=0 schedules a run at t=1000, which finds 1000 >= 0 + 1000 and stops; a further
     * seek at t=500 cancels that run and reschedules for t=1500.
     */
    private Runnable stopScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(System.currentTimeMillis() >= lastHorizontalScrollTime + 1000) {
                Log.e("Scroll", "Stopped");
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                scroll_position.setVisibility(View.GONE);
                if(videoview.isPlaying()){
                    music_controls.setVisibility(View.GONE);
                }
                videoview.removeCallbacks(stopScrollRunnable);
                return;
            }

            videoview.postDelayed(stopScrollRunnable, 1000);
        }
    };

    // Refreshes the seek bar and elapsed time, stores the resume position and reschedules itself.
    public Runnable updateSeekBarTime = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            // Removing pending copies first matters because play, forward and rewind clicks post
            // this runnable again; any stacked posts collapse into a single loop on the next run.
            durationHandler.removeCallbacks(updateSeekBarTime);
            timeElapsed = videoview.getCurrentPosition();
            // The position is stored only once it is above 0, so a video that has just loaded does
            // not overwrite its saved resume point with 0.
            if (videoview.getCurrentPosition() > 0) {
                seekbar_vplay.setMax(videoview.getDuration());
                seekbar_vplay.setProgress(videoview.getCurrentPosition());
                mediaFile.setResumePosition(videoview.getCurrentPosition());
                mediaFile.setPath(filename);
                ResumePositionStore.setResumePositionByPath(VideoViewActivity.this, mediaFile);
            }

            // Splits milliseconds into hours, minutes and seconds: 3725000 ms gives 1 hour, 2
            // minutes and 5 seconds, shown as "01:02:05", while a time under an hour drops the
            // hours field.
            int minutes = (int) (timeElapsed % (1000 * 60 * 60) / (1000 * 60));
            int seconds = (int) (timeElapsed % (1000 * 60 * 60) % (1000 * 60) / 1000);
            String time;
            if ((int) (timeElapsed / (1000 * 60 * 60)) > 0) {
                time = String.format("%02d:%02d:%02d", (int) (timeElapsed / (1000 * 60 * 60)),
                        minutes,
                        seconds);
            } else {
                time = String.format("%02d:%02d",
                        minutes,
                        seconds);
            }
            current_position.setText(time);
            scroll_position.setText(time);
            // Reschedules itself every 100 ms until removeCallbacks is called; the popup button,
            // completion and onDestroy stop it.
            durationHandler.postDelayed(this, 100);
        }
    };

    boolean mediaStarted = false;
    /**
     * Set by onPause, so that onResume restarts playback only when the video had been playing.
     */
    boolean wasPlayingBeforePause = false;
    /**
     * Times of the last accepted horizontal and vertical drags, in ms. onCreate sets both before
     * any gesture can arrive, and they must hold values because onScroll unboxes them to add 1000.
     */
    Long lastHorizontalScrollTime = null;
    Long lastVerticalScrollTime = null;

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        // Tests the FLAG_FULLSCREEN bit of the current window attributes, not fullScreenFlag.
        public boolean isFullScreen(){
            return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Deltas are measured from the gesture's first event e1, not from the previous event,
            // so once a drag passes a threshold every later event of the same drag counts again. A
            // drag to the right gives a negative deltaX, which becomes scrollToRight = true.
            float deltaX = e1.getRawX() - e2.getRawX();
            float deltaY = e1.getRawY() - e2.getRawY();
            Long now = System.currentTimeMillis();
            updateMaxVolume();

            // The larger axis decides the gesture, and each axis is ignored for one second after
            // the other was last used, so a diagonal drag does not seek and change volume
            // together. Example: after a vertical drag at t=0, a horizontal move at t=800 is
            // dropped and one at t=1000 is accepted.
            if(Math.abs(deltaX) > Math.abs(deltaY)){
                if(Math.abs(deltaX) > 20 && now >= lastVerticalScrollTime + 1000) {
                    lastHorizontalScrollTime = now;
                    onHorizontalScroll(deltaX < 0);
                }
            } else {
                // The vertical threshold is 60 px, against 20 px for horizontal drags. The
                // distance is divided by the screen height, so an upward drag of 300 px on a 1500
                // px tall screen passes 0.2, and a downward drag passes a negative fraction.
                if(Math.abs(deltaY) > 60 && now >= lastHorizontalScrollTime + 1000){
                    // The left half of the screen controls brightness (id 1) and the right half
                    // controls volume (id 2); a touch exactly on the midline matches neither
                    // branch.
                    if(e1.getX() < getDeviceWidth(context)*0.5){
                        lastVerticalScrollTime = now;
                        onVerticalScroll(deltaY/getDeviceHeight(context), 1);
                    } else if(e1.getX() > getDeviceWidth(context)*0.5){
                        lastVerticalScrollTime = now;
                        onVerticalScroll(deltaY/getDeviceHeight(context), 2);
                    }
                }
            }
            // Every scroll is reported as consumed, including those under the thresholds.
            return true;
        }

        @Override
        @SuppressLint("NewApi")
        @TargetApi(11)
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap hides the controls and enters full screen only while the video plays;
            // it never leaves full screen.
            if(videoview.isPlaying()){
                music_controls.setVisibility(View.GONE);
                video_header_controls.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullScreenFlag = 1;
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Any pending auto-hide is cancelled first, so the 5 second timer below starts fresh
            // from this tap. While locked, a tap does nothing else.
            music_controls.removeCallbacks(hideScreenControllsRunnable);
            if(!locked) {
                // The two bars are toggled separately, so if one was shown and the other hidden,
                // they swap instead of falling back into step.
                if (music_controls.getVisibility() == View.GONE) {
                    music_controls.setVisibility(View.VISIBLE);
                } else {
                    music_controls.setVisibility(View.GONE);
                }

                if (video_header_controls.getVisibility() == View.GONE) {
                    video_header_controls.setVisibility(View.VISIBLE);
                } else {
                    video_header_controls.setVisibility(View.GONE);
                }
                music_controls.postDelayed(hideScreenControllsRunnable, 5000);
                // Full screen is switched to the opposite of its current state, not tied to
                // whether the bars end up shown.
                if (isFullScreen()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    fullScreenFlag = 0;
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fullScreenFlag = 1;

                }
            }
            return super.onSingleTapConfirmed(e);
        }


    };


    Context context;
    private Activity activity;

    private float originalBrightness = -1f;
    private int originalVolume = -1;
    private boolean overlayShown = false;
    public boolean played = false;

    public MediaFile mediaFile;
    int seekPosition;
    Bundle extras;
    boolean locked = false;
    List<String> audioTrackNames;
    List<Integer> audioTrackIndexes;
    int selectedAudioTrack;
    int startPosition;
    String positionText;

    private InterstitialAd interstitialAd;

    /**
     * Reads the intent extras and looks up the views. It needs setContentView done and mediaFile
     * created first, which onCreate does, and the launching intent must carry extras, since
     * getExtras is used directly.
     */
    private void initViews(){
        video_header_controls = findViewById(R.id.video_header);
        video_title = (TextView)findViewById(R.id.video_title);
        open_pop_up_video = (ImageView) findViewById(R.id.open_pop_up_video);

        context = this;
        activity = this;
        extras = getIntent().getExtras();
        filename = extras.getString("videofilename");
        mediaFile.setPath(filename);
        videoDisplayName = extras.getString("VideoDisplayName");
        positionText = extras.getString("pos2");
        durations = extras.getString("durations");
        startPosition = extras.getInt("pos");
        scroll_position = (TextView) findViewById(R.id.scroll_position);
        current_position = (TextView) findViewById(R.id.current_position);
        leftTimeText = (TextView) findViewById(R.id.left_time);
        leftTimeText.setText(durations);
        videoview = (VideoView) findViewById(R.id.videoView);
        playbutton = (ImageButton) findViewById(R.id.play_button);
        leftPressBar = (SeekBar)findViewById(R.id.left_press);
        rightPressBar = (SeekBar)findViewById(R.id.right_press);
        portraitButton = (ImageButton) findViewById(R.id.switch_to_portrait);
        landscapeButton = (ImageButton) findViewById(R.id.switch_to_landscape);
        volumeText = (TextView) findViewById(R.id.textvolume);
        brightnessText = (TextView) findViewById(R.id.textbrightness);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        play_btn = (ImageView) findViewById(R.id.play_btn);
        // Starts with the pause icon showing and the play icon INVISIBLE, to match the automatic
        // play click made in onCreate.
        play_btn.setVisibility(View.INVISIBLE);
        pause_btn.setVisibility(View.VISIBLE);
        rel_bar = findViewById(R.id.music_controls);
        rel_bar.setVisibility(View.GONE);

        forward_btn = (ImageView) findViewById(R.id.forward_btn);
        rewindButton = (ImageView) findViewById(R.id.rewind_btn);
        seekbar_vplay = (SeekBar) findViewById(R.id.video_seekbar);
        lockButton = (ImageView) findViewById(R.id.lock);
        lockedButton = (ImageView) findViewById(R.id.locked);
        lockLayout = (LinearLayout) findViewById(R.id.laylock);

        music_controls = findViewById(R.id.music_controls);

        // Setting the path opens the file; onPrepared later builds the audio track list for it.
        videoview.setVideoPath(filename);
        mediaFile.setDuration(videoview.getDuration());
        video_title.setText(videoDisplayName);
        brightbar = (SeekBar) findViewById(R.id.brightness_seekbar);
        volumebar = (SeekBar) findViewById(R.id.volume_seekbar);
        cResolver = getContentResolver();
        brightbar.setVisibility(View.GONE);
        volumebar.setVisibility(View.GONE);
        volumeText.setVisibility(View.GONE);
        brightnessText.setVisibility(View.GONE);
        landscapeButton.setVisibility(View.VISIBLE);
        portraitButton.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        seekbar_vplay.setVisibility(View.GONE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        cropButton = (ImageView) findViewById(R.id.size_screen);
        backSizeButton = (ImageView) findViewById(R.id.size_screenback);
        screenSizeText = (TextView) findViewById(R.id.screen_sizes);
        cropButton.setVisibility(View.VISIBLE);
        screenSizeText.setVisibility(View.GONE);
        backSizeButton.setVisibility(View.GONE);
        hundredScreenButton = (ImageView) findViewById(R.id.hundred_screensize);
        hundredScreenButton.setVisibility(View.GONE);
    }


    /**
     * percent is an offset from the brightness captured when the gesture began, not from the last
     * value, because originalBrightness is kept until onTouchEvent resets it to -1 on
     * ACTION_CANCEL. A window value of 0.01 or less, including the negative value that means no
     * override, is raised to 0.01 as the baseline. Example: a baseline of 0.3 and a percent of 0.4
     * give 0.7, shown as 70 on brightbar.
     */
    private void adjustBrightness(float percent){
        if(originalBrightness == -1f){
            originalBrightness = activity.getWindow().getAttributes().screenBrightness;
            if(originalBrightness <= 0.01f){
                originalBrightness = 0.01f;
            }
        }
        brightbar.setVisibility(View.VISIBLE);
        brightnessText.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = originalBrightness + percent;
        // Clamped to the range 0.01..1, so the window is never set fully dark.
        if(layoutParams.screenBrightness >=  1f){
            layoutParams.screenBrightness =  1f;
        } else if(layoutParams.screenBrightness <= 0.01f){
            layoutParams.screenBrightness = 0.01f;
        }

        activity.getWindow().setAttributes(layoutParams);
        float valueBrightness = layoutParams.screenBrightness * 100;

        brightbar.setProgress((int) (valueBrightness));
        brightnessText.setText(String.valueOf((int) (valueBrightness)));
    }

    /**
     * Uses the same baseline scheme as adjustBrightness, with percent scaled by maxVolume and cut
     * to whole volume steps. It only moves volumebar; that bar's change listener is what calls
     * setStreamVolume. Example: maxVolume 15, baseline 5 and percent 0.4 give 5 + 6 = 11.
     */
    private void adjustVolume(float percent){
        volumebar.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        if(originalVolume == -1){
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(originalVolume < 0.01f){
                originalVolume = 0;
            }
        }
        // maxVolume must already be set by updateMaxVolume, which onScroll calls before each
        // adjustment; the clamp below keeps the result within 0..maxVolume.
        int targetVolume = originalVolume + (int)(percent * maxVolume);
        if(targetVolume > maxVolume){
            targetVolume =  maxVolume;
        } else if(targetVolume < 0.01f){
            targetVolume = 0;
        }


        volumebar.setProgress(targetVolume);
    }


    /**
     * Full display height in pixels from the default display metrics; onScroll uses it to turn
     * vertical drags into fractions of the screen.
     */
    public static int getDeviceHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Display width in pixels; onScroll compares the touch x against half of it to choose
     * brightness or volume.
     */
    public static int getDeviceWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Takes a View so it can serve as a click handler. It shows a loaded interstitial, whose
     * dismissal finishes the activity, and otherwise falls back to onBackPressed, which stops
     * playback before finishing.
     */
    public void backArrowListener(View view) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }else{
            onBackPressed();
        }
    }

    /**
     * Needs API 16 or above and at least one audio track recorded by onPrepared; otherwise it only
     * shows a toast.
     */
    public void enlistAudioTracks(View v){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || audioTrackNames == null || audioTrackNames.size() <= 0){
            Toast.makeText(this, "No Audio track found", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.xx_audiotracks_dialog_player);
        // Calls the activity's own onPause to store the position and pause playback; the dismiss
        // listener below calls onResume, which seeks back and restarts playback only if it had
        // been playing.
        onPause();
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Radio buttons are added in the same order as audioTrackIndexes, so child index i in the
        // group maps to audioTrackIndexes.get(i), a track number from getTrackInfo.
        for(int i=0; i<audioTrackNames.size(); i++){
            RadioButton rb = new RadioButton(this);
            rb.setText(audioTrackNames.get(i));
            rb.setTextColor(getResources().getColor(R.color.black));
            if(audioTrackIndexes.get(i) == selectedAudioTrack) {
                // The current track is checked here before the change listener is attached, so
                // this does not trigger a track switch.
                rb.setChecked(true);
                rb.setButtonDrawable(R.drawable.xxplay_ic_radio_button_checked);
            } else {
                rb.setButtonDrawable(R.drawable.xxplay_ic_radio_button_unchecked);
            }
            rg.addView(rb);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) rg.findViewById(checkedId);
                int index = rg.indexOfChild(radioButton);
                // Looks up the track number by the button's child index, then switches the player
                // stored by onPrepared to that track; every choice dismisses the dialog and so
                // resumes playback.
                selectedAudioTrack = audioTrackIndexes.get(index);
                radioButton.setButtonDrawable(R.drawable.xxplay_ic_radio_button_checked);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mediaPlayer.selectTrack(selectedAudioTrack);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        dialog.show();
    }

    /**
     * Loads the video at the given list position from videocursor: reads its path, display name
     * and duration, formats the duration, points the VideoView at the new file and loads the
     * file's stored resume position into mediaFile. It does not start playback; the forward and
     * rewind handlers do that after it returns.
     */
    public void get_video(int position) {

        try {
            video_column_index = videocursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The cursor stays open from init_phone_video_grid until the activity is destroyed.
        videocursor.moveToPosition(position);

        // video_column_index is reused for several columns in this method; only the DATA index
        // read just above is used to fetch the path.
        filename = videocursor.getString(video_column_index);
        mediaFile.setPath(filename);

        videoDisplayName = videocursor
                .getString(videocursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
        video_column_index = videocursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
        videocursor.moveToPosition(position);

        durationColumnIndex = videocursor
                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);

        durations = videocursor.getString(durationColumnIndex);

        // The same duration column is read as text, int and double; finalTime keeps the double, so
        // callers can set the seek bar maximum from it.
        int duration_ms = videocursor.getInt(durationColumnIndex);
        finalTime = videocursor.getDouble(durationColumnIndex);

        // For example, 125000 ms formats as "02:05".
        int minutes = duration_ms % (1000 * 60 * 60) / (1000 * 60);
        int seconds = duration_ms % (1000 * 60 * 60) % (1000 * 60) / 1000;

        if(duration_ms / (1000 * 60 * 60)>0){
            durations =  String.format("%02d:%02d:%02d", duration_ms / (1000 * 60 * 60),
                    minutes,
                    seconds);
        }else{
            durations = String.format("%02d:%02d",
                    minutes,
                    seconds);
        }

        video_column_index = videocursor
                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);

        // Both bars are disabled for the new video; in this class only the unlock handler on
        // lockButton enables them again.
        volumebar.setEnabled(false);
        brightbar.setEnabled(false);

        gestureSeekEnabled = true;
        videoview.stopPlayback();
        videoview.setVideoPath(filename);
        mediaFile.setResumePosition(ResumePositionStore.getResumePositionByPath(VideoViewActivity.this, filename));
        // The display name is shown without its extension; a name with no '.' is shown whole.
        video_title.setText(FileUtils.getFileNameWithoutExtension(videoDisplayName));
        videoview.seekTo(100);
        current_position.setText("00:00");
        leftTimeText.setText(durations);
        current_position.setText(durations);
        scroll_position.setText(durations);
        // Clearing played lets the next start seek once to the resume position that was just
        // loaded.
        played = false;
    }

    /**
     * Queries every external video with no filter and no sort order, so list positions follow the
     * provider's default order, then walks the rows until the DATA path equals filename. If no row
     * matches, current keeps its previous value, which is 0 on first use, and count still holds
     * the total.
     */
    public void init_phone_video_grid() {

        String[] projection = {
                MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        // Remembers the list position of the current file for next/previous stepping; the cursor
        // stays open for get_video, and onDestroy closes it.
        videocursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        count = videocursor.getCount();
        if (videocursor != null && count > 0) {
            int i = 0;
            while (videocursor.moveToNext()) {
                String compare = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                if(compare.equals(filename)) {

                    current = i;
                    // the cursor stays open for get_video
                    return;
                }
                i++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084 is the request code the popup button uses when it opens the overlay permission
        // screen. On RESULT_OK this clicks that button again, which checks the permission once
        // more before starting the popup.
        if (requestCode == 2084) {
            if(resultCode == Activity.RESULT_OK) {
                open_pop_up_video.performClick();
            } else {
                Toast.makeText(this, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onBackPressed() {
        // Either the interstitial shows, and closing it finishes the player, or the player finishes.
        if(videoview != null && videoview.isPlaying()) {
            // Playback is stopped before any ad covers the player.
            videoview.stopPlayback();
        }
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }else{
            finish();
        }
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and mediaFile must exist before
        // initViews calls setPath on it, so these steps must keep this order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mediaFile = new MediaFile();
        gestureDetector = new GestureDetector(gestureListener);

        long currentTime = System.currentTimeMillis();
        // Setting both scroll times to the start time blocks horizontal and vertical drags during
        // the first second.
        lastHorizontalScrollTime = lastVerticalScrollTime = currentTime;

        setContentView(R.layout.xx_activity_video_view_player);

        // Publishes this activity through a static holder and starts FloatingViewService without
        // extras; the popup button starts it again with the path and position.
        ActivityHolder.videoviewactivity = this;
        startService(new Intent(VideoViewActivity.this, FloatingViewService.class));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initViews();
        mediaFile.setDuration(videoview.getDuration());
        mediaFile.setPath(filename);
        // Repeats the values initViews set, then loads the stored resume position for this path,
        // so the click below can seek to it.
        mediaFile.setResumePosition(ResumePositionStore.getResumePositionByPath(VideoViewActivity.this, filename));
        setUpComponents();
        // Clicks the center button for the user, so the video starts at once, seeking to
        // START_FROM or to the resume position.
        playbutton.performClick();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        try{
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the ad ends the player, so the ad sits between the back press and
                    // the previous screen.
                    finish();
                    interstitialAd.loadAd();
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            // nextInt(3) returns 0, 1 or 2, so an ad is requested on about one launch in three;
            // with no ad loaded, back finishes at once.
            if(new Random().nextInt(3)==1)
                interstitialAd.loadAd();
        }catch (Exception er){

        }
    }

    /**
     * Each accepted onScroll event seeks 700 ms forward or back, so a long drag seeks many times.
     * Music is muted during the drag, and stopScrollRunnable unmutes it one second after the last
     * seek. Nothing happens if the player reports that it cannot seek in that direction.
     */
    public void onHorizontalScroll(boolean scrollToRight) {
        boolean can =
                (scrollToRight && videoview.canSeekForward()) ||
                        (!scrollToRight && videoview.canSeekBackward());

        // gestureSeekEnabled is false while locked, until the lock button sets it true again. Next
        // and previous clear it too, and get_video sets it again for the video it loads.
        if(can && gestureSeekEnabled) {
            if(music_controls.getVisibility() == View.GONE) {
                music_controls.setVisibility(View.VISIBLE);
            }
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            // Cancelling before reposting keeps only one stopScrollRunnable pending.
            videoview.removeCallbacks(stopScrollRunnable);

            if(scroll_position.getVisibility() == View.GONE){
                scroll_position.setVisibility(View.VISIBLE);
            }

            videoview.postDelayed(stopScrollRunnable, 1000);


        if(scrollToRight) {
            Log.i("ViewGestureListener", "Forwarding");
            seekPosition = videoview.getCurrentPosition() + 700;
            videoview.seekTo(seekPosition);
        } else {
            Log.i("ViewGestureListener", "Rewinding");
            seekPosition = videoview.getCurrentPosition() - 700;
            videoview.seekTo(seekPosition);
        }
        }
    }

    @Override
    public void onPause() {
        Log.d ("VideoView", "onPause called");
        super.onPause();
        // Stores position and play state for onResume; enlistAudioTracks also calls this method
        // directly.
        pausedPosition = videoview.getCurrentPosition();
        if(videoview.isPlaying()){
            videoview.pause();
            wasPlayingBeforePause = true;
        } else {
            wasPlayingBeforePause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d ("VideoView", "onResume called");

        // Position 0 and the -1 sentinel skip the restore, so the first resume after onCreate
        // changes nothing.
        if(pausedPosition > 0){
            videoview.seekTo(pausedPosition);
            if(wasPlayingBeforePause) {
                videoview.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect and the indexing start here pair with the end call and disconnect in onStop.
        client.connect();
        AppIndex.AppIndexApi.start(client, Action.newAction(
                Action.TYPE_VIEW,
                "VideoViewActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        ));
    }

    public void onStart(Boolean flag) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop, so it no longer writes resume positions once the activity is
        // gone, and closes the cursor that init_phone_video_grid left open.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (videocursor != null) {
            videocursor.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, Action.newAction(
                Action.TYPE_VIEW,
                "VideoViewActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        ));
        client.disconnect();
    }



    /**
     * Maps direction codes 1 to 4 to up, down, left and right; only left and right act, seeking
     * 1000 ms back or forward.
     */
    public void onSwipe(int direction) {
        switch (direction) {
            case 1:
                Log.d("111-SWIPE_UP-111","111-SWIPE_UP-111");
                break;
            case 2:
                Log.d("111-SWIPE_DOWN-111","111-SWIPE_DOWN-111");
                break;
            case 3:
                Log.d("111-SWIPE_LEFT-111","111-SWIPE_LEFT-111");
                seekPosition = videoview.getCurrentPosition() - 1000;
                videoview.seekTo(seekPosition);
                break;
            case 4:
                Log.d("111-SWIPE_RIGHT-111","111-SWIPE_RIGHT-111");
                seekPosition = videoview.getCurrentPosition() + 1000;
                videoview.seekTo(seekPosition);
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only ACTION_CANCEL clears the brightness and volume baselines, so other gesture ends
        // keep the baseline taken by the first drag. ACTION_CANCEL also hides both bars and their
        // labels three seconds later.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:

                originalVolume = -1;
                originalBrightness = -1f;

                volumebar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumebar.setVisibility(View.GONE);
                    }
                }, 3000);

                volumeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeText.setVisibility(View.GONE);
                    }
                }, 3000);

                brightbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightbar.setVisibility(View.GONE);
                    }
                }, 3000);

                brightnessText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightnessText.setVisibility(View.GONE);
                    }
                }, 3000);

                break;
        }
        // Every event goes to the detector, and returning true keeps this activity receiving the
        // rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }


    /**
     * Doubling means a drag over half the screen height covers the whole range: 0.5 * 2 = 1.0, a
     * full brightness range or maxVolume volume steps.
     */
    public void onVerticalScroll(float distance, int viewID) {
        if(viewID == 1){
            adjustBrightness(2 * distance);
        } else {
            adjustVolume(2 * distance);
        }
    }

    /**
     * Reads the music stream maximum again on each scroll; adjustVolume scales by it and the
     * volume bar listener divides by it.
     */
    public void updateMaxVolume() {

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }

    /**
     * Runs after initViews. It first finds the file's list position, then attaches every listener,
     * including the playbutton and prepared listeners, before onCreate clicks playbutton.
     */
    public void setUpComponents() {
        init_phone_video_grid();
        open_pop_up_video.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // On API 23 and above the overlay permission must be granted before the popup can
                // start; the result comes back to onActivityResult with code 2084.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(VideoViewActivity.this)) {
                    //If the draw over permission is not available open the settings screen
                    //to grant the permission.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2084);
                } else {

                    // Stops the refresh loop before the handoff, then sends the path, current
                    // position, duration text and name to FloatingViewService, shows the home
                    // screen and finishes this activity.
                    durationHandler.removeCallbacks(updateSeekBarTime);
                    Intent intent = new Intent(VideoViewActivity.this, FloatingViewService.class);
                    intent.putExtra("VIDEO_PATH", filename);
                    intent.putExtra("START_FROM", videoview.getCurrentPosition());
                    intent.putExtra("durations", durations);
                    intent.putExtra("VideoDisplayName", videoDisplayName);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startService(intent);
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                }
            }
        });

        // Hides the controls three seconds after setup unless a tap resets the timer.
        music_controls.postDelayed(hideScreenControllsRunnable, 3000);

        lockedButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Locking clears gestureSeekEnabled and sets locked, which disables gesture seeking
                // and tap toggling of the controls.
                gestureSeekEnabled = false;
                locked = true;
                music_controls.setVisibility(View.GONE);
                video_header_controls.setVisibility(View.GONE);
                // lockButton, shown here, is the control whose click undoes the lock.
                lockButton.setVisibility(View.VISIBLE);
                lockLayout.setEnabled(false);
                backSizeButton.setEnabled(false);
                hundredScreenButton.setEnabled(false);
                screenSizeText.setEnabled(false);
                leftPressBar.setEnabled(false);
                rightPressBar.setEnabled(false);
                volumebar.setEnabled(false);
                brightbar.setEnabled(false);
                seekbar_vplay.setEnabled(false);
                rewindButton.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);
                lockedButton.setTag("a");
                music_controls.setEnabled(false);
            }
        });

        // The three size buttons form a cycle with one shown at a time: crop leads to fit, fit to
        // 100%, and 100% back to crop. This one sets the width to 1000 dp in pixels, 2000 px at
        // density 2, with 150 px side margins, and keeps the current height.
        hundredScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("100%");
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                screenSizeText.setVisibility(View.GONE);}
                }, 2000);
                backSizeButton.setVisibility(View.GONE);
                hundredScreenButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.VISIBLE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoview.getLayoutParams();
                params.width = (int) (1000 * displaymetrics.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 0;
                params.bottomMargin = 0;
                videoview.setLayoutParams(params);
            }
        });

        // Fits the view to the display's full pixel size with no margins.
        backSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("FIT TO SCREEN");
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                screenSizeText.setVisibility(View.GONE);}
                }, 2000);
                backSizeButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
                hundredScreenButton.setVisibility(View.VISIBLE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoview.getLayoutParams();
                params.width = displaymetrics.widthPixels;
                params.height = displaymetrics.heightPixels;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
                videoview.setLayoutParams(params);
            }
        });

        // Sets a 400 x 300 dp box with 150 px margins on every side; at density 2 that is 800 x
        // 600 px.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("CROP");
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenSizeText.setVisibility(View.GONE);}
                }, 2000);

                backSizeButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                hundredScreenButton.setVisibility(View.GONE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoview.getLayoutParams();
                params.width = (int) (400 * displaymetrics.density);
                params.height = (int) (300 * displaymetrics.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 150;
                params.bottomMargin = 150;
                videoview.setLayoutParams(params);
            }
        });

        // Reverses the lock: re-enables gestures and controls, shows both bars, and picks the play
        // or pause icon from the player's current state.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gestureSeekEnabled = true;
                lockLayout.setEnabled(true);
                lockButton.setVisibility(View.GONE);
                leftPressBar.setEnabled(true);
                rightPressBar.setEnabled(true);
                volumebar.setEnabled(true);
                brightbar.setEnabled(true);
                music_controls.setEnabled(true);
                seekbar_vplay.setEnabled(true);
                rewindButton.setEnabled(true);
                play_btn.setEnabled(true);
                forward_btn.setEnabled(true);
                locked = false;
                lockButton.setTag("b");
                seekbar_vplay.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                forward_btn.setVisibility(View.VISIBLE);
                music_controls.setVisibility(View.VISIBLE);
                video_header_controls.setVisibility(View.VISIBLE);
                if(videoview.isPlaying()) {
                    pause_btn.setVisibility(View.VISIBLE);
                    play_btn.setVisibility(View.INVISIBLE);
                } else {
                    pause_btn.setVisibility(View.GONE);
                    play_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        // Cancels the auto-hide, so the controls stay visible while paused; the refresh loop keeps
        // running.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_bar.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.VISIBLE);
                pause_btn.setVisibility(View.GONE);
                music_controls.removeCallbacks(hideScreenControllsRunnable);
                videoview.pause();
            }
        });

        // Restarts playback and the refresh loop, and hides the controls after one second.
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause_btn.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.INVISIBLE);
                playbutton.setVisibility(View.GONE);
                music_controls.postDelayed(hideScreenControllsRunnable, 1000);
                fullScreenFlag = 1;
                videoview.start();
                durationHandler.postDelayed(updateSeekBarTime, 100);
            }
        });

        forward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gestureSeekEnabled=false;


                // Advances one list position and wraps from the last to 0: with count 5, current 4
                // becomes 0. With count 0 neither branch runs and current stays as it is.
                if(current+1==count)
                    current=0;
                else if(current+1<count)
                    current++;

                videoview.stopPlayback();
                get_video(current);
                if (oneTimeOnly == 0) {
                    seekbar_vplay.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }
                seekbar_vplay.setMax((int) finalTime);
                playbutton.setVisibility(View.GONE);
                play_btn.setVisibility(View.INVISIBLE);
                pause_btn.setVisibility(View.VISIBLE);
                seekbar_vplay.setVisibility(View.VISIBLE);

                videoview.setZOrderOnTop(false);

                // get_video cleared played, so the first start of each loaded video seeks once to
                // its stored resume point.
                if (mediaFile.getResumePosition() > 0 && !played) {
                    videoview.seekTo(mediaFile.getResumePosition());
                    played = true;
                }
                videoview.start();
                timeElapsed = videoview.getCurrentPosition();
                seekbar_vplay.setProgress((int) timeElapsed);

                durationHandler.postDelayed(updateSeekBarTime, 100);
                rel_bar.setVisibility(View.VISIBLE);
                music_controls.postDelayed(hideScreenControllsRunnable, 3000);
            }
        });

        //Rewind Button
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gestureSeekEnabled=false;

                // Steps back one list position, and wraps from index 0 to the last one, as the
                // forward button wraps from the last to index 0.
                if(current==0)
                    current=count;
                // Example: count 5 and current 0 set current to 5, load position 4 and leave
                // current at 4. With count 0 the range check fails, no new video loads, and the
                // rest of the handler still runs on the current video.
                if(current-1<count && current-1 >= 0) {
                    videoview.stopPlayback();
                    get_video(current-1);
                    current--;
                }

                if (oneTimeOnly == 0) {
                    seekbar_vplay.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }
                seekbar_vplay.setMax((int) finalTime);
                playbutton.setVisibility(View.GONE);
                play_btn.setVisibility(View.INVISIBLE);
                pause_btn.setVisibility(View.VISIBLE);
                seekbar_vplay.setVisibility(View.VISIBLE);

                videoview.setZOrderOnTop(false);

                if (mediaFile.getResumePosition() > 0 && !played) {
                    videoview.seekTo(mediaFile.getResumePosition());
                    played = true;
                }
                videoview.start();
                timeElapsed = videoview.getCurrentPosition();
                seekbar_vplay.setProgress((int) timeElapsed);

                durationHandler.postDelayed(updateSeekBarTime, 100);
                rel_bar.setVisibility(View.VISIBLE);
                music_controls.postDelayed(hideScreenControllsRunnable, 3000);
            }
        });


        // Progress values are milliseconds, since the maximum is set from the duration. Only user
        // drags seek, so updates from the refresh loop do not feed back into seekTo.
        seekbar_vplay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                if(videoview!=null && fromUser){

                    progress = progresValue;
                    videoview.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the refresh loop and resets the saved position on completion, so a
                // finished video starts from the beginning next time.
                durationHandler.removeCallbacks(updateSeekBarTime);
                mediaFile.setResumePosition(0);
                ResumePositionStore.setResumePositionByPath(VideoViewActivity.this, mediaFile);
                // At the last list position the player stops with the play buttons shown and the
                // controls hidden; otherwise it advances through the forward button's handler,
                // including that handler's resume seek.
                if(current+1==count){
                    play_btn.setVisibility(View.VISIBLE);
                    pause_btn.setVisibility(View.GONE);
                    playbutton.setVisibility(View.VISIBLE);
                    music_controls.post(hideScreenControllsRunnable);
                } else {
                    forward_btn.performClick();
                }
            }
        });
        handler = new Handler();

        videoview.setKeepScreenOn(true);

        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscapeButton.setVisibility(View.VISIBLE);
                portraitButton.setVisibility(View.GONE);
                VideoViewActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        landscapeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                landscapeButton.setVisibility(View.GONE);
                portraitButton.setVisibility(View.VISIBLE);
                VideoViewActivity.this
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }
        });

        // Starts in landscape by clicking the landscape button for the user.
        landscapeButton.performClick();
        window = getWindow();
        // brightbar runs from 0 to 100, matching the window brightness times 100 in
        // adjustBrightness.
        brightbar.setMax(100);
        rightPressBar.setMax(100);

        //volume control
        volumebar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The volume bar counts stream volume steps from 0 to the stream maximum; its listener is
        // attached after this first setProgress, so this initial value does not call
        // setStreamVolume.
        volumebar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Applies every change, including those from adjustVolume's setProgress, since
                // fromUser is not checked. The label shows a percentage of maxVolume: 11 of 15
                // gives 73.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
                int volumePercent;
                if (progress > 0)
                    volumePercent = progress * 100 / maxVolume;
                else
                    volumePercent = progress;
                volumeText.setText(String.valueOf(volumePercent));
            }
        });
        volumebar.setKeyProgressIncrement(1);
        brightbar.setKeyProgressIncrement(1);


        // brightness holds the system setting as read at setup; if the setting is missing, it
        // stays 0 and the error is only logged.
        try{brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);}
        catch (Settings.SettingNotFoundException e){
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        videoview.requestFocus();
        music_controls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //play video in pressing play button in the center of the screen
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing stops playback entirely rather than pausing it, and places
                // the video surface on top of the window.
                if (videoview.isPlaying()) {
                    videoview.stopPlayback();
                    videoview.setZOrderOnTop(true);
                } else {
                    finalTime = videoview.getDuration();
                    seekbar_vplay.setMax((int) finalTime);

                    playbutton.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fullScreenFlag = 1;
                    play_btn.setVisibility(View.INVISIBLE);
                    pause_btn.setVisibility(View.VISIBLE);
                    seekbar_vplay.setVisibility(View.VISIBLE);

                    videoview.setZOrderOnTop(false);
                    videoview.start();

                    // START_FROM takes priority over the stored resume point and is removed after
                    // use, so a later tap falls back to the resume point; played makes that resume
                    // seek happen only once.
                    if(getIntent().hasExtra("START_FROM")) {
                        videoview.seekTo(extras.getInt("START_FROM"));
                        getIntent().removeExtra("START_FROM");
                    } else if (mediaFile.getResumePosition() > 0 && !played) {
                        videoview.seekTo(mediaFile.getResumePosition());
                        played = true;
                    }
                    timeElapsed = videoview.getCurrentPosition();
                    seekbar_vplay.setProgress((int) timeElapsed);

                    // The first refresh comes after 10 ms here rather than 100 ms; after that the
                    // loop reschedules itself every 100 ms.
                    durationHandler.postDelayed(updateSeekBarTime, 10);
                    rel_bar.setVisibility(View.VISIBLE);
                    video_header_controls.setVisibility(View.VISIBLE);
                    if (oneTimeOnly == 0) {
                        seekbar_vplay.setMax((int) finalTime);
                        oneTimeOnly = 1;
                    }
                }
            }
        });

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Runs each time a file is prepared, so the track lists are rebuilt for every loaded
            // video; selectedAudioTrack stays -1 when there is no audio track or the API is below
            // 16.
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoview.setBackgroundColor(Color.TRANSPARENT);

                audioTrackNames = new ArrayList<>();
                audioTrackIndexes = new ArrayList<>();
                selectedAudioTrack = -1;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.ic_audio_tracks).setVisibility(View.VISIBLE);
                    int unknownAudioTracks = 0;
                    MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
                    for (int i = 0; i < trackInfo.length; i++) {
                        if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            String language = trackInfo[i].getLanguage();
                            String trackName;
                            // A language of "und" or an empty one gets a numbered name, counted
                            // only among such tracks; any other code is shown in its own language,
                            // so "fr" appears as "français".
                            if (language.equals("und") || language.isEmpty()) {
                                unknownAudioTracks++;
                                trackName = "Audio track #" + unknownAudioTracks;
                            } else {
                                Locale loc = new Locale(language);
                                trackName = loc.getDisplayLanguage(loc);
                            }
                            audioTrackNames.add(trackName);
                            audioTrackIndexes.add(i);
                            Log.d("AudioTrack", i + " : " + trackName);
                        }
                    }
                    if (!audioTrackIndexes.isEmpty())
                        selectedAudioTrack = audioTrackIndexes.get(0);
                    // Keeps the prepared player for enlistAudioTracks, which calls selectTrack on
                    // it.
                    mediaPlayer = mp;
                }
            }
        });
    }
}
