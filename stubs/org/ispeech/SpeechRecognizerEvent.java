// Stand-in for the iSpeech SDK's SpeechRecognizerEvent (recogniser callbacks).
package org.ispeech;

public interface SpeechRecognizerEvent {
	void onRecordingComplete();
	void onRecordingCancelled();
	void onRecognitionComplete(SpeechResult result);
	void onError(Exception exception);
}
