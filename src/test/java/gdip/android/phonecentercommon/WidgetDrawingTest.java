/*
 * Checks how the widget service turns one placed widget's preferences and the simulated phone
 * state into the texts, text colours and backgrounds the widget shows. Each test starts from a
 * fresh HomeScreen with one widget, operator "Acme Mobile" and network type HSDPA. It then writes
 * per-widget preferences, feeds signal readings or service states, and reads the widget back. A
 * signal reading redraws the widget by itself. A preference change shows only after the next
 * redraw() or signal reading.
 */
package gdip.android.phonecentercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service draws each widget by that widget's settings and the signal state.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawingTest {

	private HomeScreen home;
	/**
	 * Id of the widget placed before each test; preference keys here are a Prefs prefix followed
	 * by this id.
	 */
	private int widgetId;

	@Before
	public void placeWidget() {
		home = new HomeScreen();
		widgetId = home.place();
		home.phone().setNetworkOperatorName("Acme Mobile");
		home.network(TelephonyManager.NETWORK_TYPE_HSDPA);
	}

	/**
	 * Writing a preference does not redraw the widget, so tests that change only settings re-run
	 * the service's start command through this before reading the widget.
	 */
	private void redraw() {
		home.service.startCommand(0, 2);
	}

	@Test
	public void squareSolidShowsEveryFieldOnASignalColouredBackground() {
		// With default settings all five fields show: carrier, network type, generation, signal
		// and data counter, in that order from top to bottom.
		home.gsm(-65);
		// Only the first word of the operator name "Acme Mobile" is expected on the widget.
		assertEquals("Acme", home.text(widgetId, R.id.topTv));
		assertEquals("HSDPA", home.text(widgetId, R.id.upperTv));
		assertEquals("(3.5G)", home.text(widgetId, R.id.centerTv));
		assertEquals("-65dBm", home.text(widgetId, R.id.lowerTv));
		assertEquals("N/A", home.text(widgetId, R.id.bottomTv));
		assertEquals(Color.BLACK, home.textColor(widgetId, R.id.topTv));
		// The solid background follows the signal band: -65 dBm gives green, -85 gives yellow and
		// -101 gives red.
		assertEquals(R.drawable.green_background_9, home.background(widgetId));
		home.gsm(-85);
		assertEquals(R.drawable.yellow_background_9, home.background(widgetId));
		home.gsm(-101);
		assertEquals(R.drawable.red_background_9, home.background(widgetId));
	}

	@Test
	public void checkedFieldsFillTheLayoutOfTheirCountInOrder() {
		home.gsm(-65);
		// Unchecking network, generation and data counter leaves two fields, carrier and signal.
		// They fill the two-line layout in their usual order: carrier on top, signal below.
		home.set(Prefs.KEY_PREFIX_NETWORK_CHKBOX + widgetId, false);
		home.set(Prefs.KEY_PREFIX_GENERATION_CHKBOX + widgetId, false);
		home.set(Prefs.KEY_PREFIX_DATACOUNTER_CHKBOX + widgetId, false);
		redraw();
		assertEquals("Acme", home.text(widgetId, R.id.two_topTv));
		assertEquals("-65dBm", home.text(widgetId, R.id.two_bottomTv));

		home.set(Prefs.KEY_PREFIX_CARRIER_CHKBOX + widgetId, false);
		redraw();
		assertEquals("-65dBm", home.text(widgetId, R.id.one_centerTv));

		// Network, signal and data counter make three fields, so the three-line layout is used and
		// the order is kept.
		home.set(Prefs.KEY_PREFIX_NETWORK_CHKBOX + widgetId, true);
		home.set(Prefs.KEY_PREFIX_DATACOUNTER_CHKBOX + widgetId, true);
		redraw();
		assertEquals("HSDPA", home.text(widgetId, R.id.three_topTv));
		assertEquals("-65dBm", home.text(widgetId, R.id.three_centerTv));
		assertEquals("N/A", home.text(widgetId, R.id.three_bottomTv));

		home.set(Prefs.KEY_PREFIX_CARRIER_CHKBOX + widgetId, true);
		redraw();
		assertEquals("Acme", home.text(widgetId, R.id.four_topTv));
		assertEquals("HSDPA", home.text(widgetId, R.id.four_upperTv));
		assertEquals("-65dBm", home.text(widgetId, R.id.four_lowerTv));
		assertEquals("N/A", home.text(widgetId, R.id.four_bottomTv));

		// With no field checked the empty layout is used, yet the background still follows the -65
		// dBm green band.
		for (String key : new String[] { Prefs.KEY_PREFIX_CARRIER_CHKBOX,
				Prefs.KEY_PREFIX_NETWORK_CHKBOX, Prefs.KEY_PREFIX_STRENGTH_CHKBOX,
				Prefs.KEY_PREFIX_DATACOUNTER_CHKBOX }) {
			home.set(key + widgetId, false);
		}
		redraw();
		assertNotNull(home.view(widgetId).findViewById(R.id.square_relativelayout_empty));
		assertEquals(R.drawable.green_background_9, home.background(widgetId));
	}

	@Test
	public void translucentUsesOutlinesAndTheChosenTextColour() {
		// Both settings are written before the reading, so the redraw caused by gsm already uses
		// them.
		home.set(Prefs.KEY_PREFIX_BACKGROUND + widgetId, "translucent");
		home.set(Prefs.KEY_PREFIX_TEXT_COLOR + widgetId, "white");
		home.gsm(-65);
		assertEquals(R.drawable.green_outline, home.background(widgetId));
		assertEquals(Color.WHITE, home.textColor(widgetId, R.id.bottomTv));
		home.gsm(-85);
		assertEquals(R.drawable.yellow_outline, home.background(widgetId));
		home.gsm(-101);
		assertEquals(R.drawable.red_outline, home.background(widgetId));
	}

	@Test
	public void borderlessColoursTheTextBySignal() {
		// No text colour is set here, so the text takes the signal colour: green, then yellow,
		// then the light red rgb(0xff, 0x55, 0x55) rather than Color.RED.
		home.set(Prefs.KEY_PREFIX_BACKGROUND + widgetId, "borderless");
		home.gsm(-65);
		assertEquals(R.drawable.trans_background, home.background(widgetId));
		assertEquals(Color.GREEN, home.textColor(widgetId, R.id.topTv));
		home.gsm(-85);
		assertEquals(Color.YELLOW, home.textColor(widgetId, R.id.centerTv));
		home.gsm(-101);
		assertEquals(Color.rgb(0xff, 0x55, 0x55), home.textColor(widgetId, R.id.bottomTv));
	}

	@Test
	public void compactShowsTheGenerationImageInTheSignalColour() {
		home.set(Prefs.KEY_PREFIX_BACKGROUND + widgetId, "compact");
		// The image depends on the generation and its colour on the signal. At -85 dBm, EDGE and
		// HSDPA give orange "plus" images, while the unknown type gives a yellow question mark.
		home.network(TelephonyManager.NETWORK_TYPE_LTE);
		home.gsm(-65);
		assertEquals(R.drawable.four_g_green, home.background(widgetId));
		home.network(TelephonyManager.NETWORK_TYPE_EDGE);
		home.gsm(-85);
		assertEquals(R.drawable.two_g_plus_orange, home.background(widgetId));
		home.network(TelephonyManager.NETWORK_TYPE_IDEN);
		home.gsm(-101);
		assertEquals(R.drawable.two_g_red, home.background(widgetId));
		home.network(TelephonyManager.NETWORK_TYPE_UMTS);
		home.gsm(-65);
		assertEquals(R.drawable.three_g_green, home.background(widgetId));
		home.network(TelephonyManager.NETWORK_TYPE_HSDPA);
		home.gsm(-85);
		assertEquals(R.drawable.three_g_plus_orange, home.background(widgetId));
		home.network(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		home.gsm(-85);
		assertEquals(R.drawable.question_mark_yellow, home.background(widgetId));
	}

	@Test
	public void trafficShowsALightAndTheGeneration() {
		// The traffic style keeps the generation as text and shows the signal band as a light.
		home.set(Prefs.KEY_PREFIX_BACKGROUND + widgetId, "traffic");
		home.gsm(-65);
		assertEquals("(3.5G)", home.text(widgetId, R.id.traffic_tv));
		assertEquals(R.drawable.green_light, home.background(widgetId));
		home.gsm(-85);
		assertEquals(R.drawable.yellow_light, home.background(widgetId));
		home.gsm(-101);
		assertEquals(R.drawable.red_light, home.background(widgetId));
	}

	@Test
	public void radioOffShowsTheAirplaneLayoutUntilServiceReturns() {
		// Radio power off swaps in the airplane layout. Coming back into service restores the
		// five-field layout.
		home.serviceState(ServiceState.STATE_POWER_OFF);
		assertNotNull(home.view(widgetId).findViewById(R.id.airplane_linear_layout));
		home.serviceState(ServiceState.STATE_IN_SERVICE);
		assertNotNull(home.view(widgetId).findViewById(R.id.square_relativelayout_five));
	}

	@Test
	public void resetWidgetsAsksEveryWidgetToBeAddedAgain() {
		// A second widget shows that the reset reaches every placed widget, not only the first.
		int second = home.place();
		home.running().setAllWidgetstoReInstall();
		for (int id : new int[] { widgetId, second }) {
			// The message is spread one word per line over the five lines, so joining them with
			// spaces gives the whole sentence.
			assertEquals("Please Remove And Re-Add Widget",
					home.text(id, R.id.topTv) + " " + home.text(id, R.id.upperTv) + " "
							+ home.text(id, R.id.centerTv) + " " + home.text(id, R.id.lowerTv)
							+ " " + home.text(id, R.id.bottomTv));
		}
	}

}
