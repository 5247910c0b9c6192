/*
 * Robolectric tests for how the running service turns signal readings into statistics. Each
 * reading is given through the shadow phone under a network type. The app's StatInfo keeps, per
 * type, an array of data point count, best, worst and sum in dBm. The tests also check the
 * widget's latest signal text, saving to the statistics file and the free build's 48-hour limit.
 */
package gdip.android.phonecentercommon;

import static gdip.android.phonecentercommon.HomeScreen.UNAVAILABLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signal readings become per-network-type statistics: count, best, worst and sum in dBm.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalStatisticsTest {

	private HomeScreen home;
	private int widgetId;
	private StatInfo statistics;

	@Before
	public void placeWidget() {
		home = new HomeScreen();
		widgetId = home.place();
		statistics = home.app.statistics;
	}

	@Test
	public void gsmReadingsAreKeptPerNetworkTypeInDbm() {
		home.network(TelephonyManager.NETWORK_TYPE_UMTS);
		home.gsm(-71);
		home.gsm(-101);
		home.gsm(-91);
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.gsm(-61);
		// -71, -101 and -91 give count 3, best -71, worst -101 and sum -263; the later LTE reading
		// goes only to its own row.
		assertArrayEquals(new int[] { 3, -71, -101, -263 },
				statistics.stats[TelephonyManager.NETWORK_TYPE_UMTS]);
		assertArrayEquals(new int[] { 1, -61, -61, -61 },
				statistics.stats[TelephonyManager.NETWORK_TYPE_LTE]);
		assertEquals("-61dBm", home.text(widgetId, R.id.lowerTv));
	}

	@Test
	public void evdoAndCdmaFallBackOnEachOtherAndDropWhatIsUnreported() {
		int evdo = TelephonyManager.NETWORK_TYPE_EVDO_A;
		home.network(evdo);
		home.cdma(-90, -80);
		// On EVDO_A the EVDO value is preferred, and with EVDO unreported the CDMA value -95 is
		// taken, so the row holds -80 and -95 with sum -175.
		home.cdma(-95, UNAVAILABLE);
		assertArrayEquals(new int[] { 2, -80, -95, -175 }, statistics.stats[evdo]);

		int cdma = TelephonyManager.NETWORK_TYPE_1xRTT;
		home.network(cdma);
		// On 1xRTT the CDMA value comes first: -100, then EVDO's -85 when CDMA is unreported, for
		// a sum of -185.
		home.cdma(-100, -80);
		home.cdma(UNAVAILABLE, -85);
		assertArrayEquals(new int[] { 2, -85, -100, -185 }, statistics.stats[cdma]);

		// Counted as a reading, but no value reaches the statistics or the widget.
		home.cdma(UNAVAILABLE, UNAVAILABLE);
		assertArrayEquals(new int[] { 3, -85, -100, -185 }, statistics.stats[cdma]);
		assertEquals("-85dBm", home.text(widgetId, R.id.lowerTv));
	}

	@Test
	public void statisticsAreSavedEveryTenReadings() {
		home.network(TelephonyManager.NETWORK_TYPE_HSPA);
		for (int i = 0; i < 10; i++) {
			home.gsm(-75);
		}
		// Ten readings write nothing; the eleventh saves a file that holds ten data points.
		assertFalse(home.app.getFileStreamPath(PhoneCenterService.statFile).exists());
		home.gsm(-75);
		StatInfo saved = new StatInfo();
		assertTrue(saved.readFileStats(home.app, PhoneCenterService.statFile));
		assertEquals(10, saved.stats[TelephonyManager.NETWORK_TYPE_HSPA][StatInfo.DATA_POINTS]);
	}

	@Test
	public void freeBuildStartsOverAfterFortyEightHours() {
		home.network(TelephonyManager.NETWORK_TYPE_HSPA);
		home.gsm(-75);
		home.gsm(-75);
		Date twoDaysAgo = new Date(System.currentTimeMillis() - 49L * 3600 * 1000);
		// Moving both start dates 49 hours back makes the next reading start the statistics over
		// with only -81.
		statistics.statsSince = twoDaysAgo;
		statistics.counterSince = twoDaysAgo;
		home.gsm(-81);
		assertArrayEquals(new int[] { 1, -81, -81, -81 },
				statistics.stats[TelephonyManager.NETWORK_TYPE_HSPA]);
		assertTrue(statistics.counterSince.after(twoDaysAgo));
		assertTrue(home.app.getFileStreamPath(PhoneCenterService.statFile).exists());
	}

}
