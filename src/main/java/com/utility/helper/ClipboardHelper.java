/*
 * Reads and writes plain text on the system clipboard for Unity, fetching the ClipboardManager
 * lazily from the current activity.
 */
package com.utility.helper;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public class ClipboardHelper {
	private static ClipboardManager   m_ClipboardManager = null;
	
	private static void EnsureManagerInstance() {
		if(  m_ClipboardManager == null ) {
			m_ClipboardManager = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
	}
	
	
	public static boolean SetMsgToClipboard(String msg) {
		EnsureManagerInstance();
		final  ClipData  mClipData = ClipData.newPlainText("text", msg);  
		m_ClipboardManager.setPrimaryClip(mClipData);
		Log.v(SendMsgUnity.LOG_TAG, "set msg to clipboard " + msg);
		// Always returns true; the text is also written to the verbose log.
		return true;
	}
	
	/**
	 * Reading consumes the clip: after the text is read, the clipboard is overwritten with an
	 * empty string. Returns "" when there is no clip and null when the first item has no text.
	 */
	public static String  GetMsgFromClipboard() {
		String m_result =  "";
		EnsureManagerInstance();
		if (m_ClipboardManager.hasPrimaryClip()) { 
		    CharSequence m_text = m_ClipboardManager.getPrimaryClip().getItemAt(0).getText();
		    m_result = m_text != null ? m_text.toString() : null;
		    SetMsgToClipboard("");
		}
		return m_result;
	}
}
