// Stand-in for the iSpeech SDK's InvalidApiKeyException: the API key is not accepted.
package org.ispeech.error;

public class InvalidApiKeyException extends Exception {
}
