// Stand-in for the iSpeech SDK's NoNetworkException: there is no network.
package org.ispeech.error;

public class NoNetworkException extends Exception {
}
