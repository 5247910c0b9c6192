/*
 * Robolectric tests that drive the Prefs configure activity the way a user does. Each test adds an
 * unconfirmed widget, opens its settings, taps preferences by key in the list view, answers the
 * dialogs they open and leaves with Back. It then checks shared preferences, the activity result,
 * the redrawn widget, the statistics file or the Statistics screen. Per-widget settings use a key
 * prefix followed by the widget id, while pro-only settings and reset actions use fixed keys.
 * Dialogs appear only after the main looper is idled, so every tap and button press ends with
 * settle.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The settings screen that configures a widget.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsScreenTest {

	/**
	 * Keys the free build disables; the background and text colour settings are also disabled, but
	 * they carry the widget id suffix and are checked separately.
	 */
	private static final String[] PRO_ONLY = { Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX,
			Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX,
			Prefs.KEY_PREFIX_AUTO_RESET_DAY, "RESET_NET_HISTORY", "RESET_DATA_HISTORY" };

	private HomeScreen home;
	private int widgetId;
	private ActivityController<Prefs> screen;

	@Before
	public void addWidgetAndOpenItsSettings() {
		// Fixed traffic counts are set before the widget is added, so data tests start from a
		// known total.
		ShadowTrafficStats.setMobileRxBytes(1000000);
		ShadowTrafficStats.setMobileTxBytes(0);
		home = new HomeScreen();
		widgetId = home.add();
		screen = home.configure(widgetId);
	}

	private Preference find(String key) {
		return screen.get().findPreference(key);
	}

	/** Taps a setting in the list, as the user does; a disabled one ignores the tap. */
	private void tap(String key) {
		// Walks the list adapter rather than the preference tree, because only a list click goes
		// through the enabled check; a key missing from the list fails the test.
		ListView list = screen.get().getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				settle();
				return;
			}
		}
		fail("no setting " + key);
	}

	/** Taps a setting that the free build disables, as the pro build lets the user. */
	private void tapAsPro(String key) {
		find(key).setEnabled(true);
		tap(key);
	}

	/** Lets the next frames draw: a dialog opens, or closes, on the screen. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void confirm(boolean ok) {
		// Acts on the most recently shown alert dialog, so it must follow the tap that opened that
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		settle();
	}

	/** Chooses an entry of the list dialog that a list setting opened. */
	private static void choose(int position) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, 0);
		settle();
	}

	private void back() {
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
	}

	@Test
	public void backConfirmsTheNewWidgetAndTheServiceDrawsItsSettings() {
		Prefs prefs = screen.get();
		// Before Back the result is already canceled and carries the widget id, so any other exit
		// leaves the widget unconfirmed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(prefs).getResultCode());
		assertEquals(widgetId, shadowOf(prefs).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Every shared per-widget key except the validity flag has a preference on the screen.
		for (String prefix : Prefs.KEYS_SHARED) {
			if (!prefix.equals(Prefs.KEY_PREFIX_VALID)) {
				assertNotNull(prefix, find(prefix + widgetId));
			}
		}
		// Opening the screen writes the default background before the user chooses anything.
		assertEquals("square_solid",
				home.prefs.getString(Prefs.KEY_PREFIX_BACKGROUND + widgetId, null));

		tap(Prefs.KEY_PREFIX_CARRIER_CHKBOX + widgetId);
		back();
		// Back switches the result to OK and stores the validity flag; the service then draws the
		// widget from its settings.
		assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
		assertTrue(home.prefs.getBoolean(Prefs.KEY_PREFIX_VALID + widgetId, false));
		assertEquals("Unknown", home.text(widgetId, R.id.four_topTv));
	}

	@Test
	public void leavingAnyOtherWayLeavesTheWidgetUnconfirmed() {
		screen.pause();
		// Pausing ends the screen without Back, so the validity flag is never written and the
		// widget keeps its empty placeholder layout.
		assertTrue(screen.get().isFinishing());
		assertFalse(home.prefs.contains(Prefs.KEY_PREFIX_VALID + widgetId));
		assertNotNull(home.view(widgetId).findViewById(R.id.square_relativelayout_empty));
		assertNull(home.view(widgetId).getBackground());
	}

	@Test
	public void choosingABackgroundSetsItsTextColour() {
		String background = Prefs.KEY_PREFIX_BACKGROUND + widgetId;
		tapAsPro(background);
		// Each background choice rewrites the text colour: entry 1 gives white and entry 2 gives
		// black.
		choose(1);
		assertEquals("translucent", home.prefs.getString(background, null));
		assertEquals("white", home.prefs.getString(Prefs.KEY_PREFIX_TEXT_COLOR + widgetId, null));

		tap(background);
		choose(2);
		assertEquals("black", home.prefs.getString(Prefs.KEY_PREFIX_TEXT_COLOR + widgetId, null));

		tapAsPro(Prefs.KEY_PREFIX_TEXT_COLOR + widgetId);
		choose(1);
		// Choosing a background after a text colour overrides that colour, so the widget ends with
		// black text.
		tap(background);
		choose(0);
		back();
		assertEquals(Color.BLACK, home.textColor(widgetId, R.id.topTv));
	}

	@Test
	public void theFieldBoxesDecideTheLines() {
		for (String prefix : new String[] { Prefs.KEY_PREFIX_CARRIER_CHKBOX,
				Prefs.KEY_PREFIX_NETWORK_CHKBOX, Prefs.KEY_PREFIX_GENERATION_CHKBOX,
				Prefs.KEY_PREFIX_STRENGTH_CHKBOX, Prefs.KEY_PREFIX_DATACOUNTER_CHKBOX }) {
			// Each tap toggles a box. Generation is tapped twice, so it alone ends as it began
			// while the other four flip, and the widget draws the generation as its single line.
			tap(prefix + widgetId);
		}
		tap(Prefs.KEY_PREFIX_GENERATION_CHKBOX + widgetId);
		back();
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.gsm(-71);
		assertEquals("(4G)", home.text(widgetId, R.id.one_centerTv));
	}

	@Test
	public void theDataAlarmTakesALimitInWholeMegabytes() {
		tapAsPro(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX);
		tapAsPro(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT);
		EditTextPreference limit = (EditTextPreference) find(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT);
		// The limit field accepts digits only, and the value is stored as a string.
		assertEquals(InputType.TYPE_CLASS_NUMBER, limit.getEditText().getInputType());
		limit.getEditText().setText("2");
		confirm(true);
		assertEquals("2", home.prefs.getString(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT, null));
		back();

		// Growth just over two million bytes past the setup count exceeds a limit of 2, in the
		// same decimal megabytes the counter shows.
		ShadowTrafficStats.setMobileTxBytes(2000001);
		home.service.startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) home.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void theAutoResetDayIsPickedFromOneToTwentyEight() {
		tapAsPro(Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX);
		tapAsPro(Prefs.KEY_PREFIX_AUTO_RESET_DAY);
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog()
				.findViewById(R.id.num_picker);
		// The picker spans 1 to 28 and, with nothing stored, starts at 1.
		assertArrayEquals(new int[] { 1, 28, 1 },
				new int[] { picker.getMinValue(), picker.getMaxValue(), picker.getValue() });
		picker.setValue(15);
		confirm(true);
		assertEquals(15, home.prefs.getInt(Prefs.KEY_PREFIX_AUTO_RESET_DAY, 0));
		back();

		Calendar next = Calendar.getInstance();
		// Today being the 15th already counts as passed, so the next reset falls in the following
		// month.
		boolean passed = next.get(Calendar.DAY_OF_MONTH) >= 15;
		next.set(Calendar.DAY_OF_MONTH, 15);
		if (passed) {
			next.add(Calendar.MONTH, 1);
		}
		ActivityController<Statistics> stats = Robolectric.buildActivity(Statistics.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
		assertEquals(DateFormat.getDateInstance().format(next.getTime()),
				((TextView) stats.get().findViewById(R.id.next_reset_tv)).getText().toString());
		stats.pause().stop().destroy();
	}

	@Test
	public void resetsRunOnlyOnceConfirmed() {
		StatInfo statistics = home.app.statistics;
		statistics.stats[TelephonyManager.NETWORK_TYPE_LTE][StatInfo.DATA_POINTS] = 7;
		statistics.longByteCounter = 5000;

		tapAsPro("RESET_NET_HISTORY");
		assertEquals("Reset Network History",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Cancel runs nothing, so the planted count of 7 survives.
		confirm(false);
		assertEquals(7, statistics.stats[TelephonyManager.NETWORK_TYPE_LTE][StatInfo.DATA_POINTS]);
		tap("RESET_NET_HISTORY");
		confirm(true);
		assertEquals(0, statistics.stats[TelephonyManager.NETWORK_TYPE_LTE][StatInfo.DATA_POINTS]);
		assertEquals("Network History Reset", ShadowToast.getTextOfLatestToast());
		StatInfo saved = new StatInfo();
		// Resetting the network history also saves the statistics file, and the byte counter in it
		// keeps its 5000.
		assertTrue(saved.readFileStats(home.app, PhoneCenterService.statFile));
		assertEquals(5000, saved.longByteCounter);

		tapAsPro("RESET_DATA_HISTORY");
		confirm(true);
		assertEquals(0, statistics.longByteCounter);
		assertEquals("Data Usage Counter Reset", ShadowToast.getTextOfLatestToast());
		assertTrue(saved.readFileStats(home.app, PhoneCenterService.statFile));
		assertEquals(0, saved.longByteCounter);
	}

	@Test
	public void resetWidgetsMarksEveryWidgetForReAdding() {
		back();
		// The first widget is confirmed before a second is placed, so two valid widgets exist when
		// the reset runs.
		int other = home.place();
		screen = home.configure(other);
		tap("RESET_WIDGET_IDS");
		confirm(true);
		assertEquals("Widgets Reset", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { widgetId, other }) {
			// Both widgets, not only the one whose screen ran the reset, now show the prompt to
			// add them again.
			assertEquals("Please", home.text(id, R.id.topTv));
			assertEquals("Widget", home.text(id, R.id.bottomTv));
		}
	}

	@Test
	public void theInfoScreenBoxTurnsTheStatisticsInfoScreenOff() {
		tap(Prefs.KEY_SHOW_INFO_SCREEN);
		back();
		ActivityController<Statistics> stats = Robolectric.buildActivity(Statistics.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
		// No dialog of any kind is shown, so the info screen stayed off.
		assertNull(ShadowDialog.getLatestDialog());
		stats.pause().stop().destroy();
	}

	@Test
	public void freeBuildDisablesProSettingsAndOffersTheUpgrade() {
		for (String key : PRO_ONLY) {
			assertFalse(key, find(key).isEnabled());
		}
		assertFalse(find(Prefs.KEY_PREFIX_BACKGROUND + widgetId).isEnabled());
		assertFalse(find(Prefs.KEY_PREFIX_TEXT_COLOR + widgetId).isEnabled());
		assertTrue(find(Prefs.KEY_PREFIX_STRENGTH_CHKBOX + widgetId).isEnabled());
		assertTrue(find("RESET_WIDGET_IDS").isEnabled());

		tap(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX);
		// The tap on the disabled box is ignored, so its key is never written.
		assertFalse(home.prefs.contains(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX));

		screen.get().findViewById(R.id.imageButton2).performClick();
		Intent market = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=gdip.android.phonecenterpro", market.getDataString());
	}

}
