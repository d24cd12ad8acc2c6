/*
 * Handles clicks on voice-message views. It reads the MessageInfo tagged on the view and maps its
 * content to a file in ReaderImpl's audio folder. Whatever was playing is stopped, then the file
 * is played with a new MediaPlayer or, when absent, handed to down. mPlayer and mPlayingView hold
 * the single current playback, and stop resets both along with the view's frame animation.
 */
package com.jalreza.action;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalreza.Entity.MessageInfo;
import com.jalreza.control.ReaderImpl;
import com.jalreza.global.FeatureFunction;

import java.io.File;

/**
 * Plays the voice message tagged on the clicked view; when its file is not there yet, calls
 * down(msg) for the screen to fetch it.
 */
public class AudioPlayListener implements View.OnClickListener {

	protected Context mContext;
	private MediaPlayer mPlayer;
	private View mPlayingView;

	public AudioPlayListener(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		MessageInfo msg = (MessageInfo) v.getTag();
		if (msg == null || msg.getContent() == null || msg.getContent().equals("")) {
			return;
		}
		String content = msg.getContent();
		// sent or downloaded files are named after their URL; an unsent one is the recorded file's name
		String name = content.startsWith("http") ? FeatureFunction.generator(content) : content;
		File file = new File(ReaderImpl.getAudioPath(mContext), name);
		// Stopping before the existence check means a tap always ends the previous clip, even when
		// the new one must first be fetched.
		stop();
		if (!file.exists()) {
			down(msg);
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayingView = v;
		try {
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			// Any failure in setup, prepare or start is logged and undone through stop, which
			// releases the player and resets the view.
			mPlayer.prepare();
			mPlayer.start();
			AnimationDrawable a = animation(v);
			if (a != null) {
				a.start();
			}
		} catch (Exception e) {
			Log.e("AudioPlayListener", "play " + file, e);
			stop();
		}
	}

	/**
	 * Called when the voice file is missing; the screens download it.
	 */
	public void down(MessageInfo msg) {
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		AnimationDrawable a = animation(mPlayingView);
		if (a != null) {
			a.stop();
			// Going back to frame 0 leaves the icon in its idle look after playback.
			a.selectDrawable(0);
		}
		mPlayingView = null;
	}

	private static AnimationDrawable animation(View v) {
		// Views that are not ImageViews, or that hold no frame animation, still play, just without
		// animating.
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		return d instanceof AnimationDrawable ? (AnimationDrawable) d : null;
	}
}
