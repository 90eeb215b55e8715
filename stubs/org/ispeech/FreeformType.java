// Stand-in for the iSpeech SDK's FreeformType (kind of free speech to recognise).
package org.ispeech;

public enum FreeformType {
	FREEFORM_DICTATION
}
