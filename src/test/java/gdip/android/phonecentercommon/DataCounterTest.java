/*
 * Robolectric tests for the widget's mobile data counter. Each test places a widget over a fixed
 * starting byte count, moves the shadow traffic counters forward and asks the running service to
 * redraw. It then checks the counter text, the app's statistics, stored preferences and posted
 * notifications. Growth is measured from the count at placement, and alarm and auto reset settings
 * are written straight into shared preferences before a redraw. Notifications are looked up by the
 * ids the service posts them under.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The mobile data counter, the data alarm and the monthly auto reset.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCounterTest {

	/**
	 * Notification ids under which the service posts the auto reset and the data alarm.
	 */
	private static final int AUTO_RESET_NOTIFICATION = 9300, ALARM_NOTIFICATION = 9301;
	private static final int START_BYTES = 1000000;

	private HomeScreen home;
	private int widgetId;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void placeWidgetWithTraffic() {
		// One million received bytes already exist before the widget appears, so the counter
		// starts from this baseline and shows 0B.
		ShadowTrafficStats.setMobileRxBytes(START_BYTES);
		ShadowTrafficStats.setMobileTxBytes(0);
		home = new HomeScreen();
		widgetId = home.place();
		manager = (NotificationManager) home.app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	/** Moves the phone's mobile byte count on by the given growth and redraws the widget. */
	private void use(int bytes) {
		// Only the sent count grows, so the total the service sees rises by exactly bytes; use(0)
		// only redraws.
		ShadowTrafficStats.setMobileTxBytes((int) TrafficStats.getMobileTxBytes() + bytes);
		home.service.startCommand(0, 2);
	}

	private String counter() {
		return home.text(widgetId, R.id.bottomTv);
	}

	@Test
	public void growthIsCountedAndShownInDecimalUnits() {
		assertEquals("0B", counter());
		use(999);
		assertEquals("999B", counter());
		// 999 + 1501 = 2500 bytes, shown as 2KB; the next step reaches 3,002,500 bytes, shown as
		// 3MB, so units step by 1000.
		use(1501);
		assertEquals("2KB", counter());
		use(3000000);
		assertEquals("3MB", counter());
		assertEquals(3002500, home.app.statistics.longByteCounter);
	}

	@Test
	public void aCounterThatRestartsLowerOnlyMovesTheBaseline() {
		use(5000);
		// The phone's total falls from 1,005,000 to 100 bytes; the counter keeps its 5000 and
		// counts growth only from the new, lower total.
		ShadowTrafficStats.setMobileRxBytes(100);
		ShadowTrafficStats.setMobileTxBytes(0);
		use(0);
		assertEquals(5000, home.app.statistics.longByteCounter);
		use(700);
		assertEquals(5700, home.app.statistics.longByteCounter);
	}

	@Test
	public void unsupportedCountsShowNotAvailable() {
		ShadowTrafficStats.setMobileRxBytes(TrafficStats.UNSUPPORTED);
		use(0);
		assertEquals("N/A", counter());
	}

	@Test
	public void passingTheLimitNotifiesOnceAndOpensStatisticsWithTheAlarm() {
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX, true);
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, "1");
		// Exactly 1,000,000 bytes against a limit of "1" does not notify, but one more byte does,
		// so the limit must be exceeded.
		use(1000000);
		assertEquals(0, notifications.size());

		use(1);
		Notification alarm = notifications.getNotification(ALARM_NOTIFICATION);
		assertEquals("Data Usage Limit Reached", alarm.tickerText.toString());
		Intent opens = shadowOf(alarm.contentIntent).getSavedIntent();
		assertEquals(Statistics.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra(PhoneCenterService.DATA_ALARM_FLAG, false));
		assertEquals(widgetId, opens.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// With the notification cleared, further growth posts nothing while the alarm stays
		// triggered.
		manager.cancelAll();
		use(1000);
		assertEquals(0, notifications.size());

		// Back below the limit the alarm re-arms, and passing it again notifies again.
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, "5");
		use(0);
		assertFalse(home.prefs.getBoolean("DATA_ALARM_TRIGGERED", true));
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, "1");
		use(0);
		assertEquals(1, notifications.size());
	}

	@Test
	public void theAlarmIsOffUntilItsBoxIsChecked() {
		home.set(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, "1");
		use(2000000);
		assertNull(notifications.getNotification(ALARM_NOTIFICATION));
	}

	@Test
	public void autoResetClearsTheCounterOnceOnItsDay() {
		use(2000000);
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX, true);
		// The reset day is set to today's day of the month, so the next redraw resets the counter.
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_DAY, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		use(0);
		assertEquals("0B", counter());
		Notification reset = notifications.getNotification(AUTO_RESET_NOTIFICATION);
		assertEquals("Data Usage Auto Reset", reset.tickerText.toString());
		assertTrue(home.app.getFileStreamPath(PhoneCenterService.statFile).exists());

		// Later the same day: counted again, not reset again.
		use(0);
		use(700);
		assertEquals("700B", counter());
	}

	@Test
	public void autoResetWaitsForItsDayAndForItsBox() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// A stale triggered flag is cleared on any redraw that does not reset, here because the
		// box is unchecked.
		home.set("AUTO_RESET_TRIGGERED", true);
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_DAY, today);
		use(2000);
		assertFalse(home.prefs.getBoolean("AUTO_RESET_TRIGGERED", true));
		assertEquals("2KB", counter());

		home.set(Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX, true);
		// This day is never today, so the flag clears again with no reset and no notification.
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_DAY, today == 1 ? 2 : today - 1);
		home.set("AUTO_RESET_TRIGGERED", true);
		use(0);
		assertFalse(home.prefs.getBoolean("AUTO_RESET_TRIGGERED", true));
		assertEquals("2KB", counter());
		assertNull(notifications.getNotification(AUTO_RESET_NOTIFICATION));
	}

}
