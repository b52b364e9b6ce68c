/*
 * Plays a video in a small overlay window above other apps, with its own play/pause button, seek
 * bar, elapsed-time text, a close button and a button that reopens the video full screen.
 * onStartCommand reads the path, display name, start position and duration text from the intent
 * and then builds the overlay in createFloatingWidget, which also wires every listener. A
 * self-reposting runnable refreshes the seek bar and time every 100 ms. When playback completes,
 * the service drives the VideoViewActivity held in ActivityHolder: get_video and
 * init_phone_video_grid re-query MediaStore, load the next row into that activity, and then this
 * service stops.
 */
package com.zalvavo.xxvideoplayer.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.activities.VideoViewActivity;
import com.zalvavo.xxvideoplayer.util.ActivityHolder;
import com.zalvavo.xxvideoplayer.util.FileUtils;
import com.zalvavo.xxvideoplayer.util.ResumePositionStore;

public class FloatingViewService extends Service {

	private WindowManager windowManager;
	private View rootView;
	/**
	 * Compared with each MediaStore DATA path in init_phone_video_grid to find the playing video's
	 * row, and passed back to the activity by the full-screen button.
	 */
	String videoPath = null;
	String durationText;
	String videoDisplayName;
	ImageView playPauseButton;
	TextView leftTimeText;
	TextView elapsedTimeText;
	View controlsView;
	SeekBar seekBar;
	VideoView videoView;
	GestureDetector gestureDetector;
	/**
	 * Milliseconds to seek to after playback starts; -1 when the intent has no START_FROM extra.
	 */
	int startPosition;
	/**
	 * Hides the controls and play button together, and does nothing if a tap has already hidden
	 * them; posted on controlsView so removeCallbacks on that view can cancel it.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (controlsView.getVisibility() == View.VISIBLE) {
					playPauseButton.setVisibility(View.GONE);
					controlsView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Returning null means the service cannot be bound and is only used through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here, before any overlay exists; the root container's touch listener feeds it
		// every event.
		gestureDetector = new GestureDetector(gestureListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// rootView is only set once createFloatingWidget has run, so a service stopped before that
		// has no window to remove.
		if (rootView != null)
			windowManager.removeView(rootView);
	}

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Any failure here, including a null intent or missing extras, stops the service instead
		// of leaving it running without a window. If the system restarts it under START_STICKY
		// with a null intent, getExtras throws and the same path runs.
		try {
			videoPath = intent.getExtras().getString("VIDEO_PATH");
			videoDisplayName = intent.getExtras().getString("VideoDisplayName");
			startPosition = intent.getExtras().getInt("START_FROM", -1);
			durationText = intent.getExtras().getString("durations");
			createFloatingWidget();
		} catch (Exception e) {
			stopSelf();

		}
		return START_STICKY;
	}
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A pending hide is cancelled first so that each tap restarts the 5-second timer
			// instead of stacking timers.
			controlsView.removeCallbacks(hideControlsRunnable);
			if(controlsView.getVisibility() == View.GONE){
				controlsView.setVisibility(View.VISIBLE);
				playPauseButton.setVisibility(View.VISIBLE);
			}
			else{
				controlsView.setVisibility(View.GONE);
				playPauseButton.setVisibility(View.GONE);
			}
			// After a tap that shows the controls, they hide 5 seconds later; after a tap that
			// hides them, the runnable finds them gone and changes nothing.
			controlsView.postDelayed(hideControlsRunnable,5000);



			return super.onSingleTapConfirmed(e);
		}
	};
	@SuppressLint("WrongConstant")
	private void createFloatingWidget() {
		rootView = LayoutInflater.from(this).inflate(R.layout.xx_layout_floating_widget_player, null);

		// Full-width, content-height window; FLAG_NOT_FOCUSABLE keeps key input with whatever is
		// underneath, and TRANSLUCENT lets the layout draw with transparency.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP;
		params.x = 0;
		params.y = 0;

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The view has to be attached before the lookups below so the listeners act on views that
		// are on screen.
		windowManager.addView(rootView, params);

		final View expandedContainer = rootView.findViewById(R.id.expanded_container);
		playPauseButton = (ImageView)rootView.findViewById(R.id.play_pause_btn);
		leftTimeText=(TextView)rootView.findViewById(R.id.left_time);
		leftTimeText.setText(durationText);

		elapsedTimeText=(TextView)rootView.findViewById(R.id.current_position);
		controlsView = rootView.findViewById(R.id.music_controls);
		seekBar = (SeekBar)rootView.findViewById(R.id.video_seekbar);
		videoView = (VideoView) rootView.findViewById(R.id.pop_up_video);
		videoView.setVideoPath(videoPath);
		// Playback starts first and is then moved to startPosition; the progress runnable takes
		// over 100 ms later.
		videoView.start();
		videoView.seekTo(startPosition);
		videoView.postDelayed(updateProgressRunnable,100);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the action that is available next: the play icon while paused,
				// the pause icon while playing.
				if (videoView.isPlaying()) {
					videoView.pause();
					playPauseButton.setImageDrawable( getApplicationContext().getResources().getDrawable(R.drawable.xxplay_ic_action_play) );
				} else {
					videoView.start();
					playPauseButton.setImageDrawable( getApplicationContext().getResources().getDrawable(R.drawable.xxplay_ic_action_pause) );
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The finished video's saved resume position is reset to 0 and stored, so
				// reopening it starts from the beginning.
				ActivityHolder.videoviewactivity.mediaFile.setResumePosition(0);
				ResumePositionStore.setResumePositionByPath(ActivityHolder.videoviewactivity, ActivityHolder.videoviewactivity.mediaFile);

				  // current + 1 == count means the activity's current index is the last row, so
				  // the activity only shows its play controls and this service keeps running.
				  if (ActivityHolder.videoviewactivity.current + 1 == ActivityHolder.videoviewactivity.count) {
					ActivityHolder.videoviewactivity.play_btn.setVisibility(View.VISIBLE);
					ActivityHolder.videoviewactivity.pause_btn.setVisibility(View.GONE);
					ActivityHolder.videoviewactivity.playbutton.setVisibility(View.VISIBLE);
					ActivityHolder.videoviewactivity.music_controls.post(ActivityHolder.videoviewactivity.hideScreenControllsRunnable);

				} else {
					 // Gesture seeking is turned off while the next video loads; get_video turns
					 // it back on.
					 ActivityHolder.videoviewactivity.gestureSeekEnabled = false;

					 if (ActivityHolder.videoviewactivity.current + 1 < ActivityHolder.videoviewactivity.count) {
						   ActivityHolder.videoviewactivity.current = ActivityHolder.videoviewactivity.current + 1;

					 } else if (ActivityHolder.videoviewactivity.current + 1 == ActivityHolder.videoviewactivity.count) {
						   ActivityHolder.videoviewactivity.current = 0;

					 }
					 // The activity's player is stopped before get_video points it at the next
					 // file.
					 ActivityHolder.videoviewactivity.videoview.stopPlayback();
					 get_video(ActivityHolder.videoviewactivity.current);
					 // The first switch sets the seek bar max and flips the flag. The next line
					 // then sets it again on every switch.
					 if (ActivityHolder.videoviewactivity.oneTimeOnly  == 0) {
						 ActivityHolder.videoviewactivity.seekbar_vplay.setMax((int) ActivityHolder.videoviewactivity.finalTime);
						 ActivityHolder.videoviewactivity.oneTimeOnly  = 1;
					 }
					 ActivityHolder.videoviewactivity.seekbar_vplay.setMax((int) ActivityHolder.videoviewactivity.finalTime);
					 ActivityHolder.videoviewactivity.playbutton.setVisibility(View.GONE);
					 ActivityHolder.videoviewactivity.play_btn.setVisibility(View.INVISIBLE);
					 ActivityHolder.videoviewactivity.pause_btn.setVisibility(View.VISIBLE);
					 ActivityHolder.videoviewactivity.seekbar_vplay.setVisibility(View.VISIBLE);
					 ActivityHolder.videoviewactivity.videoview.setZOrderOnTop(false);
			    	  // The stored resume position is applied only once per loaded video;
			    	  // get_video clears played, and this sets it again.
			    	  if ( ActivityHolder.videoviewactivity.mediaFile.getResumePosition() > 0 && ! ActivityHolder.videoviewactivity.played) {
				   			ActivityHolder.videoviewactivity.videoview.seekTo( ActivityHolder.videoviewactivity.mediaFile.getResumePosition());
				   			ActivityHolder.videoviewactivity.played = true;
			     	  }
				   	  ActivityHolder.videoviewactivity.videoview.start();
				   	  ActivityHolder.videoviewactivity.timeElapsed = ActivityHolder.videoviewactivity.videoview.getCurrentPosition();
					  ActivityHolder.videoviewactivity.seekbar_vplay.setProgress((int) ActivityHolder.videoviewactivity.timeElapsed);
					  // Restarts the activity's seek-bar updater, and its controls hide after 3
					  // seconds.
					  ActivityHolder.videoviewactivity.durationHandler.postDelayed(ActivityHolder.videoviewactivity.updateSeekBarTime, 100);
					  ActivityHolder.videoviewactivity.rel_bar.setVisibility(View.VISIBLE);
					  ActivityHolder.videoviewactivity.music_controls.postDelayed(ActivityHolder.videoviewactivity.hideScreenControllsRunnable, 3000);
					// The overlay is removed through onDestroy before the click on the activity's
					// open_pop_up_video view is performed.
					stopSelf();
					ActivityHolder.videoviewactivity.open_pop_up_video.performClick();
				}

			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (videoView != null) {
					// Only drags by the user seek; the setProgress calls from
					// updateProgressRunnable report fromUser false and so never move playback.
					if (fromUser) {
						videoView.seekTo(progress);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Stops the screen from dimming while the overlay video view is attached.
		videoView.setKeepScreenOn(true);
		rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close the service and remove the view from the window
				stopSelf();
			}
		});
		rootView.findViewById(R.id.open_full_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloatingViewService.this, VideoViewActivity.class);
				intent.putExtra("videofilename",videoPath);
				intent.putExtra("durations", durationText);
				// The current position goes back as START_FROM so the activity can continue from
				// where the overlay was.
				intent.putExtra("START_FROM", videoView.getCurrentPosition());
				intent.putExtra("VideoDisplayName", videoDisplayName);
				intent.putExtra("pos2","");
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context,
				// which has no task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();
			}
		});

		// Dragging moves the whole window: ACTION_DOWN records the window offset and the raw touch
		// point, and each ACTION_MOVE sets the offset to the start offset plus the finger's
		// travel. Example: start offset (0, 0), touch at (100, 300) and moved to (140, 360) gives
		// offset (40, 60).
		rootView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
			private int startViewX;
			private int startViewY;
			private float startX;
			private float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every event also reaches the gesture detector, so a tap without movement still
				// toggles the controls.
				gestureDetector.onTouchEvent(event);


				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startViewX = params.x;
						startViewY = params.y;
						startX = event.getRawX();
						startY = event.getRawY();

						// Returning true on ACTION_DOWN is what makes the view receive the MOVE
						// and UP events that follow.
						return true;
					case MotionEvent.ACTION_MOVE:
						params.x = startViewX + (int) (event.getRawX() - startX);
						params.y = startViewY + (int) (event.getRawY() - startY);
						windowManager.updateViewLayout(rootView, params);
						return true;
					case MotionEvent.ACTION_UP:
						int dx = (int) (event.getRawX() - startX);
						int dy = (int) (event.getRawY() - startY);

						if (dx < 10 && dy < 10 && isRootViewMissing()) {
							expandedContainer.setVisibility(View.VISIBLE);
						}

						return true;
				}

				return false;
			}
		});



	}

	private boolean isRootViewMissing() {
		return rootView == null;
	}
	/**
	 * Loads MediaStore row index into the activity: path, display name, duration text and
	 * milliseconds, stored resume position, title and time texts, and resets played.
	 */
	public void get_video(int index) {

		// Re-runs the query, which may reset the activity's current to the row matching videoPath;
		// index was passed in before that and is the row used below.
		init_phone_video_grid();

		try {
			// If the DATA column is missing the exception is only logged and the previous column
			// index stays in use.
			ActivityHolder.videoviewactivity.video_column_index = ActivityHolder.videoviewactivity.videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		ActivityHolder.videoviewactivity.videocursor.moveToPosition(index);
		ActivityHolder.videoviewactivity.filename = ActivityHolder.videoviewactivity.videocursor
				.getString(ActivityHolder.videoviewactivity.video_column_index);

		ActivityHolder.videoviewactivity.mediaFile.setPath(ActivityHolder.videoviewactivity.filename);


		// retrieve video display name
		ActivityHolder.videoviewactivity.videoDisplayName = ActivityHolder.videoviewactivity.videocursor.getString(ActivityHolder.videoviewactivity.videocursor
				.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

		ActivityHolder.videoviewactivity.video_column_index = ActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

		ActivityHolder.videoviewactivity.videocursor.moveToPosition(index);
		ActivityHolder.videoviewactivity.durationColumnIndex = ActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

		ActivityHolder.videoviewactivity.durations = ActivityHolder.videoviewactivity.videocursor
				.getString(ActivityHolder.videoviewactivity.durationColumnIndex);


		// The same duration value is read three ways: as text, as int milliseconds for formatting
		// and as a double for the seek bar maximum.
		int dur = ActivityHolder.videoviewactivity.videocursor.getInt(ActivityHolder.videoviewactivity.durationColumnIndex);

		ActivityHolder.videoviewactivity.finalTime = ActivityHolder.videoviewactivity.videocursor.getDouble(ActivityHolder.videoviewactivity.durationColumnIndex);
		// Example: dur = 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds
		// 5,000 / 1,000 = 5, so "01:02:05"; dur = 125,000 gives hours 0 and "02:05".
		int minutes = (dur % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = ((dur % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
		String time;
		if(dur / (1000 * 60 * 60)>0) {
			time = String.format("%02d:%02d:%02d", dur / (1000 * 60 * 60), minutes, seconds);
		}
		else
			time = String.format("%02d:%02d",  minutes, seconds);

		ActivityHolder.videoviewactivity.durations = time;

		// This is the last assignment to video_column_index in the method, so afterwards it holds
		// the SIZE column.
		ActivityHolder.videoviewactivity.video_column_index = ActivityHolder.videoviewactivity.videocursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);


		// Volume and brightness bars stay disabled until the activity enables them again.
		ActivityHolder.videoviewactivity.volumebar.setEnabled(false);
		ActivityHolder.videoviewactivity.brightbar.setEnabled(false);



		ActivityHolder.videoviewactivity.gestureSeekEnabled=true;


		ActivityHolder.videoviewactivity.videoview.stopPlayback();
		ActivityHolder.videoviewactivity.videoview.setVideoPath(ActivityHolder.videoviewactivity.filename);
		// The resume position saved for the new path is loaded so the completion listener can seek
		// to it.
		ActivityHolder.videoviewactivity.mediaFile.setResumePosition(ResumePositionStore.getResumePositionByPath(ActivityHolder.videoviewactivity, ActivityHolder.videoviewactivity.filename));


		// The display name is shown without its extension. A name with no '.' is shown whole.
		ActivityHolder.videoviewactivity.video_title.setText(FileUtils.getFileNameWithoutExtension(ActivityHolder.videoviewactivity.videoDisplayName));

		// The new video is moved to 100 ms before it is started.
		ActivityHolder.videoviewactivity.videoview.seekTo(100);

		ActivityHolder.videoviewactivity.current_position.setText("00:00");
		ActivityHolder.videoviewactivity.leftTimeText.setText(time);
		ActivityHolder.videoviewactivity.current_position.setText(time);
		ActivityHolder.videoviewactivity.scroll_position.setText(time);

		ActivityHolder.videoviewactivity.played = false;


	}

	/**
	 * Replaces the activity's cursor with a fresh query of all external videos, sets count to the
	 * row total and scans the rows for videoPath.
	 */
	public void init_phone_video_grid() {

		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};

		// The query has no selection or sort order, so the row order is whatever the provider
		// returns. The previous cursor is closed first.
		if (ActivityHolder.videoviewactivity.videocursor != null)
			ActivityHolder.videoviewactivity.videocursor.close();
		ActivityHolder.videoviewactivity.videocursor = ActivityHolder.videoviewactivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);

		ActivityHolder.videoviewactivity.count = ActivityHolder.videoviewactivity.videocursor.getCount();

		if (ActivityHolder.videoviewactivity.videocursor != null && ActivityHolder.videoviewactivity.count > 0) {

			// The counter starts at 1 and goes up once per row read, and current gets its value at
			// the first row whose path equals videoPath. If no row matches, current is left
			// unchanged.
			int i = 1;
			while (ActivityHolder.videoviewactivity.videocursor.moveToNext()) {

				String file = ActivityHolder.videoviewactivity.videocursor.getString(ActivityHolder.videoviewactivity.videocursor
						.getColumnIndex(MediaStore.Video.Media.DATA));



				if (file.equals(videoPath)) {

					ActivityHolder.videoviewactivity.current = i;

					// The cursor is left open for get_video, and the next query closes it.
					return;

				}
				i++;
			}
		}

	}



	/**
	 * Keeps the overlay's seek bar and elapsed-time text in step with playback.
	 */
	private Runnable updateProgressRunnable = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				// Removing any pending copy first keeps at most one instance of this runnable
				// queued.
				videoView.removeCallbacks(updateProgressRunnable);
				int position = videoView.getCurrentPosition();
				// The seek bar maximum and progress are only set once playback has a position
				// above 0, which keeps a not-yet-started video from setting them.
				if(position>0){
				seekBar.setMax(videoView.getDuration());
				seekBar.setProgress(position);
					}

				int min = (position % (1000 * 60 * 60)) / (1000 * 60);
				int sec = ((position % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
				// Uses the same hour/minute/second split as get_video; for example 65,000 ms gives
				// "01:05" and 3,661,000 ms gives "01:01:01".
				String timer = (position / (1000 * 60 * 60) > 0) ? String.format("%02d:%02d:%02d", position / (1000 * 60 * 60), min, sec) : String.format("%02d:%02d", min, sec);
				elapsedTimeText.setText(timer);

				// The repost is inside the try, so an exception anywhere above ends the refresh
				// loop.
				videoView.postDelayed(this, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
