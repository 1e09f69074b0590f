/*
 * Owns at most one MediaRecorder that writes narrow-band AMR: start builds and starts it, stop
 * ends and releases it, and getAmplitude reads its peak level in between. The field is set only
 * after a successful start, so null always means not recording.
 */
package com.galverex.mytools.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone to an AMR file and reports the loudness while recording.
 */
public class SoundMeter {

	private static final String TAG = "SoundMeter";
	/** getMaxAmplitude() runs 0..32767; this scale makes it 0..12. */
	private static final double AMPLITUDE_SCALE = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * Starts recording to path. Throws when the recorder cannot start (no microphone, no permission);
	 * getMRecorder() is then null.
	 */
	public void start(String path) throws IOException {
		if (mRecorder != null) {
			// While already recording, the call does nothing and the new path is ignored.
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			// The half-built recorder is released on any failure, and runtime errors are
			// rewrapped, so callers catch only IOException.
			recorder.release();
			throw e;
		} catch (RuntimeException e) {
			recorder.release();
			throw new IOException("recorder failed: " + e.getMessage(), e);
		}
		mRecorder = recorder;
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start gives no valid file
				Log.e(TAG, "stop: " + e.getMessage());
			}
			// Released even when stop threw, so the microphone is freed.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Loudness since the last call, 0 to about 12.
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// The peak since the previous call: 5400 gives 2.0.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE;
		}
		return 0;
	}

	public MediaRecorder getMRecorder() {
		return mRecorder;
	}
}
