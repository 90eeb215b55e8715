/*
 * Records streaming dictation through the iSpeech SpeechRecognizer for the record activity, then
 * passes the recognition result or an error on to a processing activity. startRecord sets up the
 * recognizer and registers the shared speechEvent callback. setProcessingActivityReference
 * connects the receiver and replays any start failure kept in startError. processSpeech decides
 * whether a completed result is delivered. stopRecording expects startRecord to have run first,
 * because recognizer stays null until then.
 */
package com.talrito.CalorieCount.Tasks;

import android.util.Log;

import com.talrito.CalorieCount.Activities.ISpeechProcessingActivity;
import com.talrito.CalorieCount.Activities.ISpeechRecordActivity;

import org.ispeech.FreeformType;
import org.ispeech.SpeechRecognizer;
import org.ispeech.SpeechRecognizerEvent;
import org.ispeech.SpeechResult;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class ISpeechRecordTask 
{
	private static final String TAG = "ISpeechRecordTask";
	private SpeechRecognizer recognizer = null;
	
	private ISpeechProcessingActivity processingActivityReference = null;
	private ISpeechRecordActivity recordActivityReference = null;
	
	/**
	 * When false, a completed result is only logged and dropped. The field default and the
	 * no-argument constructor both set it to true.
	 */
	private boolean processSpeech = true;
	/**
	 * A failed start, reported to the processing activity once it is set.
	 */
	private Exception startError = null;
	
	public ISpeechRecordTask()
	{
		this.processSpeech = true;
	}
	
	public ISpeechRecordTask(ISpeechRecordActivity reference) 
	{
		this.recordActivityReference = reference;
	}

	public void setProcessSpeech(boolean process_Speech)
	{
		this.processSpeech = process_Speech;
	}
	
	public void setProcessingActivityReference(ISpeechProcessingActivity processingActivityRef)
	{
		this.processingActivityReference = processingActivityRef;
		// Sends an earlier startRecord failure through the same onError path, so a failure that
		// happened before any processing activity existed is still reported. startError is never
		// reset, so each later call reports it again.
		if (startError != null)
			speechEvent.onError(startError);
	}
	
	public void stopRecording()
	{
		// recognizer is only assigned in startRecord, so calling this before startRecord throws a
		// NullPointerException.
		this.recognizer.stopRecord();
	}
	
	public boolean isRecording()
	{
		if(this.recognizer != null)
		{
			return this.recognizer.isRunning();
		}
		
		return false;
	}
	
	/**
	 * SDK exceptions are logged and kept, and reported as an error to the processing activity once it is set.
	 */
	public void startRecord()
	{
		try 
		{
			this.recognizer = SpeechRecognizer.getInstance(this.recordActivityReference);
			this.recognizer.setStreaming(true);
			this.recognizer.setFreeForm(FreeformType.FREEFORM_DICTATION);
			this.recognizer.setModel("calorie");
					
			this.recognizer.setChime(true);
			this.recognizer.setSilenceDetection(false);
			this.recognizer.startRecord(speechEvent);
		} 
		catch (InvalidApiKeyException e) 
		{
			Log.e(TAG, "Bad API Key");
			startError = e;
		} 
		catch (NoNetworkException e) 
		{
			Log.e(TAG, "Check your internet");	
			startError = e;
		} 
		catch (BusyException e) 
		{
			Log.e(TAG, "SDK IS BUSY");
			startError = e;
		}
	}

	private SpeechRecognizerEvent speechEvent = new SpeechRecognizerEvent() 
	{
		@Override
		public void onRecognitionComplete(SpeechResult result) 
		{
			Log.e(TAG, "onRecognitionComplete()");
			
			// The result is forwarded only when processing is enabled and a receiver is set. For
			// example, after setProcessSpeech(false) it is only logged.
			if(processSpeech && processingActivityReference != null)
			{
				processingActivityReference.processSpeechResult(result);
			}
			else
			{	
				Log.e(TAG, "Recording cancelled manually, not processing speech.");
			}
		}

		@Override
		public void onRecordingCancelled() 
		{ 
			Log.e(TAG, "onRecordingCancelled()");
		}
		
		@Override
		public void onRecordingComplete(){
			Log.e(TAG, "onRecordingComplete()");
		}
		
		@Override
		public void onError(Exception exception){
			Log.e(TAG, "onError()");
			// If no processing activity is set yet, SDK errors arriving here are only logged. Only
			// the exceptions caught in startRecord are kept for replay.
			if (processingActivityReference != null)
			{
				processingActivityReference.processSpeechError();
			}
		}
	};
	
}
