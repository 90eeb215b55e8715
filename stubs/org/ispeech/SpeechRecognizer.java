// Stand-in for the iSpeech SDK's SpeechRecognizer. There is no microphone or speech server: what is
// "heard" is the text a run sets with setResult. stopRecord() ends the recording; like the real speech
// server, the answer (that text, or an error when none is set) comes a while later on the main thread.
package org.ispeech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechRecognizer {
	private static final long RECOGNITION_MILLIS = 1000;

	private static SpeechRecognizer sInstance;
	private static String sText;
	private static float sConfidence;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SpeechRecognizerEvent mEvent;

	public static void setResult(String text, float confidence) {
		sText = text;
		sConfidence = confidence;
	}

	public static synchronized SpeechRecognizer getInstance(Context context) throws InvalidApiKeyException {
		if (sInstance == null) {
			sInstance = new SpeechRecognizer();
		}
		return sInstance;
	}

	// Settings of the real recogniser's audio and server model; nothing here depends on them.
	public void setStreaming(boolean streaming) {
	}

	public void setFreeForm(FreeformType type) {
	}

	public void setModel(String model) {
	}

	public void setChime(boolean chime) {
	}

	public void setSilenceDetection(boolean detect) {
	}

	public void startRecord(SpeechRecognizerEvent event) throws BusyException, NoNetworkException {
		if (mEvent != null) {
			throw new BusyException();
		}
		mEvent = event;
	}

	public void stopRecord() {
		final SpeechRecognizerEvent event = mEvent;
		if (event == null) {
			return;
		}
		mEvent = null;
		event.onRecordingComplete();
		final String text = sText;
		final float confidence = sConfidence;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (text == null) {
					event.onError(new Exception("Nothing was recognised"));
				} else {
					event.onRecognitionComplete(new SpeechResult(text, confidence));
				}
			}
		}, RECOGNITION_MILLIS);
	}

	public boolean isRunning() {
		return mEvent != null;
	}
}
