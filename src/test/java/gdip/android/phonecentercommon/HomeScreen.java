/*
 * Test helper that stands in for the home screen and the phone in Robolectric tests. It places
 * widgets through the shadow widget manager and builds PhoneCenterService once, from the intent
 * the provider starts. It runs the Prefs configure activity for a widget and feeds network type,
 * signal strength and service state through the shadow of the service's TelephonyManager. It
 * writes shared preferences synchronously and reads text, colour and background back from a
 * widget's current view.
 */
package gdip.android.phonecentercommon;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Test helper: a home screen that places widgets of this app, runs the service they start and
 * gives the phone readings, as Android would.
 */
final class HomeScreen {

	static final int UNAVAILABLE = CellInfo.UNAVAILABLE;

	final AppCommons app = (AppCommons) RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Null until the first add; it is built once and reused for every later widget, so running()
	 * needs add or place first.
	 */
	ServiceController<PhoneCenterService> service;

	/**
	 * Places a widget: the provider starts the service (created on the first placement), the
	 * configure screen opens and Back confirms it.
	 */
	int place() {
		int widgetId = add();
		ActivityController<Prefs> configure = configure(widgetId);
		// Back confirms the configuration; the activity is then run through the rest of its
		// lifecycle to destroy.
		configure.get().onBackPressed();
		configure.pause().stop().destroy();
		// Runs the service's start command so the confirmed widget is redrawn from its settings.
		service.startCommand(0, 1);
		return widgetId;
	}

	/** Adds a widget whose configure screen has not opened yet. */
	int add() {
		int widgetId = widgets.createWidget(PhoneCenterWidgetProvider.class,
				R.layout.square_layout_empty);
		// Each placement starts the service again; the intent is taken from the queue every time,
		// but only the first one builds the service.
		Intent started = shadowOf(app).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(PhoneCenterService.class, started).create();
		}
		return widgetId;
	}

	ActivityController<Prefs> configure(int widgetId) {
		return Robolectric.buildActivity(Prefs.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
	}

	PhoneCenterService running() {
		return service.get();
	}

	ShadowTelephonyManager phone() {
		return shadowOf(PhoneCenterService.tel);
	}

	void network(int networkType) {
		phone().setNetworkType(networkType);
	}

	/** A GSM reading given as RSSI in dBm (odd values convert back exactly). */
	void gsm(int rssi) {
		// The GSM part carries rssi with a bit error rate and timing advance of 0. The dBm-to-ASU
		// step, (dBm + 113) / 2, is exact only for odd dBm: -71 gives 21, which converts back to
		// -71.
		signal(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssi, 0, 0));
	}

	/** A CDMA/EVDO reading; UNAVAILABLE leaves a value unreported. */
	void cdma(int cdmaDbm, int evdoDbm) {
		// Both EC/IO values are -20 and the EVDO SNR is 4; the GSM part is left unset.
		signal(new CellSignalStrengthCdma(cdmaDbm, -20, evdoDbm, -20, 4),
				new CellSignalStrengthGsm());
	}

	private void signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
		// Only the CDMA and GSM parts carry values; the other technologies get empty strength
		// objects.
		phone().setSignalStrength(new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr()));
	}

	void serviceState(int state) {
		ServiceState serviceState = new ServiceState();
		serviceState.setState(state);
		phone().setServiceState(serviceState);
	}

	void set(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		// Each Java type has its own typed putter, so the value's type must match how the code
		// under test reads the key. commit writes synchronously, so the next redraw sees the
		// value.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	View view(int widgetId) {
		return widgets.getViewFor(widgetId);
	}

	String text(int widgetId, int textViewId) {
		return ((TextView) view(widgetId).findViewById(textViewId)).getText().toString();
	}

	int textColor(int widgetId, int textViewId) {
		return ((TextView) view(widgetId).findViewById(textViewId)).getCurrentTextColor();
	}

	/** The drawable resource that the service set as the background of the widget's root. */
	int background(int widgetId) {
		return shadowOf(view(widgetId).getBackground()).getCreatedFromResId();
	}

}
