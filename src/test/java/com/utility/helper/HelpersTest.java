/*
 * Checks each Unity-facing helper under Robolectric against the shadowed Android services, reading
 * what reached Unity from the log. setUp points UnityPlayer.currentActivity at a fresh activity
 * and calls AudioHelper.Init. tearDown calls AudioHelper.Destroy, so each Init is paired with a
 * Destroy.
 */
package com.utility.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private Activity m_activity;
	private AudioManager m_audioManager;

	@Before
	public void setUp() {
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
		UnityPlayer.currentActivity = m_activity;
		AudioHelper.Init();
	}

	@After
	public void tearDown() {
		AudioHelper.Destroy();
	}

	/** What the Unity stand-in received, as "object.method(message)". */
	public static List<String> unityGot() {
		List<String> m_msgs = new ArrayList<>();
		// Reads every log entry tagged UnityPlayer, which is where UnitySendMessage writes, in the
		// order written.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			m_msgs.add(item.msg);
		}
		return m_msgs;
	}

	private static void notifyVolumeSettings() {
		// Notifies the system settings URI and runs the main looper, so queued change callbacks
		// run before the assertion.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void volumeChangesReachUnityUntilDestroy() {
		AudioHelper.AndroidSetMusicStreamVolume(3);
		AudioHelper.AndroidSetSystemStreamVolume(2);
		AudioHelper.AndroidSetVoiceStreamVolume(1);
		// One notification yields one message per stream, in music, system, voice order, with the
		// values just set.
		notifyVolumeSettings();
		assertEquals(Arrays.asList("AudioCallbackWrapper.onMusicVolumeChanged(3)",
				"AudioCallbackWrapper.onSystemVolumeChanged(2)", "AudioCallbackWrapper.onVoiceVolumeChanged(1)"), unityGot());
		// After Destroy, a volume change and notification add no message, so the count stays at 3.
		AudioHelper.Destroy();
		m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		notifyVolumeSettings();
		assertEquals(3, unityGot().size());
	}

	@Test
	public void setVolumeIsClampedToRange() {
		// A value above max is clamped: max+5 reads back as max, and later -3 reads back as 0.
		AudioHelper.AndroidSetMusicStreamVolume(AudioHelper.AndroidGetMaxMusicStreamVolume() + 5);
		assertEquals(AudioHelper.AndroidGetMaxMusicStreamVolume(), AudioHelper.AndroidGetMusicStreamVolume());
		AudioHelper.AndroidSetVoiceStreamVolume(-3);
		assertEquals(0, AudioHelper.AndroidGetVoiceStreamVolume());
	}

	@Test
	public void vibrateSwitchSetsRingerMode() {
		// true sets vibrate mode, and false restores normal mode.
		AudioHelper.AndroidEnableVibrate(true);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, m_audioManager.getRingerMode());
		AudioHelper.AndroidEnableVibrate(false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, m_audioManager.getRingerMode());
	}

	@Test
	public void clipboardTextIsReadOnce() {
		assertTrue(ClipboardHelper.SetMsgToClipboard("room 42"));
		assertEquals("room 42", ClipboardHelper.GetMsgFromClipboard());
		// The second read returns "", so text is handed over only once.
		assertEquals("", ClipboardHelper.GetMsgFromClipboard());
	}

	@Test
	public void launchesOnlyInstalledApps() {
		PackageInfo m_info = new PackageInfo();
		m_info.packageName = "com.example.game";
		shadowOf(m_activity.getPackageManager()).installPackage(m_info);
		// For an installed package, the named activity is started and true is returned.
		assertTrue(LaunchAppHelper.AndroidLaunchApp("com.example.game", "com.example.game.Main"));
		assertEquals(new ComponentName("com.example.game", "com.example.game.Main"),
				shadowOf(m_activity).getNextStartedActivity().getComponent());
		// A missing package or an empty class name returns false.
		assertFalse(LaunchAppHelper.AndroidLaunchApp("com.example.missing", "com.example.missing.Main"));
		assertFalse(LaunchAppHelper.AndroidLaunchApp("com.example.game", ""));
	}

	@Test
	public void locationIsLastGpsFix() {
		// With no GPS fix the result is a fixed string with a space after the comma, unlike the
		// formatted fix below.
		assertEquals("{\"lat\":0, \"lng\":0}", LocationHelper.GetLocation());
		Location m_fix = new Location(LocationManager.GPS_PROVIDER);
		m_fix.setLatitude(31.5);
		m_fix.setLongitude(121.25);
		shadowOf((LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, m_fix);
		// The last known GPS fix is reported as lat and lng, for example 31.5 and 121.25.
		assertEquals("{\"lat\":31.5,\"lng\":121.25}", LocationHelper.GetLocation());
	}

	@Test
	public void bridgeDropsIncompleteMessages() {
		// An empty method name or a null message is dropped; only the complete message reaches
		// Unity.
		SendMsgUnity.SendMsgToUnity("Lobby", "", "x");
		SendMsgUnity.SendMsgToUnity("Lobby", "onChat", null);
		SendMsgUnity.SendMsgToUnity("Lobby", "onChat", "hi");
		assertEquals(Arrays.asList("Lobby.onChat(hi)"), unityGot());
	}
}
