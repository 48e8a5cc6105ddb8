package com.utility.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.lanlarex.zhaduizi.wxapi.WeChatHelper;
import com.lanlarex.zhaduizi.wxapi.WeChatLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: does Unity's part on an Activity that Robolectric builds, calls the helpers and prints what they
 * returned; "I/UnityPlayer" lines are what Unity got. Not a test: the README's example command runs it alone. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		// Sends the log to stdout, so the I/UnityPlayer lines are visible.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioHelper.Init();
		AudioHelper.AndroidSetMusicStreamVolume(5);
		// The notify plus the idle below deliver the volume change to Unity before the prints.
		UnityPlayer.currentActivity.getApplicationContext().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("music volume: " + AudioHelper.AndroidGetMusicStreamVolume() + " of " + AudioHelper.AndroidGetMaxMusicStreamVolume());
		System.out.println("clipboard set: " + ClipboardHelper.SetMsgToClipboard("hello"));
		System.out.println("clipboard get: " + ClipboardHelper.GetMsgFromClipboard());
		System.out.println("location: " + LocationHelper.GetLocation());
		// Not installed, so this prints false.
		System.out.println("launch com.example.missing: " + LaunchAppHelper.AndroidLaunchApp("com.example.missing", "com.example.missing.Main"));
		SendMsgUnity.SendMsgToUnity("Lobby", "onChat", "hello from Java");
		WeChatHelper.Init("wx_example_app_id", "example_secret");
		// No WeChat answer follows, so this only sends the auth request and Unity gets no login
		// result.
		WeChatLogin.LoginWeChat("example");
		// After Destroy, volume changes no longer reach Unity.
		AudioHelper.Destroy();
	}
}
