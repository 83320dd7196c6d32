/*
 * Shows one video message: it fetches the message's details from the server, makes sure the video
 * file is on local storage, downloading it when missing, and then plays it with a seek bar that
 * follows playback. onCreate sends the detail request for the Hint passed in the intent, and
 * response parses the reply and posts message 0 to handler. On message 0, startVideo checks for or
 * downloads the file, then posts message 2, which loads the file into the VideoView. Once the
 * video is prepared the play button appears, and play starts playback and a thread copies the
 * position into the seek bar while the shared volatile flag isPlaying stays true. Server and
 * download errors reach the user as toasts through message 1.
 */
package com.elvavik.icareall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.entity.Hint;
import com.elvavik.icareall.entity.VideoMsg;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.VideoDetailRev;
import com.elvavik.icareall.utils.HttpDownloadUtil;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public class MsgDetailActivity extends Activity implements HttpResponseListener,OnClickListener {
	private LoadingDialog dialog;
	private VideoView video;
	private SeekBar seekBar;
	private Button btn_play;
	/**
	 * Written on the main thread and read by the polling thread started in play, so it is volatile
	 * to make the loop see the latest value.
	 */
	private volatile boolean isPlaying;
	// 视频播放
	private VideoMsg msg;
	// 视频保存的本地地址
	private String path;
	private Titlebar titlebar;
	private Button location;
	private Hint hint;
	// 下载信息的结果
	private int flag = -1;
	private TextView time;
	/**
	 * Runs once the URI set by handler message 2 is loaded, so the play button only appears when
	 * the video can start.
	 */
	private OnPreparedListener videoPrepareListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			btn_play.setVisibility(View.VISIBLE);
		}
	};
	private OnTouchListener mVideoTouchlistener = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	/**
	 * Attached by message 2; play swaps in its own completion listener, so after the first press
	 * this one no longer runs.
	 */
	private OnCompletionListener mVideoComListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
		}
	};
	/**
	 * Returning false leaves the error unhandled, so VideoView goes on with its own handling after
	 * the toast.
	 */
	private OnErrorListener videoErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(MsgDetailActivity.this,
					getString(R.string.MsgDetailActivity_file_no_support), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	};
	// 开始播放视频
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler runs on the main thread, so no message is handled before onCreate
			// returns and the views are bound. Message 0 starts the file check, 1 shows msg.obj as
			// a toast, and 2 loads the local file.
			switch (msg.what) {
			case 0:
				startVideo();
				break;
			case 1:
				RemainTools.showToast(MsgDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case 2:
				// startVideo sets path before sending this message, both when the file already
				// exists and after a download.
				video.setVideoURI(Uri.parse(path));
				video.setOnPreparedListener(videoPrepareListener);
				video.setOnTouchListener(mVideoTouchlistener);
				video.setOnCompletionListener(mVideoComListener);
				video.setOnErrorListener(videoErrorListener);
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_detail);
		dialog = new LoadingDialog(MsgDetailActivity.this);
		dialog.setHint(getString(R.string.MsgDetailActivity_load_video));
		// The detail request goes out only when extras exist; its reply is handled in response.
		if (getIntent() != null && getIntent().getExtras() != null) {
			hint = (Hint) getIntent().getSerializableExtra("msg");
			ConnetionTools con = ConnetionTools.instean(MsgDetailActivity.this);
			con.setListener(this);
			con.videodetail(Zksmart.zksmart.getShareVlues("SID"), String.valueOf(hint.getId()));
		}
		// Views are bound only when a Hint arrived.
		if(hint!=null){
			initView();
		}
		Zksmart.zksmart.addActivitys(this);
	}

	private void initView() {
		titlebar = findViewById(R.id.msg_detail_title);
		titlebar.setTitle(hint.getTitle());
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		seekBar = findViewById(R.id.seekBar);
		btn_play = findViewById(R.id.btn_play);
		btn_play.setVisibility(View.GONE);
		btn_play.setOnClickListener(this);
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// 停止拖动
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds because play sets the maximum to the duration, so
				// dragging to 5000 seeks to five seconds. Drags while the video is not playing are
				// ignored.
				int progress = seekBar.getProgress();
				if (video == null || !video.isPlaying()) {
					return;
				}
				video.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		location = findViewById(R.id.location);
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the missing-location case gives feedback; with both coordinates present the
				// click does nothing.
				if (msg == null || msg.getLatitude() == null || msg.getLongitude() == null) {
					Toast.makeText(MsgDetailActivity.this,
							getString(R.string.MsgDetailActivity_get_location),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		video = findViewById(R.id.vv);
		time = findViewById(R.id.time);
	}

	private void startVideo() {
		dialog.show();
		time.setText(msg.getTime());
		// 本地地址
		File dirs = new File("sdcard/ZkSmart/file/upload/");
		// Creates the download folder before any file check.
		if (!dirs.isDirectory()) {
			dirs.mkdirs();
		}
		// The URL minus its first character is resolved under the local file folder, so a URL of
		// "/a/b.mp4" maps to sdcard/ZkSmart/file/a/b.mp4.
		File file = new File("sdcard/ZkSmart/file/"
				+ msg.getUrl().substring(1, msg.getUrl().length()));
		// A URL whose canonical path leaves that folder, such as one with ".." segments, stops
		// here and closes the loading dialog.
		if (!isInside(new File("sdcard/ZkSmart/file/"), file)) {
			dialog.dismiss();
			return;
		}
		path = "sdcard/ZkSmart/file/"
				+ msg.getUrl().substring(1, msg.getUrl().length());
		if (!file.exists()) {
			// The download name drops the first eight characters of the URL and must resolve
			// inside the upload folder, otherwise nothing is downloaded.
			if (!isInside(dirs, new File(dirs,
					msg.getUrl().substring(8, msg.getUrl().length())))) {
				dialog.dismiss();
				return;
			}
			// 需要网络请求
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The source is ValueUtil.VDEIO_PATH followed by the full URL, while the saved
					// name uses the shortened URL.
					HttpDownloadUtil util = new HttpDownloadUtil(
							MsgDetailActivity.this);
					// A flag of 0 means success; it stays -1 until a download has finished. Success
					// posts message 2, a failure closes the dialog and says so.
					flag = util.downFile(ValueUtil.VDEIO_PATH + msg.getUrl(),
							msg.getUrl().substring(8, msg.getUrl().length()));
					// 下载成功之后进行播放
					if (flag == 0) {
						handler.sendEmptyMessage(2);
					} else {
						dialog.stopLoading();
						handler.obtainMessage(1, getString(R.string.SettingActivity_download_fail)).sendToTarget();
					}
				}
			});
			thread.start();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved first. The trailing separator keeps a
	 * sibling such as /x/file2 from matching a base of /x/file, and the base itself also yields
	 * false. Any IOException counts as outside.
	 */
	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.msg_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_play:
			// Starting from 0 means each press plays from the beginning.
			play(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 播放
	 */
	protected void play(final int currentTime) {
		btn_play.setVisibility(View.GONE);
		video.start();
		video.seekTo(currentTime);
		// getDuration gives milliseconds, matching the positions the polling thread writes.
		seekBar.setMax(video.getDuration());
		isPlaying = true;
		new Thread() {
			public void run() {
				try {
					// Polls the position every 300 ms until stop(), the end of the video, the error
					// listener or leaving the screen clears isPlaying.
					while (isPlaying) {
						int current = video.getCurrentPosition();
						seekBar.setProgress(current);
						sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		// The button stays disabled until the completion listener below re-enables it.
		btn_play.setEnabled(false);
		// These replace the listeners set by handler message 2, so the end of playback or an error
		// also stops the polling loop.
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				btn_play.setEnabled(true);
				btn_play.setVisibility(View.VISIBLE);
			}
		});
		video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				return videoErrorListener.onError(mp, what, extra);
			}
		});
	}

	/**
	 * 停止
	 */
	protected void stop() {
		// Only acts while the video is playing, and leaves the button's visibility as it is.
		if (video != null && video.isPlaying()) {
			video.stopPlayback();
			// 按钮状态
			btn_play.setEnabled(true);
			// 停止线程
			isPlaying = false;
		}
	}

	@Override
	public void response(int status, String response, int type) {
		// Replies other than status 200, and any type other than 23, are ignored.
		if (status == 200) {
			Gson gson = new Gson();
			switch (type) {
			case 23:
				Type typevideo = new TypeToken<VideoDetailRev>() {
				}.getType();
				VideoDetailRev rev = gson.fromJson(response, typevideo);
				// Result 1 stores the details and posts message 0; any other result posts the
				// server's error text with message 1.
				if (rev.getResult() == 1) {
					msg = rev.getData();
					handler.sendEmptyMessage(0);
				} else {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = rev.getError();
					handler.sendMessage(message);
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
			// The loading dialog is dismissed before finish so it is not left showing on a
			// finishing activity.
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			finish();
	};
	@Override
	public void onResume() {
	    super.onResume();
	    // Pairs with onPause to mark the analytics session for this screen.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The polling loop ends at its next check, after at most one 300 ms sleep.
		isPlaying = false;
		super.onDestroy();
	}
}
