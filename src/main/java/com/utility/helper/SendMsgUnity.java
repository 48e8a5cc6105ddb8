/*
 * Forwards a string to a named method on a Unity GameObject. It drops the call when any argument
 * is null or the object or method name is empty, but still sends an empty message.
 */
package com.utility.helper;

import android.annotation.SuppressLint;

import com.unity3d.player.UnityPlayer;

public class SendMsgUnity {
	public final static String LOG_TAG = "Unity";
	@SuppressLint("NewApi")
	public static void SendMsgToUnity(String m_GameObject, String m_Callback, String m_Msg) {
		if( m_GameObject == null || m_Msg == null || m_Callback == null ) {
			return;
		}
		if( m_GameObject.isEmpty() || m_Callback.isEmpty()) {
			return;
		}	
		UnityPlayer.UnitySendMessage(m_GameObject, m_Callback, m_Msg);
	}
}
