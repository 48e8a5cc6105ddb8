/*
 * Names of the Unity receiver object and methods that native code passes to SendMsgToUnity for
 * volume and location callbacks.
 */
package com.utility.helper;

public class DefinedCallbacks {

	 /**
	  * Not final, so the receiving object's name can be changed at runtime.
	  */
	 public static String m_AudioCallbackWrapper = "AudioCallbackWrapper";
	 public final static String m_onMusicVolumeChanged = "onMusicVolumeChanged";
	 public final static String m_onSystemVolumeChanged = "onSystemVolumeChanged";
	 public final static String m_onVoiceVolumeChanged = "onVoiceVolumeChanged";
	 public final static String m_onLocationChanged = "onLocationChanged";
}
