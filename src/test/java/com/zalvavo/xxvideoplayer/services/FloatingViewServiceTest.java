/*
 * Tests the popup path between VideoViewActivity and FloatingViewService under Robolectric, with
 * the three videos registered and overlay permission granted before each test. The activity's
 * popup button either asks for the permission or finishes and starts the service with the current
 * video's details as extras. The test rebuilds the service from that recorded intent, then checks
 * its window, controls, seek bar, drag, close and full-screen hand-back, and the chain of new
 * service instances that completion starts.
 */
package com.zalvavo.xxvideoplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.MediaStoreHelper;
import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.activities.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    static final String A = "/sdcard/Movies/a.mp4", B = "/sdcard/Movies/b.mp4", C = "/sdcard/Movies/c.mp4";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fillMediaStore() {
        MediaStoreHelper.registerMediaStore(A, B, C);
        // Granted by default; the permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static VideoViewActivity player(int position) {
        return Robolectric.buildActivity(VideoViewActivity.class, MediaStoreHelper.clickVideo(position)).setup().get();
    }

    /** The last service that was started, skipping the earlier ones. */
    private Intent lastStartedService() {
        Intent last = null;
        // Drains the application's queue of started services and returns the newest one, or null
        // if none is queued; later calls then see only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    private FloatingViewService popup(Intent intent) {
        // Creates the service and delivers one start with flags 0 and start id 1.
        return Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1).get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatches through the view so that its own touch listener gets the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutTheOverlayPermissionThePopupAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        VideoViewActivity activity = player(0);
        activity.open_pop_up_video.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The activity asks for the overlay settings screen with request code 2084.
        assertEquals(2084, request.requestCode);
        // A cancelled result brings a toast, yet the activity keeps running.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Draw over other app permission not available. Closing the application", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePopupPlaysOnFromThePlayerAndItsControlsWork() {
        VideoViewActivity activity = player(1);
        // The position is set before opening the popup so it carries over to the service.
        activity.videoview.seekTo(30000);
        activity.open_pop_up_video.performClick();
        // Opening the popup removes the seek bar updater, finishes the activity and goes to the
        // home screen.
        assertFalse(activity.durationHandler.hasCallbacks(activity.updateSeekBarTime));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Intent intent = lastStartedService();
        assertEquals(B, intent.getStringExtra("VIDEO_PATH"));
        assertEquals("02:00", intent.getStringExtra("durations"));
        assertEquals("b.mp4", intent.getStringExtra("VideoDisplayName"));

        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
        FloatingViewService service = controller.get();
        // The video view's root is the overlay window, attached once the service starts.
        View root = service.videoView.getRootView();
        assertTrue(root.isAttachedToWindow());
        assertEquals(B, shadowOf(service.videoView).getVideoPath());
        assertEquals(30000, service.videoView.getCurrentPosition());
        assertTrue(service.videoView.isPlaying());

        service.playPauseButton.performClick();
        assertFalse(service.videoView.isPlaying());
        // Play and pause swap the button's drawable between the play and pause icons.
        assertEquals(R.drawable.xxplay_ic_action_play, shadowOf(service.playPauseButton.getDrawable()).getCreatedFromResId());
        service.playPauseButton.performClick();
        assertTrue(service.videoView.isPlaying());
        assertEquals(R.drawable.xxplay_ic_action_pause, shadowOf(service.playPauseButton.getDrawable()).getCreatedFromResId());

        // As in the activity: 65000 ms on a 120000 ms video shows progress 65000 and 01:05 after a
        // 100 ms idle.
        shadowOf(service.videoView).setDuration(120000);
        service.videoView.seekTo(65000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(65000, service.seekBar.getProgress());
        assertEquals("01:05", service.elapsedTimeText.getText().toString());
        shadowOf(service.seekBar).getOnSeekBarChangeListener().onProgressChanged(service.seekBar, 10000, true);
        assertEquals(10000, service.videoView.getCurrentPosition());

        // A tap in place, followed by 500 ms of looper time, hides the controls and the play
        // button.
        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        touch(root, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, service.controlsView.getVisibility());
        assertEquals(View.GONE, service.playPauseButton.getVisibility());

        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        // A 40 px downward move sets the window's y to 40.
        touch(root, MotionEvent.ACTION_MOVE, 100, 140);
        assertEquals(40, ((WindowManager.LayoutParams) root.getLayoutParams()).y);

        // Close stops the service, and destroy removes its window.
        root.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void fullScreenOpensThePlayerAtThePopupsPosition() {
        player(0).open_pop_up_video.performClick();
        FloatingViewService service = popup(lastStartedService());
        service.videoView.seekTo(20000);
        // Full screen stops the popup and starts the player on A, which resumes at the popup's
        // 20000 position.
        service.videoView.getRootView().findViewById(R.id.open_full_video).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(A, full.getStringExtra("videofilename"));
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, full).setup().get();
        assertEquals(20000, activity.videoview.getCurrentPosition());

        // Whatever was last started since the switch, or null, gives a service that stops itself
        // without making a video view.
        FloatingViewService quiet = popup(lastStartedService());
        assertTrue(shadowOf(quiet).isStoppedBySelf());
        assertNull(quiet.videoView);
    }

    @Test
    public void atCompletionTheNextVideoPlaysInANewPopupUntilTheLast() {
        MediaStoreHelper.addVideo("/sdcard/Movies/clip", 4);
        VideoViewActivity activity = player(0);
        activity.open_pop_up_video.performClick();
        FloatingViewService first = popup(lastStartedService());
        // Each completion stops the current popup and starts a new service for the next store
        // entry.
        shadowOf(first.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(shadowOf(first).isStoppedBySelf());
        FloatingViewService second = popup(lastStartedService());
        assertEquals(B, shadowOf(second.videoView).getVideoPath());
        shadowOf(second.videoView).getOnCompletionListener().onCompletion(null);
        FloatingViewService third = popup(lastStartedService());
        assertEquals(C, shadowOf(third.videoView).getVideoPath());
        shadowOf(third.videoView).getOnCompletionListener().onCompletion(null);
        FloatingViewService fourth = popup(lastStartedService());
        assertEquals("/sdcard/Movies/clip", shadowOf(fourth.videoView).getVideoPath());
        // The opening activity's title follows the chain to the last entry.
        assertEquals("clip", activity.video_title.getText().toString());

        shadowOf(fourth.videoView).getOnCompletionListener().onCompletion(null);
        // Completion of the last entry starts no service, and the activity's play buttons show.
        assertNull(lastStartedService());
        assertEquals(View.VISIBLE, activity.play_btn.getVisibility());
        assertEquals(View.VISIBLE, activity.playbutton.getVisibility());
    }
}
