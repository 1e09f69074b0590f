// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.SpeechUnderstander): spoken semantic
// understanding of a reminder.
//
// The microphone is a device: what the user says is the system property "speech.utterance".
// startUnderstanding() starts "recording" (onBeginOfSpeech); stopUnderstanding() ends it
// (onEndOfSpeech) and answers with the result (onResult); all callbacks come on the main thread.
// With no utterance the answer is onError with code 10118 (nothing was said).
//
// Understood form, ONE fixed form (an optional leading "提醒我" is ignored):
//     YYYY-MM-DD HH:MM <content>          e.g. "2027-01-05 08:30 带红领巾"
// (a real calendar date, 24-hour time, a space, then non-blank content). It is answered with
//     {"rc":0,"service":"schedule","operation":"CREATE","text":"<utterance>",
//      "semantic":{"slots":{"content":"带红领巾",
//                           "datetime":{"date":"2027-01-05","time":"08:30:00","timeOrig":"08:30"}}}}
// Anything else is not understood and is answered with {"rc":4,"text":"<utterance>"} (no semantic).
// TextUnderstander reads typed text in the same way.
package com.iflytek.cloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUnderstander {

	private static final Pattern FORM = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2})\\s+(\\S.*)", Pattern.DOTALL);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SpeechUnderstanderListener listener;
	private String utterance;
	private boolean understanding;

	private SpeechUnderstander(final InitListener initListener) {
		handler.post(new Runnable() {
			public void run() {
				initListener.onInit(0);
			}
		});
	}

	public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
		return new SpeechUnderstander(initListener);
	}

	/** The stand-in has no engine to set up, so parameters are accepted and not kept. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public boolean isUnderstanding() {
		return understanding;
	}

	/** Starts listening; returns 0 (ok). */
	public int startUnderstanding(final SpeechUnderstanderListener listener) {
		this.listener = listener;
		this.utterance = System.getProperty("speech.utterance", "").trim();
		understanding = true;
		// No onVolumeChanged or onEvent is ever sent here, whereas the real engine reports volume
		// while recording.
		handler.post(new Runnable() {
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		return 0;
	}

	/** Ends listening and answers with what was heard. */
	public void stopUnderstanding() {
		// Only this call ends listening here; the real engine can also stop by itself after
		// trailing silence.
		if (!understanding)
			return;
		understanding = false;
		final SpeechUnderstanderListener l = listener;
		final String heard = utterance;
		handler.post(new Runnable() {
			public void run() {
				l.onEndOfSpeech();
				if (heard.length() == 0)
					l.onError(new SpeechError(10118, "您好像没有说话哦"));
				else
					l.onResult(new UnderstanderResult(understand(heard)));
			}
		});
	}

	/**
	 * Also drops an onInit not yet delivered, since every pending callback on this handler is
	 * cleared.
	 */
	public void cancel() {
		understanding = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	/** The result JSON for a text, as described at the top of this class. */
	static String understand(String text) {
		try {
			JSONObject result = new JSONObject();
			result.put("text", text);
			String body = text.trim();
			if (body.startsWith("提醒我"))
				body = body.substring("提醒我".length()).trim();
			Matcher m = FORM.matcher(body);
			if (!m.matches() || !isRealDateTime(m.group(1) + " " + m.group(2))) {
				result.put("rc", 4);
				return result.toString();
			}
			JSONObject datetime = new JSONObject();
			datetime.put("date", m.group(1));
			datetime.put("time", m.group(2) + ":00");
			datetime.put("timeOrig", m.group(2));
			JSONObject slots = new JSONObject();
			slots.put("content", m.group(3).trim());
			slots.put("datetime", datetime);
			JSONObject semantic = new JSONObject();
			semantic.put("slots", slots);
			result.put("rc", 0);
			result.put("service", "schedule");
			result.put("operation", "CREATE");
			result.put("semantic", semantic);
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isRealDateTime(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setLenient(false);
		try {
			format.parse(dateTime);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
