/*
 * Shows an alarm screen above the lock screen and turns the screen on. The screen shows title,
 * time and trigger text taken from the launching intent, and it loops the sound named by the
 * "sound_uri" extra. A receiver for the "alarmIntent" action writes newer extras into the same
 * four fields and posts message 0. The handler then wakes the screen, refreshes the labels, parses
 * the sound again and restarts playback on the main thread. The close button, Back and leaving the
 * screen each stop the sound and finish the screen, while the history button opens MsgActivity
 * instead.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class LockActivity extends Activity {
	private TextView title_tv,time_tv,trigger_tv;
	private String title,time,sound_uri,trigger;
	private Button close;
	private Button history;
	/**
	 * Stays null until play() runs, so every stop site checks for null before isPlaying().
	 */
	private MediaPlayer media=null;
	private Uri uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.
	            FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.
	            FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_lock);
		title_tv=findViewById(R.id.title);
		time_tv=findViewById(R.id.time);
		trigger_tv=findViewById(R.id.trigger);
		close=findViewById(R.id.close);
		history=findViewById(R.id.history);
		// The extras are read only when a title is present; otherwise all four fields stay null,
		// the labels are empty and play() creates a player with no source.
		if(getIntent()!=null&&getIntent().getStringExtra("title")!=null){
			title=getIntent().getStringExtra("title");
			time=getIntent().getStringExtra("time");
			trigger=getIntent().getStringExtra("trigger");
			sound_uri=getIntent().getStringExtra("sound_uri");
		}
		// play() reads uri, not sound_uri, so uri has to be parsed before play() is called below.
		uri=sound_uri==null?null:Uri.parse(sound_uri);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(media!=null&&media.isPlaying()){
					media.stop();
				}
				finish();
			}
		});
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(media!=null&&media.isPlaying()){
					media.stop();
				}
				Intent intent=new Intent(LockActivity.this,MsgActivity.class);
				LockActivity.this.startActivity(intent);
				LockActivity.this.finish();
			}
		});
		initView();
		play();
		ReceiveBroadCast rb=new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("alarmIntent");
		// Android 13 and later take an export flag here; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(rb, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(rb, filter);
		}
	}
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each field is overwritten, so an extra missing from the broadcast clears its label
			// on the next refresh.
			title=intent.getStringExtra("title");
			time=intent.getStringExtra("time");
			trigger=intent.getStringExtra("trigger");
			sound_uri=intent.getStringExtra("sound_uri");
			handler.sendEmptyMessage(0);
		}
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// Acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP turns an off screen on; the
				// lock is released at once after that.
				PowerManager powerManagement = (PowerManager) getSystemService(LockActivity.this.POWER_SERVICE);
				if (!powerManagement.isScreenOn()) {// 如果没有点亮    
			        PowerManager.WakeLock wl = powerManagement.newWakeLock(
			                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			        wl.acquire();//点亮屏幕    
			        wl.release();//任务结束后释放     
			    }
				initView();
				// This parse must come before play(), or the previous alarm's sound would be
				// played again.
				uri=sound_uri==null?null:Uri.parse(sound_uri);
				play();
			}
		}
	};
	private void initView(){
		title_tv.setText(title);
		time_tv.setText(time);
		trigger_tv.setText(trigger);
	}
	/**
	 * A player that is playing is stopped and replaced, otherwise a new one is made. If a second
	 * alarm arrives while the first is sounding, the first sound stops and the new one loops until
	 * a stop site runs.
	 */
	private void play(){
		if(media!=null&&media.isPlaying()){
			if(media.isPlaying()){
				media.stop();
				media=null;
				media=new MediaPlayer();
			}
		}else{
			media=new MediaPlayer();
		}
		try {
			if(uri!=null){
				media.setDataSource(this, uri);
				media.setLooping(true);
				media.prepare();
				media.start();
			}
		} catch (IllegalArgumentException e) {
			// Only a bad URI gets a visible toast; the other failures are just logged and leave
			// the player silent.
			Toast.makeText(this, getString(R.string.NotifyManager_uri_tips), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PowerManager powerManagement = (PowerManager) getSystemService(LockActivity.this.POWER_SERVICE);
		if (!powerManagement.isScreenOn()) {// 如果没有点亮    
	        PowerManager.WakeLock wl = powerManagement.newWakeLock(
	                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
	        wl.acquire();//点亮屏幕    
	        wl.release();//任务结束后释放   
	    }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(media!=null&&media.isPlaying()){
			media.stop();
		}
		finish();
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if(media!=null&&media.isPlaying()){
			media.stop();
		}
		finish();
	}
}
