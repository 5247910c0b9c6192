/*
 * Covers what happens when widgets are removed. Host broadcasts are handed straight to a new
 * PhoneCenterWidgetProvider, and the tests check the preferences, the service stop request and the
 * statistics file the service leaves behind. Deleting one widget removes only the keys ending in
 * its id. Disabling the last widget clears every preference and asks for the service to stop. A
 * later service creation reads the statistics back from PhoneCenterService.statFile, and a file it
 * cannot read is deleted and the statistics are reset.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Removing widgets drops their settings; removing the last one stops the service, whose
 * statistics outlive it in vstats.ser.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRemovalTest {

	private HomeScreen home;

	@Before
	public void setUp() {
		home = new HomeScreen();
	}

	/**
	 * Calls onReceive directly instead of broadcasting, so the provider's work is finished by the
	 * time the next line runs.
	 */
	private void hostSends(Intent broadcast) {
		new PhoneCenterWidgetProvider().onReceive(home.app, broadcast);
	}

	@Test
	public void deletingAWidgetDropsOnlyItsOwnKeys() {
		int removed = home.place();
		int kept = home.place();
		home.set(Prefs.KEY_PREFIX_CARRIER_CHKBOX + removed, false);
		// This key has no widget id appended, so it belongs to no single widget and must survive
		// the deletion.
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX, true);
		hostSends(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
		for (String prefix : Prefs.KEYS_SHARED) {
			assertFalse(home.prefs.contains(prefix + removed));
		}
		// The kept widget still holds its own keys, including the default "square_solid"
		// background.
		assertTrue(home.prefs.getBoolean(Prefs.KEY_PREFIX_VALID + kept, false));
		assertEquals("square_solid", home.prefs.getString(Prefs.KEY_PREFIX_BACKGROUND + kept, null));
		assertTrue(home.prefs.getBoolean(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX, false));
	}

	@Test
	public void removingTheLastWidgetStopsTheServiceAndKeepsItsStatistics() {
		home.place();
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX, true);
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.gsm(-71);
		home.gsm(-91);

		hostSends(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// Disabling empties the preferences entirely, including the global data alarm key.
		assertTrue(home.prefs.getAll().isEmpty());
		Intent stopped = shadowOf(home.app).getNextStoppedService();
		assertEquals(PhoneCenterService.class.getName(), stopped.getComponent().getClassName());
		// Destroying the service, as the stop request would, is when its statistics outlive it in
		// the file.
		home.service.destroy();

		// A later start, in a new process, reads the statistics back.
		home.app.statistics = new StatInfo();
		Robolectric.buildService(PhoneCenterService.class).create();
		// Two LTE readings give a count of 2, the values -71 and -91, and -162 = -71 + -91.
		assertArrayEquals(new int[] { 2, -71, -91, -162 },
				home.app.statistics.stats[TelephonyManager.NETWORK_TYPE_LTE]);
	}

	@Test
	public void aCorruptStatisticsFileIsDeletedAndTheStatisticsReset() throws Exception {
		FileOutputStream file = home.app.openFileOutput(PhoneCenterService.statFile,
				Context.MODE_PRIVATE);
		file.write("not statistics".getBytes());
		file.close();
		// A nonzero count planted in memory shows that the later 0 comes from a reset, not from
		// nothing being loaded.
		home.app.statistics.stats[TelephonyManager.NETWORK_TYPE_LTE][StatInfo.DATA_POINTS] = 5;

		// Placing the widget creates the service, which fails to read the bytes written above,
		// shows a toast and deletes the file.
		home.place();
		assertEquals("Statistics file corrupt, statistics reset", ShadowToast.getTextOfLatestToast());
		assertFalse(home.app.getFileStreamPath(PhoneCenterService.statFile).exists());
		assertEquals(0,
				home.app.statistics.stats[TelephonyManager.NETWORK_TYPE_LTE][StatInfo.DATA_POINTS]);
	}

}
