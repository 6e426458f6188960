/*
 * Robolectric checks of the Unity ID bridge. getTTID must give a 64-hex-digit ID that stays the
 * same across calls and is stored in another form. An unreadable stored value must be replaced.
 * String encryption must round-trip and give null under another key.
 */
package jp.co.jalmevik.android.aries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.aries.idManager.Encryption;
import jp.co.jalmevik.android.aries.idManager.IdManagerUnityBrigde;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test first points UnityPlayer.currentActivity at a fresh Robolectric activity, so
		// the bridge has a live activity to work with.
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void getTTIDGivesTheSameStoredIdEachTime() {
		IdManagerUnityBrigde.initializeApplicationValues(true, "uuid_prefs");
		String id = IdManagerUnityBrigde.getTTID();
		assertTrue(id, id.matches("[0-9a-f]{64}"));

		String stored = activity.getSharedPreferences("uuid_prefs", Context.MODE_PRIVATE).getString("uuid", "");
		assertNotEquals("", stored);
		// The stored value differs from the returned ID, so preferences do not keep the ID in
		// plain form.
		assertNotEquals(id, stored);
		assertEquals(id, IdManagerUnityBrigde.getTTID());
	}

	@Test
	public void anUnreadableStoredIdIsReplaced() {
		IdManagerUnityBrigde.initializeApplicationValues(false, "broken_prefs");
		// The value is planted before the first call, which forces the unreadable path. The
		// repeated call then shows that the replacement was stored.
		activity.getSharedPreferences("broken_prefs", Context.MODE_PRIVATE).edit().putString("uuid", "not base64 !").commit();
		String id = IdManagerUnityBrigde.getTTID();
		assertTrue(id.matches("[0-9a-f]{64}"));
		assertEquals(id, IdManagerUnityBrigde.getTTID());
	}

	@Test
	public void stringKeyEncryptionRoundTripsAndRefusesAnotherKey() {
		String key = "0123456789abcdef";
		String encrypted = Encryption.encryptString("player-42", key, null, true, true);
		assertNotEquals("player-42", encrypted);
		assertEquals("player-42", Encryption.decryptString(encrypted, key, null, true));
		assertNull(Encryption.decryptString(encrypted, "fedcba9876543210", null, true));
	}
}
