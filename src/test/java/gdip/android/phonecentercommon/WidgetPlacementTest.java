package gdip.android.phonecentercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Places a widget as a home screen would and prints the lines it shows. Run alone, this is the
 * app's start: mvn -q test -Dtest=WidgetPlacementTest
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {

	@Test
	public void placingAWidgetStartsTheServiceThatDrawsIt() {
		AppCommons app = (AppCommons) RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(PhoneCenterWidgetProvider.class,
				R.layout.square_layout_empty);

		// onUpdate asked for the service; run it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhoneCenterService.class.getName(), started.getComponent().getClassName());
		PhoneCenterService service = Robolectric.buildService(PhoneCenterService.class, started)
				.create().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(1, prefs.getInt("APP_VERSION", 0));
		assertTrue(prefs.getBoolean("WIDGET_SHOW_INFO_SCREEN", false));

		// The host opens the configure screen for the new widget; Back confirms it.
		ActivityController<Prefs> configure = Robolectric.buildActivity(Prefs.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
		configure.get().onBackPressed();
		configure.pause().stop().destroy();
		service.onStartCommand(started, 0, 1);

		ShadowTelephonyManager phone = shadowOf(PhoneCenterService.tel);
		phone.setNetworkOperatorName("Acme Mobile");
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-71, 0, 0), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));

		View widget = widgets.getViewFor(widgetId);
		int[] lines = { R.id.topTv, R.id.upperTv, R.id.centerTv, R.id.lowerTv, R.id.bottomTv };
		StringBuilder shown = new StringBuilder();
		for (int line : lines) {
			shown.append(((TextView) widget.findViewById(line)).getText()).append('\n');
		}
		System.out.print("Widget " + widgetId + " shows:\n" + shown);
		assertEquals("Acme\nLTE\n(4G)\n-71dBm\nN/A\n", shown.toString());
	}

}
