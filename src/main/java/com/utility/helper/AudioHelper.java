/*
 * Exposes device volume for the music, system and voice-call streams to Unity and pushes volume
 * changes back to it. Init creates one static instance, caches the AudioManager and registers a
 * settings observer. The observer keeps the last seen level of each stream and, on each change
 * under Settings.System, messages Unity only for the streams whose level moved. The static getters
 * and setters all go through that instance, so Init must run before them, and after Destroy they
 * fail until Init runs again.
 */
package com.utility.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class AudioHelper {
	 private static AudioHelper m_AudioHelper = null;
	 private static int MAX_VOLUME = 100;
	 /**
	  * Lower clamp for every setter; the upper clamp is queried per stream from AudioManager.
	  */
	 private static final int MIN_VOLUME = 0;
	 private SettingsContentObserver m_SettingContentObserver = null;
	 private AudioManager m_AudioManager = null;
	    
	 /**
	  * onChange receives no stream identity, so each call polls all three streams and compares
	  * them with the levels cached at construction or at the previous change.
	  */
	 class SettingsContentObserver extends ContentObserver { 
		Context context;
		AudioManager audioManager = null;
		int m_oldMusicVolume = 0;
		int m_oldSystemVolume = 0;
		int m_oldVoiceVolume = 0;
	    public SettingsContentObserver( Context c, Handler handler ) { 
	        super( handler ); 
	        context = c;
	        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        // Seeding with the current levels stops the first notification from reporting streams
	        // that did not change.
	        m_oldMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
	        m_oldSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); 
	        m_oldVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); 
	    } 
	    
	    @Override
	    public boolean deliverSelfNotifications() { 
	        return super.deliverSelfNotifications(); 
	    } 
	    
	    @Override 
	    public void onChange( boolean selfChange ) { 
	        super.onChange( selfChange ); 
	   
	        int m_musicVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
	        int m_systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);  
	        int m_voiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); 
	        // Each cache is updated before sending. For example, music moving from 5 to 7 sends
	        // "7" to onMusicVolumeChanged, and a later notification still at 7 sends nothing.
	        if( m_oldMusicVolume != m_musicVolume ) {
	        	m_oldMusicVolume = m_musicVolume; 
	        	SendMsgUnity.SendMsgToUnity(DefinedCallbacks.m_AudioCallbackWrapper, DefinedCallbacks.m_onMusicVolumeChanged, String.valueOf(m_musicVolume));
	        }
	        if( m_oldSystemVolume != m_systemVolume ) {
	        	m_oldSystemVolume = m_systemVolume; 
	        	SendMsgUnity.SendMsgToUnity(DefinedCallbacks.m_AudioCallbackWrapper, DefinedCallbacks.m_onSystemVolumeChanged, String.valueOf(m_systemVolume));
	        }
	        if( m_oldVoiceVolume != m_voiceVolume ) {
	        	 m_oldVoiceVolume = m_voiceVolume; 
	        	 SendMsgUnity.SendMsgToUnity(DefinedCallbacks.m_AudioCallbackWrapper, DefinedCallbacks.m_onVoiceVolumeChanged, String.valueOf(m_voiceVolume));
	        }
	   } 
	 } 
	 
	 
	 /**
	  * A second call while an instance exists does nothing, so the observer is registered at most
	  * once.
	  */
	 public static void Init() {
		  if(m_AudioHelper == null) {
			  m_AudioHelper = new AudioHelper();
			  m_AudioHelper.m_AudioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			  m_AudioHelper.registerSystemVolumeListener();
		  }
	 }
	 
	 /**
	  * Works whether or not Init ran; clearing m_AudioHelper lets a later Init register a new
	  * observer.
	  */
	 public static void Destroy() {
		 if(m_AudioHelper != null) {
			 m_AudioHelper.unregisterVolumeChangeReceiver();
			 m_AudioHelper.m_AudioManager = null;
		 }
		 m_AudioHelper = null;
	 }
	 
	 private void registerSystemVolumeListener() {
	       // new Handler() binds to the calling thread's Looper, so that thread must have one, and
	       // onChange is delivered there.
	       m_SettingContentObserver =  new SettingsContentObserver(UnityPlayer.currentActivity.getBaseContext(),new Handler());
	       // notifyForDescendants is true so a change to any key under Settings.System reaches the
	       // observer.
	       UnityPlayer.currentActivity.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, m_SettingContentObserver);
	 }
	 
	private void unregisterVolumeChangeReceiver() {
		// Uses the application context's resolver, the same one used for registration.
		UnityPlayer.currentActivity.getApplicationContext().getContentResolver().unregisterContentObserver(m_SettingContentObserver);
	 }
	        
	 /** android 获取音乐流的当前系统音量值 */
	 public static int AndroidGetMusicStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	 }

	 /** android 设置音乐流的当前系统音量值 */
	 public static void AndroidSetMusicStreamVolume(int volume) {
			// Clamped to [0, max] before setting: with a max of 15, a request of 20 sets 15 and -3
			// sets 0. FLAG_SHOW_UI shows the system volume panel.
			int max_volume = AndroidGetMaxMusicStreamVolume();
			if (volume >=  max_volume) {
				volume = max_volume;
			} else if (volume <= MIN_VOLUME) {
				volume = MIN_VOLUME;
			}
			m_AudioHelper.m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	}
	    
	 /**android 获取音乐流的最大系统音量值*/
	 public static int AndroidGetMaxMusicStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	 }
	    
	 /**android 获取系统流的当前系统音量值*/
	 public static int AndroidGetSystemStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	 }
	       
	 /**android 设置系统流的当前系统音量值*/
	 public static void AndroidSetSystemStreamVolume(int volume) {
			// Same clamping as the music setter, against the system stream's own maximum.
			int max_volume = AndroidGetMaxSystemStreamVolume();
			if (volume >=  max_volume) {
				volume = max_volume;
			} else if (volume <= MIN_VOLUME) {
				volume = MIN_VOLUME;
			}
		    m_AudioHelper.m_AudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_SHOW_UI);
	 }
	    
	 /**android 获取系统流的最大系统音量值*/
	 public static int AndroidGetMaxSystemStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	 }
	    
	    /*android 获取语音电话流的当前音量值*/
	 public static int AndroidGetVoiceStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	 }
	 
	 /** android 设置语音流的当前音量*/
	 public static void AndroidSetVoiceStreamVolume(int volume) {
			// Same clamping, against the voice-call stream's maximum.
			int max_volume = AndroidGetMaxVoiceStreamVolume();
			if (volume >=  max_volume) {
				volume = max_volume;
			} else if (volume <= MIN_VOLUME) {
				volume = MIN_VOLUME;
			}
			m_AudioHelper.m_AudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.FLAG_SHOW_UI);
	 }
	    
	 /**android 获取语音电话流的最大音量值*/
	 public static int AndroidGetMaxVoiceStreamVolume() {
			return m_AudioHelper.m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	 }
	    
	 /**android 震动开关*/
	 public static void AndroidEnableVibrate(boolean bEnable) {
			// false sets normal mode rather than restoring the previous mode, so a silent device
			// becomes normal.
			m_AudioHelper.m_AudioManager.setRingerMode(bEnable ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
	 }
}
