/*
 * Robolectric tests for the Statistics activity that a placed widget opens. Each test sets phone
 * readings, shared preferences or StatInfo values, then opens the screen with the widget id and
 * sometimes the data alarm flag. It then reads text views, colours, dialogs, menu actions and
 * started intents. Signal refresh and the data counter blink come from background work that posts
 * to the main thread, so those tests sleep in real time and then idle the main looper. closeScreen
 * takes down the last opened screen after every test.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The statistics screen that a widget opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {

	private HomeScreen home;
	private int widgetId;
	private ActivityController<Statistics> screen;

	@Before
	public void placeWidget() {
		home = new HomeScreen();
		widgetId = home.place();
	}

	@After
	public void closeScreen() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * Keeps the controller so closeScreen, or the test itself, can take the screen down.
	 */
	private Statistics open(Intent intent) {
		screen = Robolectric.buildActivity(Statistics.class, intent).setup();
		return screen.get();
	}

	private Statistics open(boolean dataAlarm) {
		return open(new Intent(home.app, Statistics.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
				.putExtra(PhoneCenterService.DATA_ALARM_FLAG, dataAlarm));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/** Lets the screen's background work post what it has and runs it on the main thread. */
	private static void waitAndRun(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingTheWidgetShowsWhatThePhoneReportsAndTheHistory() {
		home.phone().setNetworkOperatorName("Acme Mobile");
		home.phone().setNetworkOperator("310260");
		home.phone().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.phone().setNetworkCountryIso("us");
		home.phone().setSimState(TelephonyManager.SIM_STATE_READY);
		home.phone().setSimOperatorName("Acme SIM");
		home.phone().setSimOperator("310261");
		home.phone().setSimCountryIso("ca");
		home.phone().setIsNetworkRoaming(true);
		home.phone().setDataState(TelephonyManager.DATA_CONNECTED);
		home.phone().setDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		StatInfo statistics = home.app.statistics;
		statistics.stats[TelephonyManager.NETWORK_TYPE_LTE] = new int[] { 997, -60, -100, -79770 };
		statistics.stats[TelephonyManager.NETWORK_TYPE_HSPA] = new int[] { 3, -90, -96, -279 };

		// Clicking the widget starts the activity; the recorded intent is then opened by hand,
		// because the shadow app only records it.
		home.view(widgetId).performClick();
		Statistics stats = open(shadowOf(home.app).getNextStartedActivity());

		assertEquals("Acme Mobile", text(stats, R.id.operator_tv));
		assertEquals("310260", text(stats, R.id.operator_id_tv));
		assertEquals("GSM", text(stats, R.id.protocol_tv));
		// Country codes are shown upper-cased, so "us" becomes US.
		assertEquals("US", text(stats, R.id.network_country_tv));
		assertEquals("Ready", text(stats, R.id.sim_state_tv));
		assertEquals("Acme SIM", text(stats, R.id.sim_operator_tv));
		assertEquals("310261", text(stats, R.id.sim_operator_id_tv));
		assertEquals("CA", text(stats, R.id.sim_country_tv));
		assertEquals("Yes", text(stats, R.id.roaming_tv));

		String since = DateFormat.getDateInstance().format(statistics.statsSince);
		// The free build labels both history starts as limited to 48 hours.
		assertEquals(since + " (48 hours only)", text(stats, R.id.network_history_start_tv));
		assertEquals(DateFormat.getDateInstance().format(statistics.counterSince)
				+ " (48 hours only)", text(stats, R.id.data_history_start_tv));
		// With the auto reset box off, no date is shown.
		assertEquals("Deactivated", text(stats, R.id.next_reset_tv));
		assertEquals("N/A", text(stats, R.id.data_counter_tv));
		assertEquals("Connected", text(stats, R.id.data_state_tv));
		assertEquals("Sending & Receiving", text(stats, R.id.data_activity_tv));

		int lte = TelephonyManager.NETWORK_TYPE_LTE, hspa = TelephonyManager.NETWORK_TYPE_HSPA;
		// Per-type rows use view ids made from the network type plus 100 for name, 200 for share
		// of data points, 300 for best, 400 for worst and 500 for average.
		assertEquals("LTE, 4G", text(stats, lte + 100));
		// LTE has 997 of 1000 points, shown rounded as 100%, and HSPA's 3 show as <1%. The
		// averages are -79770 / 997, about -80, and -279 / 3 = -93.
		assertEquals("100%", text(stats, lte + 200));
		assertEquals("-60", text(stats, lte + 300));
		assertEquals("-100", text(stats, lte + 400));
		assertEquals("-80", text(stats, lte + 500));
		assertEquals("HSPA, 3G", text(stats, hspa + 100));
		assertEquals("<1%", text(stats, hspa + 200));
		assertEquals("-93", text(stats, hspa + 500));
		// HSPA's best of -90 is coloured yellow and its worst of -96 red.
		assertEquals(Color.YELLOW, ((TextView) stats.findViewById(hspa + 300)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) stats.findViewById(hspa + 400)).getCurrentTextColor());
	}

	@Test
	public void simFieldsWaitForAReadySim() {
		home.phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
		home.phone().setSimOperatorName("Acme SIM");
		home.phone().setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		home.phone().setIsNetworkRoaming(false);
		Statistics stats = open(false);
		assertEquals("Missing", text(stats, R.id.sim_state_tv));
		// With the SIM absent, its operator and country read None even though an operator name is
		// set.
		assertEquals("None", text(stats, R.id.sim_operator_tv));
		assertEquals("None", text(stats, R.id.sim_country_tv));
		assertEquals("CDMA", text(stats, R.id.protocol_tv));
		assertEquals("No", text(stats, R.id.roaming_tv));
	}

	@Test
	public void theNextAutoResetIsTheChosenDayStillToCome() {
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX, true);
		Calendar next = Calendar.getInstance();
		// Tomorrow's day of the month gives tomorrow's date, even across a month end, because that
		// day still counts as to come.
		next.add(Calendar.DAY_OF_MONTH, 1);
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_DAY, next.get(Calendar.DAY_OF_MONTH));
		assertEquals(DateFormat.getDateInstance().format(next.getTime()),
				text(open(false), R.id.next_reset_tv));
		screen.pause().stop().destroy();

		// Today's day has passed for this month.
		next = Calendar.getInstance();
		home.set(Prefs.KEY_PREFIX_AUTO_RESET_DAY, next.get(Calendar.DAY_OF_MONTH));
		// Today's own day counts as passed, so the date is one month on.
		next.add(Calendar.MONTH, 1);
		assertEquals(DateFormat.getDateInstance().format(next.getTime()),
				text(open(false), R.id.next_reset_tv));
	}

	@Test
	public void signalValuesRefreshAndMarkWhatIsOutOfRange() throws Exception {
		home.network(TelephonyManager.NETWORK_TYPE_EVDO_A);
		home.cdma(-90, -80);
		Statistics stats = open(false);
		waitAndRun(1100);
		assertEquals("EVDO A, 3G", text(stats, R.id.network_tv));
		assertEquals("-80", text(stats, R.id.evdo_tv));
		assertEquals("-90", text(stats, R.id.cdma_tv));
		// The unset GSM part reports 99, shown as not detectable, and its unset bit error rate of
		// Integer.MAX_VALUE is marked invalid in cyan.
		assertEquals("99    (Not Detectable)", text(stats, R.id.gsm_tv));
		assertEquals("-20", text(stats, R.id.evdoecio_tv));
		assertEquals("-20", text(stats, R.id.cdmaecio_tv));
		assertEquals("4", text(stats, R.id.evdosnr_tv));
		assertEquals(Integer.MAX_VALUE + "    (Invalid)", text(stats, R.id.gsmber_tv));
		assertEquals(Color.CYAN, ((TextView) stats.findViewById(R.id.gsmber_tv)).getCurrentTextColor());

		home.network(TelephonyManager.NETWORK_TYPE_UMTS);
		home.gsm(-71);
		waitAndRun(1100);
		assertEquals("UMTS, 3G", text(stats, R.id.network_tv));
		// A GSM reading of -71 dBm shows as its ASU of 21, and the now unset EVDO value shows as
		// invalid.
		assertEquals("21", text(stats, R.id.gsm_tv));
		assertEquals("0", text(stats, R.id.gsmber_tv));
		assertEquals(Integer.MAX_VALUE + "    (Invalid)", text(stats, R.id.evdo_tv));
	}

	@Test
	public void theDataAlarmToastsAndBlinksTheDataUsed() throws Exception {
		Statistics stats = open(true);
		assertEquals("Data Usage Limit Reached", ShadowToast.getTextOfLatestToast());
		// After 1300 ms the counter and its title are red, and after another 1300 ms the counter
		// is transparent again, so they alternate.
		waitAndRun(1300);
		for (int id : new int[] { R.id.data_counter_tv, R.id.data_used_title_tv }) {
			assertEquals(Color.RED, background(stats, id));
		}
		waitAndRun(1300);
		assertEquals(Color.TRANSPARENT, background(stats, R.id.data_counter_tv));

		// Closed, the screen blinks no more.
		screen.pause().stop().destroy();
		// Cleared so closeScreen does not destroy the screen a second time.
		screen = null;
		waitAndRun(1300);
		assertEquals(Color.TRANSPARENT, background(stats, R.id.data_counter_tv));
	}

	@Test
	public void theInfoScreenShowsUntilItsBoxIsTicked() {
		open(false);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		((CheckBox) info.findViewById(R.id.showAgainCheckBox)).setChecked(true);
		// Ticking the box closes the dialog at once and stores false under the info screen key.
		assertFalse(info.isShowing());
		assertFalse(home.prefs.getBoolean(Prefs.KEY_SHOW_INFO_SCREEN, true));

		screen.pause().stop().destroy();
		open(false);
		// The latest dialog is still the old one, so reopening the screen showed no new info
		// screen.
		assertSame(info, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsOpensThisWidgetsPrefsAndItsReturnRedrawsAndCloses() {
		Statistics stats = open(false);
		ShadowActivity shadow = shadowOf(stats);
		assertTrue(shadow.clickMenuItem(R.id.settings));
		ShadowActivity.IntentForResult prefs = shadow.getNextStartedActivityForResult();
		assertEquals(Prefs.class.getName(), prefs.intent.getComponent().getClassName());
		assertEquals(widgetId, prefs.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		home.set(Prefs.KEY_PREFIX_BACKGROUND + widgetId, "traffic");
		// The background change made while Prefs was open is applied on its OK result: the widget
		// is redrawn with the traffic layout and this screen finishes.
		shadow.receiveResult(prefs.intent, Activity.RESULT_OK, null);
		assertTrue(home.view(widgetId).findViewById(R.id.traffic_tv) != null);
		assertTrue(stats.isFinishing());
	}

	@Test
	public void aboutAndHelpOpenTheirDialogs() {
		Statistics stats = open(false);
		Dialog info = ShadowDialog.getLatestDialog();
		shadowOf(stats).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		// The info screen opens first, so the about dialog is told apart from it by identity.
		assertNotSame(info, about);
		assertEquals("About", shadowOf(about).getTitle());
		shadowOf(stats).clickMenuItem(R.id.help);
		assertEquals("Help", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void tappingTheTableClosesTheScreen() {
		Statistics stats = open(false);
		stats.findViewById(R.id.tableLayout1).performClick();
		assertTrue(stats.isFinishing());
	}

	@Test
	public void freeBuildShowsTheAdAboveTheTableAndAnUpgradeButton() {
		Statistics stats = open(false);
		// 950 is the id under which the screen adds the ad view.
		View ad = stats.findViewById(950);
		assertTrue(ad instanceof AdView);
		assertSame(stats.findViewById(R.id.stats_relative_layout), ad.getParent());
		View scroll = stats.findViewById(R.id.scrollView1);
		RelativeLayout.LayoutParams table = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
		assertEquals(950, table.getRule(RelativeLayout.ABOVE));
		// Laid out, the table keeps the room above a banner-high ad at the window's bottom.
		assertTrue(scroll.getHeight() > 0);
		// The ad sits below the scroll view and ends at the bottom of its parent.
		assertTrue(ad.getHeight() > 0 && ad.getTop() >= scroll.getBottom());
		assertEquals(((View) ad.getParent()).getHeight(), ad.getBottom());

		stats.findViewById(R.id.imageButton1).performClick();
		Intent market = shadowOf(stats).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=gdip.android.phonecenterpro", market.getDataString());
	}

}
