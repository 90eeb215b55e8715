// Stand-in for the iSpeech SDK's SpeechResult: recognised text and its confidence.
package org.ispeech;

public class SpeechResult {
	private final String mText;
	private final float mConfidence;

	public SpeechResult(String text, float confidence) {
		mText = text;
		mConfidence = confidence;
	}

	public String getText() {
		return mText;
	}

	public float getConfidence() {
		return mConfidence;
	}
}
