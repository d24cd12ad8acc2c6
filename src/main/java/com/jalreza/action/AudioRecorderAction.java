/*
 * Wraps one MediaRecorder at a time. start opens it for AMR narrowband on the given path,
 * getAmplitude polls it, and stop finishes and releases it. After a failed start, getAmplitude and
 * stop do nothing.
 */
package com.jalreza.action;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone into an AMR file.
 */
public class AudioRecorderAction extends BaseAction {

	private MediaRecorder mRecorder;

	public AudioRecorderAction(Context context) {
		super(context);
	}

	/**
	 * When recording cannot start, no file is written.
	 */
	public void start(String path) {
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e("AudioRecorderAction", "start", e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public int getAmplitude() {
		// Returns the peak amplitude since the previous call, or 0 when no recorder is open.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken
			Log.e("AudioRecorderAction", "stop", e);
		}
		// Release runs even when stop threw, so the recorder is freed either way and a later start
		// begins fresh.
		mRecorder.release();
		mRecorder = null;
	}
}
