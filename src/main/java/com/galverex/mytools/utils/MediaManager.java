/*
 * Wraps one shared static MediaPlayer for voice playback. playSound creates it on first use and
 * resets it for each later file, and release frees it so the next playSound builds a new one.
 * isPause and filePath track its state for callers, and every error, stop or release clears them.
 */
package com.galverex.mytools.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One player for the voice messages; remembers the file it plays.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause = false;
	private static String filePath = "";

	public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "onError what=" + what + " extra=" + extra);
					// After an error the player is reset to idle, so the next playSound can set a
					// new source.
					mp.reset();
					isPause = false;
					filePath = "";
					// Returning true marks the error as handled, so the completion listener is not
					// called for it.
					return true;
				}
			});
		} else {
			// A player that already had a source must be reset before setDataSource accepts
			// another one.
			mMediaPlayer.reset();
		}
		isPause = false;
		// The path is recorded before playback and cleared again on failure; it is not cleared
		// when playback completes.
		filePath = path;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "playSound " + path + ": " + e);
			mMediaPlayer.reset();
			filePath = "";
		}
	}

	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	/**
	 * Stops playing and forgets the file.
	 */
	public static void stop() {
		if (mMediaPlayer != null) {
			try {
				// stop runs only while playing or paused; reset then returns the player to idle
				// either way, ready for a new source.
				if (mMediaPlayer.isPlaying() || isPause) {
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop: " + e);
			}
			mMediaPlayer.reset();
		}
		isPause = false;
		filePath = "";
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
		filePath = "";
	}

	public static boolean isPause() {
		return isPause;
	}

	public static boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public static String getFilePath() {
		return filePath;
	}

	public static void setFilePath(String path) {
		filePath = path;
	}
}
