/*
 * Walks through one widget's life as a home screen drives it. Placing the widget makes the
 * provider ask for the service, which is then created from that exact intent. Next the configure
 * screen is opened and confirmed with Back, and the service is started. After that a carrier,
 * network type and signal reading are fed in, and the five lines the widget shows are printed and
 * compared.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Places a widget as a home screen would and prints the lines it shows. Run alone, this is the
 * app's start: mvn -q test -Dtest=WidgetPlacementTest
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {

	@Test
	public void placingAWidgetStartsTheServiceThatDrawsIt() {
		HomeScreen home = new HomeScreen();
		int widgetId = home.widgets.createWidget(PhoneCenterWidgetProvider.class,
				R.layout.square_layout_empty);

		// onUpdate asked for the service; run it.
		Intent started = shadowOf(home.app).getNextStartedService();
		assertEquals(PhoneCenterService.class.getName(), started.getComponent().getClassName());
		PhoneCenterService service = Robolectric.buildService(PhoneCenterService.class, started)
				.create().get();
		// The first creation of the service stores APP_VERSION 1 and turns on the info-screen
		// flag.
		assertEquals(1, home.prefs.getInt("APP_VERSION", 0));
		assertTrue(home.prefs.getBoolean("WIDGET_SHOW_INFO_SCREEN", false));

		// The host opens the configure screen for the new widget; Back confirms it.
		ActivityController<Prefs> configure = home.configure(widgetId);
		configure.get().onBackPressed();
		configure.pause().stop().destroy();
		// The start command goes to the service built from the provider's intent, after the
		// configure screen is closed.
		service.onStartCommand(started, 0, 1);

		home.phone().setNetworkOperatorName("Acme Mobile");
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.gsm(-71);

		StringBuilder shown = new StringBuilder();
		for (int line : new int[] { R.id.topTv, R.id.upperTv, R.id.centerTv, R.id.lowerTv,
				R.id.bottomTv }) {
			shown.append(home.text(widgetId, line)).append('\n');
		}
		System.out.print("Widget " + widgetId + " shows:\n" + shown);
		// With LTE at -71 dBm the generation line reads (4G) and the signal line reads -71dBm.
		assertEquals("Acme\nLTE\n(4G)\n-71dBm\nN/A\n", shown.toString());
	}

}
