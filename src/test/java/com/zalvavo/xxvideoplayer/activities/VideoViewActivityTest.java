/*
 * Drives VideoViewActivity under Robolectric against a media store of the three paths A, B and C,
 * which is registered before each test. Each test builds the activity from the helper's click
 * intent, then works its public views, listeners and the shadow VideoView directly. Delayed work,
 * such as hiding the controls or the seek bar updater, only runs when idle() moves the main
 * looper's clock. Results are read back from views, the shadow, AudioManager, window attributes
 * and ResumePositionStore, and lifecycle calls on the controller check teardown.
 */
package com.zalvavo.xxvideoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.MediaStoreHelper;
import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.util.ResumePositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /**
     * Store order gives A, B and C the positions 0, 1 and 2 that play() takes; the tests expect
     * left_time to read 01:00 for A and 03:00 for C.
     */
    static final String A = "/sdcard/Movies/a.mp4", B = "/sdcard/Movies/b.mp4", C = "/sdcard/Movies/c.mp4";
    /**
     * A path with no dot, added only in the store-change test to check that the title keeps the
     * whole name.
     */
    static final String D = "/sdcard/Movies/clip";

    @Before
    public void fillMediaStore() {
        MediaStoreHelper.registerMediaStore(A, B, C);
    }

    /**
     * Runs the full setup lifecycle on the intent for that store position and returns the
     * controller, so a test can later drive pause, stop and destroy.
     */
    private ActivityController<VideoViewActivity> play(int position) {
        return Robolectric.buildActivity(VideoViewActivity.class, MediaStoreHelper.clickVideo(position)).setup();
    }

    private static ShadowVideoView video(VideoViewActivity activity) {
        return shadowOf(activity.videoview);
    }

    private static String text(VideoViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock and runs every task due within that span; without it,
     * posted delays never fire.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startPlaysTheVideoAndHidesTheControls() {
        ActivityController<VideoViewActivity> controller = play(1);
        VideoViewActivity activity = controller.get();
        assertEquals("b.mp4", text(activity, R.id.video_title));
        assertEquals(B, video(activity).getVideoPath());
        assertTrue(activity.videoview.isPlaying());
        assertTrue(activity.client.isConnected());
        assertEquals(View.VISIBLE, activity.music_controls.getVisibility());
        // The controls are visible right after setup and only hide once 3000 ms of looper time
        // have passed.
        idle(3000);
        assertEquals(View.GONE, activity.music_controls.getVisibility());
        assertEquals(View.GONE, activity.video_header_controls.getVisibility());
        // The client stays connected while the activity runs and is dropped once the activity is
        // stopped.
        controller.pause().stop();
        assertFalse(activity.client.isConnected());
    }

    @Test
    public void pausePlayAndTheSeekBar() {
        VideoViewActivity activity = play(0).get();
        activity.pause_btn.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(View.VISIBLE, activity.play_btn.getVisibility());
        activity.play_btn.performClick();
        assertTrue(activity.videoview.isPlaying());

        // The position can run past the duration: seeking to 65000 on a 60000 ms video gives a max
        // of 60000 but shows 01:05 (65 s).
        video(activity).setDuration(60000);
        activity.videoview.seekTo(65000);
        // The 100 ms idle lets the updater copy the duration and position into the bar and text.
        idle(100);
        assertEquals(60000, activity.seekbar_vplay.getMax());
        assertEquals("01:05", text(activity, R.id.current_position));
        // A user change (fromUser true) to 30000 seeks the video to exactly that position.
        shadowOf(activity.seekbar_vplay).getOnSeekBarChangeListener().onProgressChanged(activity.seekbar_vplay, 30000, true);
        assertEquals(30000, activity.videoview.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAndCompletionPlaysOn() {
        VideoViewActivity activity = play(0).get();
        // Previous from A at position 0 wraps to C, and after a switch the title drops the
        // extension ("c"), unlike the "b.mp4" shown at launch.
        activity.rewindButton.performClick();
        assertEquals(C, video(activity).getVideoPath());
        assertEquals("c", text(activity, R.id.video_title));
        assertEquals("03:00", text(activity, R.id.left_time));
        activity.rewindButton.performClick();
        assertEquals(B, video(activity).getVideoPath());
        activity.rewindButton.performClick();
        assertEquals(A, video(activity).getVideoPath());
        // Two steps forward from A reach C, and a third wraps back to A.
        activity.forward_btn.performClick();
        activity.forward_btn.performClick();
        assertEquals(C, video(activity).getVideoPath());
        activity.forward_btn.performClick();
        assertEquals(A, video(activity).getVideoPath());
        assertEquals("01:00", text(activity, R.id.left_time));

        // Completion is fired directly with a null player; from A it moves to B and keeps playing.
        video(activity).getOnCompletionListener().onCompletion(null);
        assertEquals(B, video(activity).getVideoPath());
        assertTrue(activity.videoview.isPlaying());
        activity.forward_btn.performClick();
        // At C, the last video, completion does not wrap: the path stays C and both play buttons
        // show.
        video(activity).getOnCompletionListener().onCompletion(null);
        assertEquals(C, video(activity).getVideoPath());
        assertEquals(View.VISIBLE, activity.play_btn.getVisibility());
        assertEquals(View.VISIBLE, activity.playbutton.getVisibility());
    }

    @Test
    public void nextFollowsTheStoreWhenTheOpenedVideoLeftItAndShowsANameWithoutADot() {
        // The intent is made for B while B is still in the store, so the activity opens a video
        // that the store no longer holds.
        Intent intent = MediaStoreHelper.clickVideo(1);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{B});
        // After the delete, the store holds A, C and then D, so next goes C and then D, and the
        // title "clip" keeps the whole dotless name.
        MediaStoreHelper.addVideo(D, 4);
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        activity.forward_btn.performClick();
        assertEquals(C, video(activity).getVideoPath());
        activity.forward_btn.performClick();
        assertEquals(D, video(activity).getVideoPath());
        assertEquals("clip", text(activity, R.id.video_title));
    }

    @Test
    public void theResumePositionIsStoredAndUsed() {
        VideoViewActivity activity = play(1).get();
        activity.videoview.seekTo(42000);
        // The idle lets the updater store the 42000 position under B's path.
        idle(100);
        assertEquals(42000, ResumePositionStore.getResumePositionByPath(activity, B));
        activity.finish();

        ActivityController<VideoViewActivity> controller = play(1);
        VideoViewActivity again = controller.get();
        // A new activity on B starts at the stored 42000, and completion then resets B's entry to
        // 0.
        assertEquals(42000, again.videoview.getCurrentPosition());
        video(again).getOnCompletionListener().onCompletion(null);
        assertEquals(0, ResumePositionStore.getResumePositionByPath(again, B));
        // Full teardown before the next activity is built.
        controller.pause().stop().destroy();

        VideoViewActivity last = play(2).get();
        last.videoview.seekTo(90000);
        idle(100);
        // C is the last video, so completion stores 0 and stops instead of moving on; play_btn
        // then restarts it, and later positions (5000) are stored again.
        video(last).getOnCompletionListener().onCompletion(null);
        idle(100);
        assertEquals(0, ResumePositionStore.getResumePositionByPath(last, C));
        last.play_btn.performClick();
        last.videoview.seekTo(5000);
        idle(100);
        assertEquals(5000, ResumePositionStore.getResumePositionByPath(last, C));
    }

    @Test
    public void lockResizeAndTurn() {
        VideoViewActivity activity = play(0).get();
        // Locking hides the controls, shows only the unlock button and disables the seek bar.
        activity.lockedButton.performClick();
        assertEquals(View.GONE, activity.music_controls.getVisibility());
        assertEquals(View.VISIBLE, activity.lockButton.getVisibility());
        assertFalse(activity.seekbar_vplay.isEnabled());
        // A horizontal scroll while locked leaves the position at 0.
        activity.onHorizontalScroll(true);
        assertEquals(0, activity.videoview.getCurrentPosition());
        activity.lockButton.performClick();
        assertEquals(View.VISIBLE, activity.music_controls.getVisibility());
        assertEquals(View.GONE, activity.lockButton.getVisibility());
        assertTrue(activity.seekbar_vplay.isEnabled());

        // CROP and 100% widths are given in dp and scaled by density; at density 1.0 they are 400
        // and 1000 px, while FIT TO SCREEN uses the full screen width in pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        activity.cropButton.performClick();
        assertEquals("CROP", text(activity, R.id.screen_sizes));
        assertEquals((int) (400 * density), activity.videoview.getLayoutParams().width);
        activity.backSizeButton.performClick();
        assertEquals("FIT TO SCREEN", text(activity, R.id.screen_sizes));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.videoview.getLayoutParams().width);
        activity.hundredScreenButton.performClick();
        assertEquals("100%", text(activity, R.id.screen_sizes));
        assertEquals((int) (1000 * density), ((RelativeLayout.LayoutParams) activity.videoview.getLayoutParams()).width);
        // The size label hides after 2000 ms of looper time.
        idle(2000);
        assertEquals(View.GONE, activity.screenSizeText.getVisibility());

        activity.portraitButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.landscapeButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /**
     * The down, move and cancel events share one down time, with the move at +50 ms and the cancel
     * at +60 ms, and the gesture ends with CANCEL rather than UP.
     */
    private static void drag(VideoViewActivity activity, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_CANCEL, toX, toY, 0));
    }

    @Test
    public void dragsSeekAndSetBrightnessAndVolume() throws Exception {
        VideoViewActivity activity = play(0).get();
        int width = VideoViewActivity.getDeviceWidth(activity);
        int height = VideoViewActivity.getDeviceHeight(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sleeps in real time, not looper time, so more than a second passes on the wall clock
        // before the first drag.
        Thread.sleep(1100);

        // An upward drag of a quarter of the height on the left quarter of the screen sets the
        // window brightness to 0.51 and shows 51 on the bar and text.
        drag(activity, width * 0.25f, height * 0.75f, width * 0.25f, height * 0.5f);
        assertEquals(0.51f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, activity.brightbar.getProgress());
        assertEquals("51", text(activity, R.id.textbrightness));
        // The same drag on the right quarter adds half the maximum volume, capped at the maximum;
        // for example, max 15 and volume 5 give 5 + 7 = 12, shown as 12 * 100 / 15 = 80.
        drag(activity, width * 0.75f, height * 0.75f, width * 0.75f, height * 0.5f);
        int expected = Math.min(volume + (int) (0.5f * max), max);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(expected * 100 / max), text(activity, R.id.textvolume));

        Thread.sleep(1100);
        // Forces the private field so VideoView reports that it can seek forward during the
        // horizontal drag.
        ReflectionHelpers.setField(activity.videoview, "mCanSeekForward", true);
        activity.videoview.seekTo(5000);
        // A drag across half the width from 5000 ms lands at 5700, and the music stream stays
        // muted while seeking.
        drag(activity, width * 0.25f, height * 0.5f, width * 0.75f, height * 0.5f);
        assertEquals(5700, activity.videoview.getCurrentPosition());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The stream is unmuted only after a further second of wall time and a second of looper
        // time.
        Thread.sleep(1000);
        idle(1000);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioTracksAreListedAndOneIsChosen() {
        VideoViewActivity activity = play(0).get();
        activity.findViewById(R.id.ic_audio_tracks).performClick();
        // Before any player is prepared, the button only shows a toast.
        assertEquals("No Audio track found", ShadowToast.getTextOfLatestToast());

        final List<Integer> selected = new ArrayList<>();
        // A player that reports one video track and two audio tracks and records every index
        // passed to selectTrack.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                return new TrackInfo[]{track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "en"),
                        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und")};
            }

            @Override
            public void selectTrack(int index) {
                selected.add(index);
            }
        };
        // Firing the prepared listener with this player makes the audio-track icon visible.
        video(activity).getOnPreparedListener().onPrepared(player);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_audio_tracks).getVisibility());
        activity.findViewById(R.id.ic_audio_tracks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Language "en" is listed as "English", "und" as a numbered track, and the first entry
        // starts checked.
        assertEquals("English", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals("Audio track #1", ((RadioButton) group.getChildAt(1)).getText().toString());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(1)).performClick();
        // The second entry selects index 2, its place in the full getTrackInfo array with the
        // video track at 0, and the choice closes the dialog.
        assertEquals(2, (int) selected.get(0));
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a TrackInfo through reflection from its (int, MediaFormat) constructor, with the
     * language set on the format.
     */
    private static MediaPlayer.TrackInfo track(int type, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
    }

    @Test
    public void backStopsPlaybackAndCloses() {
        ActivityController<VideoViewActivity> controller = play(0);
        VideoViewActivity activity = controller.get();
        ((ViewGroup) activity.video_header_controls).getChildAt(0).performClick();
        assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no seek bar update is still queued and the video cursor is closed.
        assertFalse(activity.durationHandler.hasCallbacks(activity.updateSeekBarTime));
        assertTrue(activity.videocursor.isClosed());
    }
}
