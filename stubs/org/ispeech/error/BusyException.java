// Stand-in for the iSpeech SDK's BusyException: the recogniser is already recording.
package org.ispeech.error;

public class BusyException extends Exception {
}
