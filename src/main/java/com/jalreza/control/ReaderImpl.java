/*
 * The level loop re-posts itself through the handler every 200 ms and sets an ImageView, so the
 * handler has to run on the UI thread. showDg and cancelDg share mPath, mStartTime and mDialog, so
 * every showDg must be followed by one cancelDg before the next recording.
 */
package com.jalreza.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.jalreza.R;
import com.jalreza.action.AudioRecorderAction;

import java.io.File;

/**
 * Voice recording while the talk button is held: showDg starts recording and shows the level
 * dialog, cancelDg stops and hands the file to stop(path), or "" when it is under a second.
 */
public abstract class ReaderImpl {

	/**
	 * Seven level images, from quietest to loudest, picked by mLevelTask.
	 */
	private static final int[] LEVELS = { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4,
			R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };

	private Context mContext;
	private Handler mHandler;
	private AudioRecorderAction mRecorder;
	private Dialog mDialog;
	private ImageView mLevelView;
	private String mPath;
	private long mStartTime;
	private long mReaderTime;

	private Runnable mLevelTask = new Runnable() {
		@Override
		public void run() {
			// Scales the amplitude into 0..6: an amplitude of 16384 gives 16384 * 7 / 32768 = 3,
			// which shows amp4. An amplitude of 32768 or more would give 7, and the next line
			// clamps it to 6.
			int level = mRecorder.getAmplitude() * LEVELS.length / 32768;
			mLevelView.setImageResource(LEVELS[Math.min(level, LEVELS.length - 1)]);
			// The task re-posts itself, so it runs until cancelDg removes it.
			mHandler.postDelayed(this, 200);
		}
	};

	public ReaderImpl(Context context, Handler handler, AudioRecorderAction recorder) {
		mContext = context;
		mHandler = handler;
		mRecorder = recorder;
	}

	public abstract void stop(String path);

	public void showDg() {
		// The file is named by the current milliseconds, so each recording gets its own file.
		mPath = new File(getAudioPath(mContext), System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder.start(mPath);
		mStartTime = System.currentTimeMillis();
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.chat_voice_dialog);
		mLevelView = (ImageView) mDialog.findViewById(R.id.chat_voice);
		mDialog.show();
		mHandler.post(mLevelTask);
	}

	public void cancelDg() {
		// no recording when the SD card check kept showDg from running
		if (mDialog == null) {
			return;
		}
		// The level loop is stopped before the dialog is dismissed, so no pending run touches the
		// view of a dismissed dialog.
		mHandler.removeCallbacks(mLevelTask);
		mDialog.dismiss();
		// Cleared so that a second cancelDg without a new showDg returns at the check above.
		mDialog = null;
		mRecorder.stop();
		// Counts whole seconds, truncated: 999 ms gives 0, and the file is deleted; 1500 ms gives
		// 1, and the file is kept.
		mReaderTime = (System.currentTimeMillis() - mStartTime) / 1000;
		if (mReaderTime < 1) {
			new File(mPath).delete();
			stop("");
		} else {
			stop(mPath);
		}
	}

	/**
	 * Length of the last recording in seconds.
	 */
	public long getReaderTime() {
		return mReaderTime;
	}

	/**
	 * The folder of recorded and downloaded voice files (made if missing).
	 */
	public static File getAudioPath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "sdcard/JalreZa/voice");
		dir.mkdirs();
		return dir;
	}
}
